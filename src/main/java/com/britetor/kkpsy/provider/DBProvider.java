/*
 * Wraps the app's local SQLite tables (recently played games, download tasks, user profile, like
 * records and two search histories) behind one shared instance. getinstance must run first: it
 * builds the helper and initializes DatabaseManager, and every method then brackets its work with
 * openDatabase and closeDatabase on that manager. For recent games, downloads and users, the add
 * methods first look for a row with the same key, then insert, update or (for downloads) skip. So
 * each key appears once as long as those tables are written only through them. Read methods map
 * cursor columns by name into Game, Pic and User objects.
 */
package com.britetor.kkpsy.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.britetor.kkpsy.helper.SQLiteDBHelper;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.User;
import com.liu.mframe.helps.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库提供类
 *
 */

public class DBProvider {
	
	/**
	 * Set once by getinstance and shared by every method; it is null until getinstance has run.
	 */
	private static DatabaseManager dbManager;
	private static DBProvider dbProvider;
	
	private DBProvider()
	{
		
	}

	/**
	 * Only the first call's context is used to build the helper; later calls return the existing
	 * instance and ignore their context.
	 */
	public static DBProvider getinstance(Context context) {

		if (dbProvider == null) {
			
			dbProvider = new DBProvider();
			// The manager must be initialized before getInstance is read on the next line.
			DatabaseManager.initializeInstance(new SQLiteDBHelper(context));
			dbManager = DatabaseManager.getInstance();
		}

		return dbProvider;
	}
	/**
	 * 增加
	 * @param gameDetail
	 */
	public void addRecentyGame(Game gameDetail)
	{
		 SQLiteDatabase db = dbManager.openDatabase(); // open the database

		 boolean isexit=false;
		 // Any returned row marks the game as already recorded; the loop only sets the flag.
		 Cursor c = db.rawQuery("select * from recentygame where gid=?", new String[] { gameDetail.getGid() });
		 while (c.moveToNext()) {
			 isexit=true;
		 }
		 c.close();
		 if(!isexit){
			 // time holds milliseconds since the epoch and is the sort key for getRecentyGames.
			 db.execSQL("insert into recentygame(gid,name,picsrc,prefix,time) values(?,?,?,?,?) ",
					 new Object[]{gameDetail.getGid(),gameDetail.getName(),gameDetail.getLogopic().getPicsrc(),gameDetail.getLogopic().getPrefix(),System.currentTimeMillis()});
		 }else{
			 // updateRecentyGame opens and closes the database itself, nested inside this method's
			 // own open/close pair.
			 updateRecentyGame(gameDetail);
		 }
		 
		 dbManager.closeDatabase(); // close database
	}
	/**
	 * 更新
	 * @param gameDetail
	 */
	public void updateRecentyGame(Game gameDetail)
	{
		SQLiteDatabase db = dbManager.openDatabase(); // open the database

		// Refreshing time to now moves the game to the front of getRecentyGames.
		db.execSQL("update recentygame set name=?,picsrc=?,prefix=?,time=? where gid=?  ",
				 new Object[]{gameDetail.getName(),gameDetail.getLogopic().getPicsrc(),gameDetail.getLogopic().getPrefix(),System.currentTimeMillis(),gameDetail.getGid()});
		 
		dbManager.closeDatabase(); // close database
	}
	
	/**
	 * 获取最近玩过的游戏
	 * @return
	 */
	public List<Game> getRecentyGames()
	{
		List<Game> recentyGameList=new ArrayList<Game>();
		 SQLiteDatabase db = dbManager.openDatabase(); // open the database

		 // Newest first: the most recently added or updated game comes first in the list.
		 Cursor c = db.rawQuery("select * from recentygame order by time DESC", new String[] { });
		 while (c.moveToNext()) {
			 Game gameDetail=new Game();
			 Pic logopic=new Pic();
			 logopic.setPicsrc(c.getString(c.getColumnIndex("picsrc")));
			 logopic.setPrefix(c.getString(c.getColumnIndex("prefix")));
			 
			 gameDetail.setGid(c.getString(c.getColumnIndex("gid")));
			 gameDetail.setName(c.getString(c.getColumnIndex("name")));
			 gameDetail.setLogopic(logopic);
			 recentyGameList.add(gameDetail);
		 }
		 c.close();

		 dbManager.closeDatabase(); // close database
		 return recentyGameList;
	}
	/***
	 * 增加下载任务
	 * @param gameDetail
	 * @param downid
	 */
	public void addDownloadTask(Game gameDetail,int downid)
	{
		Log.i("download", "addloadTask"+gameDetail.getName());
		SQLiteDatabase db = dbManager.openDatabase(); // open the database

		 boolean isexit=false;
		 // Same existence check as for recent games, keyed on gid.
		 Cursor c = db.rawQuery("select * from download where gid=?", new String[] { gameDetail.getGid() });
		 while (c.moveToNext()) {
			 isexit=true;
		 }
		 c.close();
		 // If a row for this gid already exists nothing is written, so its stored downid and URL
		 // stay as they were.
		 if(!isexit){
			 Log.i("download", "updateTask"+gameDetail.getName());
			 // downurl is filled from the game's Android URL and read back into the same field by
			 // getAllDownGame.
			 db.execSQL("insert into download(gid,name,picsrc,prefix,downid,downurl,packagename,versioncode) values(?,?,?,?,?,?,?,?) ",
					 new Object[]{gameDetail.getGid(),gameDetail.getName(),gameDetail.getLogopic().getPicsrc(),gameDetail.getLogopic().getPrefix(),downid,gameDetail.getAndroidurl(),
					 gameDetail.getPackagename(),gameDetail.getVersioncode()});
		 }
		 dbManager.closeDatabase(); // close database
	}
	
	/**
	 * 获取下载列表
	 * @return
	 */
	public List<Game> getAllDownGame()
	{
		List<Game> downList=new ArrayList<Game>();
		SQLiteDatabase db = dbManager.openDatabase(); 
		Cursor c = db.rawQuery("select * from download", new String[] {});
		while (c.moveToNext()) {
			
			Game gameDetail=new Game();
			Pic logoPic=new Pic();
			logoPic.setPicsrc(c.getString(c.getColumnIndex("picsrc")));
			logoPic.setPrefix(c.getString(c.getColumnIndex("prefix")));
			gameDetail.setName(c.getString(c.getColumnIndex("name")));
			gameDetail.setGid(c.getString(c.getColumnIndex("gid")));
			gameDetail.setAndroidurl(c.getString(c.getColumnIndex("downurl")));
			// downid is the id passed to addDownloadTask, not a value from Game.
			gameDetail.setDownid(c.getInt(c.getColumnIndex("downid")));
			gameDetail.setPackagename(c.getString(c.getColumnIndex("packagename")));
			gameDetail.setVersioncode(c.getInt(c.getColumnIndex("versioncode")));
			gameDetail.setLogopic(logoPic);
			downList.add(gameDetail);
		}
		c.close();
		dbManager.closeDatabase(); // close database
		return downList;
	}
	
	/**
	 * 获取当前下载条数
	 * @return
	 */
	public int getDownCount()
	{
		int downCount=0;
		SQLiteDatabase db = dbManager.openDatabase(); 
		Cursor c = db.rawQuery("select * from download", new String[] {});
		// Counts by stepping through every row; an empty table gives 0.
		while (c.moveToNext()) {
			downCount++;
		}
		c.close();
		dbManager.closeDatabase(); // close database
		return downCount;
	}
	/**
	 * 删除下载列表
	 * @param gid
	 */
	public void deleDownGame(String gid)
	{
		SQLiteDatabase db = dbManager.openDatabase(); 
		db.execSQL("delete from download where gid=?",
				 new Object[]{gid});
		dbManager.closeDatabase(); // close database
	}
	/**
	 * 通过游戏id查找下载id
	 * @param gid
	 * @return
	 */
	public int findDownloadId(String gid)
	{
		// Stays 0 when no row matches; if several rows matched, the last one read would win.
		int downid=0;
		SQLiteDatabase db = dbManager.openDatabase(); 
		Cursor c = db.rawQuery("select * from download where gid=?", new String[] { gid });
		while (c.moveToNext()) {
			downid=c.getInt(c.getColumnIndex("downid"));
		}
		c.close();
		dbManager.closeDatabase(); // close database
		return downid;
	}
	/**
	 * 添加用户信息
	 * @param userInfo
	 */
	public void addUser(User userInfo)
	{
		 SQLiteDatabase db = dbManager.openDatabase(); // open the database

		 boolean isexit=false;
		 Cursor c = db.rawQuery("select * from user where uid=?", new String[] { userInfo.getUid() });
		 while (c.moveToNext()) {
			 isexit=true;
		 }
		 c.close();
		 // Insert branch closes the database here; the else branch closes it after updateUser's
		 // own open/close pair.
		 if(!isexit){
			 db.execSQL("insert into user(uid,nick,picsrc,prefix,email,phone,goldenbeannum) values(?,?,?,?,?,?,?) ",
					 new Object[]{userInfo.getUid(),userInfo.getNick(),userInfo.getPicsrc().getPicsrc(),userInfo.getPicsrc().getPrefix(),userInfo.getEmail()
						 ,userInfo.getPhone(),userInfo.getGoldenbeannum()});

			 dbManager.closeDatabase(); // close database
		 }else{
			 updateUser(userInfo);
			 dbManager.closeDatabase(); // close database

		 }
	
	}
	/**
	 * 更新用户信息
	 * @param userInfo
	 */
	public void updateUser(User userInfo)
	{
		SQLiteDatabase db = dbManager.openDatabase(); 
		db.execSQL("update user set nick=?,picsrc=?,prefix=?,email=?,phone=?,goldenbeannum=? where uid=?  ",
				 new Object[]{userInfo.getNick(),userInfo.getPicsrc().getPicsrc(),userInfo.getPicsrc().getPrefix(),userInfo.getEmail(),userInfo.getPhone(),userInfo.getGoldenbeannum(),userInfo.getUid()});
		dbManager.closeDatabase(); // close database

	}
	/**
	 * 获取用户信息
	 * @param uid
	 * @return
	 */
	public User getUser(String uid)
	{
		// Returned as null when no row has this uid, so callers must check for null.
		User user=null;
		SQLiteDatabase db = dbManager.openDatabase(); 
		Cursor c = db.rawQuery("select * from user where uid=?", new String[] { uid });
		while (c.moveToNext()) {
			user=new User();
			// uid comes from the argument rather than from the cursor.
			user.setUid(uid);
			user.setGoldenbeannum(c.getInt(c.getColumnIndex("goldenbeannum")));
			user.setEmail(c.getString(c.getColumnIndex("email")));
			user.setNick(c.getString(c.getColumnIndex("nick")));
			user.setPhone(c.getString(c.getColumnIndex("phone")));
			Pic pic=new Pic();
			pic.setPicsrc(c.getString(c.getColumnIndex("picsrc")));
			pic.setPrefix(c.getString(c.getColumnIndex("prefix")));
			user.setPicsrc(pic);
		}
		c.close();
		dbManager.closeDatabase(); // close database
		return user;
	}
	/**
	 * 添加点赞的rid 存入本地数据库
	 * @param rid
	 */
	public void addDianZan(String uid,String rid,String type)
	{
		 SQLiteDatabase db = dbManager.openDatabase(); // open the database

		 // No existence check, so calling this twice for the same uid, rid and type stores two
		 // rows; isDianzan treats one or more as liked.
		 db.execSQL("insert into dianzan(uid,rid,type) values(?,?,?) ",
					 new Object[]{uid,rid,type});
	
		 dbManager.closeDatabase(); // close database
		
	}
	/**
	 * 判断此帖子,留言,跟帖是否已经点过赞
	 * @param rid
	 * @return
	 */
	public boolean isDianzan(String uid,String rid,String type)
	{
		boolean isDianzan=false;
		 SQLiteDatabase db = dbManager.openDatabase(); // open the database
			
		 // All three values must match; the same rid under another type or user counts as not
		 // liked.
		 Cursor c = db.rawQuery("select * from dianzan where uid=? and rid=? and type=?", new String[] {uid,rid,type });
		 while(c.moveToNext())
		 {
			 isDianzan=true;
		 }
		 c.close();
		 dbManager.closeDatabase(); 
		 return isDianzan;
	}
	/**
	 * 增加搜索历史记录
	 * @param keywords
	 */
	public void addSearchHistory(ArrayList<String> keywords)
	{
		SQLiteDatabase db = dbManager.openDatabase(); 
		// Old rows are cleared first, so afterwards the table holds just the given keywords; an
		// empty list leaves it empty.
		db.execSQL("delete from searchhistory"); 
		db.beginTransaction(); // 手动设置开始事务
		try {
			for (String keyword:keywords) {
				// time is always stored as 0, so it carries no ordering.
				db.execSQL("insert into searchhistory(keyword,time) values(?,?) ",
						new Object[] { keyword,0L });
			}
			// Without this call endTransaction rolls back every insert in the loop.
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			db.endTransaction(); // 处理完成
		}
		dbManager.closeDatabase(); 
	}
	
	/**
	 * 增加咨询搜索历史记录
	 * @param keywords
	 */
	public void addSearchArticleHistory(ArrayList<String> keywords)
	{
		SQLiteDatabase db = dbManager.openDatabase(); 
		// Same replace-all pattern as addSearchHistory, on the article history table.
		db.execSQL("delete from searcharticlehistory"); 
		db.beginTransaction(); // 手动设置开始事务
		try {
			for (String keyword:keywords) {
				db.execSQL("insert into searcharticlehistory(keyword,time) values(?,?) ",
						new Object[] { keyword,0L });
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			db.endTransaction(); // 处理完成
		}
		dbManager.closeDatabase(); 
	}
	
	/**搜索历史记录
	 * @return
	 */
	public ArrayList<String> getAllSearchHistory() {
		ArrayList<String> searchList = new ArrayList<String>();
		SQLiteDatabase db = dbManager.openDatabase();
		
		// No ORDER BY; rows come back in whatever order SQLite returns them.
		Cursor c = db.rawQuery("select * from searchhistory", null); // 查询语句到Cursor
		
		while (c.moveToNext()) {
			String keyword=c.getString(c.getColumnIndex("keyword"));
			searchList.add(keyword);
		}
		c.close(); // 查询完毕，关闭游标
		dbManager.closeDatabase(); // 关闭数据库
		return searchList;
	}
	
	/**搜索文章历史记录
	 * @return
	 */
	public ArrayList<String> getAllSearchArticleHistory() {
		ArrayList<String> searchList = new ArrayList<String>();
		SQLiteDatabase db = dbManager.openDatabase();
		
		Cursor c = db.rawQuery("select * from searcharticlehistory", null); // 查询语句到Cursor
		
		while (c.moveToNext()) {
			String keyword=c.getString(c.getColumnIndex("keyword"));
			searchList.add(keyword);
		}
		c.close(); // 查询完毕，关闭游标
		dbManager.closeDatabase(); // 关闭数据库
		return searchList;
	}
	/**
	 * 删除搜素记录
	 */
	public void deleteAllSearchHistory()
	{
		SQLiteDatabase db = dbManager.openDatabase(); 
		// Removes every keyword; the article history table is left untouched.
		db.execSQL("delete from searchhistory");
		dbManager.closeDatabase(); 
	}
	
	/**
	 * 删除搜素记录
	 */
	public void deleteAllSearchArticleHistory()
	{
		SQLiteDatabase db = dbManager.openDatabase(); 
		// Clears only the article history; the game search history is separate.
		db.execSQL("delete from searcharticlehistory");
		dbManager.closeDatabase(); 
	}
}
