/*
 * Lists the games that DBProvider records as downloads and shows each one's download progress.
 * onResume reloads downGames from the database and posts an EventModify on EventBus. Each row
 * starts from the byte counts FileDownloader has stored and then follows the progress callbacks of
 * its DownLoadView. Swiping a row left reveals a delete button, which pauses the download, removes
 * the database entry, the .apk file and the DownloadManager record, and then drops the row.
 * Tapping a row opens GameInfoDetailActivity for that game.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.DownloadManager;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.provider.DBProvider;
import com.britetor.kkpsy.view.DownLoadView;
import com.liu.mframe.Constants;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.FileHelper;
import com.liu.mframe.helps.FormatHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadManagerActivity extends BaseActivity
{
    private DBProvider dbProvider;
    private SwipeMenuListView swipeMenuListView;
    /**
     * The list handed to the adapter. onResume refills it and the delete menu removes from it,
     * each followed by notifyDataSetChanged.
     */
    private List<Game> downGames=new ArrayList<>();
    private BaseAdapter<Game> adapter;
    private ImageView img_back;
    private LayoutInflater inflater;
    @Override
    public void initViewFromXML() {

        setContent(R.layout.activity_downloadmanager);
        setTitelBar(R.layout.titlebar_downloadmanager);
        swipeMenuListView= (SwipeMenuListView) findViewById(R.id.listview_act_download);
        img_back= (ImageView) findViewById(R.id.img_titlebar_back);
    }

    @Override
    public void initData() {

        dbProvider= DBProvider.getinstance(this);
        inflater=LayoutInflater.from(this);
    }

    @Override
    public void loadDataAndFillView() {

        // Every row gets exactly one menu item, so index 0 in onMenuItemClick is always the delete
        // button.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(R.color.colorPrimary);
                // set item width
                openItem.setWidth(CommonFuncationHelper.dip2px(DownloadManagerActivity.this, 90));
                // set item title
                openItem.setTitle("删除");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        swipeMenuListView.setMenuCreator(creator);
        // The menu is revealed by swiping a row toward the left.
        swipeMenuListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        adapter=new BaseAdapter<>(downGames);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                Holder holder=null;
                // Rows are reused through the Holder stored as the tag. Every view below is set
                // again for each position, so a reused row shows the current game and gets its
                // listener.
                if(null==convertView)
                {
                    holder=new Holder();
                    convertView=inflater.inflate(R.layout.item_act_dowmmanager,parent,false);
                    holder.downLoadView= (DownLoadView) convertView.findViewById(R.id.download_item_downmanager);
                    holder.imageView= (ImageView) convertView.findViewById(R.id.img_item_downmanager);

                    holder.tv_name= (TextView) convertView.findViewById(R.id.text_item_download_name);
                    holder.tv_progress= (TextView) convertView.findViewById(R.id.text_item_download_progress);
                    holder.progressBar= (ProgressBar) convertView.findViewById(R.id.progressbar_downmanager);

                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);//动态计算适配大小
                }
                else
                {
                    holder= (Holder) convertView.getTag();
                }

                holder.tv_name.setText(downGames.get(position).getName());
                holder.downLoadView.setGameInfo(downGames.get(position));
                holder.progressBar.setMax(100);


                // Initial progress comes from FileDownloader's stored counts for the game's
                // download id; e.g. 25 MB of 100 MB gives 0.25, so the bar reads 25 of its maximum
                // 100. The float cast keeps the division from truncating.
                int downloadId=downGames.get(position).getDownid();
                long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                float percent = (float)soFarBytes/totalBytes;
                holder.progressBar.setProgress((int)(percent*100));
                holder.tv_progress.setText(FormatHelper.FormatFileSize(soFarBytes)+"/"+FormatHelper.FormatFileSize(totalBytes));

                ImageViewLoader.loadImageRound(DownloadManagerActivity.this,holder.imageView,downGames.get(position).getLogopic().getIconBigUrl(),10);

                // Final copies let the listener below update this row's bar and text.
                final ProgressBar progressBar=holder.progressBar;
                final TextView tv_progress=holder.tv_progress;
                holder.downLoadView.setDownloadListener(new DownLoadView.DownLoadListener() {

                    @Override
                    public void blockComplete(BaseDownloadTask task) {

                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {

                    }

                    @Override
                    public void installComplete(String packageName) {

                    }

                    @Override
                    public void unInstallComplete(String packageName) {

                    }

                    @Override
                    public void delete(int downloadID) {

                    }

                    @Override
                    public void warn(BaseDownloadTask task) {

                    }

                    // paused, progress, pending and connected all compute the same percent and
                    // "done/total" text as the initial bind.
                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        float percent = (float)soFarBytes/totalBytes;
                        progressBar.setProgress((int)(percent*100));
                        tv_progress.setText(FormatHelper.FormatFileSize(soFarBytes)+"/"+ FormatHelper.FormatFileSize(totalBytes));
                    }

                    @Override
                    public void completed(BaseDownloadTask task) {

                        // On completion both sides of the size text show the total, taken as the
                        // long large-file byte count, and the bar is set full.
                        tv_progress.setText(FormatHelper.FormatFileSize(task.getLargeFileTotalBytes())+"/"+ FormatHelper.FormatFileSize(task.getLargeFileTotalBytes()));
                        progressBar.setProgress(100);
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        float percent = (float)soFarBytes/totalBytes;
                        progressBar.setProgress((int)(percent*100));
                        tv_progress.setText(FormatHelper.FormatFileSize(soFarBytes)+"/"+ FormatHelper.FormatFileSize(totalBytes));
                    }

                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        float percent = (float)soFarBytes/totalBytes;
                        progressBar.setProgress((int)(percent*100));
                        tv_progress.setText(FormatHelper.FormatFileSize(soFarBytes)+"/"+FormatHelper.FormatFileSize(totalBytes));
                    }

                    @Override
                    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        float percent = (float)soFarBytes/totalBytes;
                        progressBar.setProgress((int)(percent*100));
                        tv_progress.setText(FormatHelper.FormatFileSize(soFarBytes)+"/"+FormatHelper.FormatFileSize(totalBytes));
                    }
                });
                return convertView;
            }
        });
        swipeMenuListView.setAdapter(adapter);
    }

    @Override
    public void initListener() {

        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // gameDetail is read before the row is removed, so position still points at the
                // swiped game. The file path is GameDownloadPath plus name, "_", version code and
                // ".apk"; e.g. name "Foo" at version 3 gives "Foo_3.apk" in that folder.
                if(index==0)//删除游戏数据
                {
                    Game gameDetail=downGames.get(position);
                    FileDownloader.getImpl().pause(gameDetail.getDownid());
                    dbProvider.deleDownGame(gameDetail.getGid());
                    FileHelper.deleteFolderFile(Constants.GameDownloadPath+gameDetail.getName()+"_"+gameDetail.getVersioncode()+".apk",true);
                    DownloadManager.getImpl().delete(gameDetail.getDownid());
                    downGames.remove(position);
                    adapter.notifyDataSetChanged();
                }
                // With this swipe menu list, returning false closes the menu after the click.
                return false;
            }
        });

        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The detail screen receives the game's gid and name as extras.
                Intent intent=new Intent(DownloadManagerActivity.this,GameInfoDetailActivity.class);
                Game game=downGames.get(position);
                intent.putExtra("gid",game.getGid());
                intent.putExtra("name",game.getName());
                startActivity(intent);
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so downloads added or removed elsewhere show up; clear and
        // addAll keep the same list instance that the adapter holds.
        downGames.clear();
        downGames.addAll(dbProvider.getAllDownGame());
        adapter.notifyDataSetChanged();

        // Posts an EventModify with action code 6 to EventBus subscribers on every resume.
        EventModify eventModify=new EventModify().setEventAction(6);
        EventBus.getDefault().post(eventModify);
    }

    /**
     * View cache stored as each row's tag by getView.
     */
    private class Holder
    {
        private DownLoadView downLoadView;
        private ImageView  imageView;
        private TextView tv_name,tv_progress;
        private ProgressBar progressBar;
    }
}
