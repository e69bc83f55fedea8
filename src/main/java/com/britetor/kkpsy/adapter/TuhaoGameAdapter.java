/*
 * Builds the rows of a list that shows the user's joined games, then one or two header rows, then
 * the games open to join. getCount and getItemViewType split positions into three bands using
 * userGames, the field num and tuhaoGames: first every user game, then num header rows (an
 * empty-state row plus a title when there are no user games, only a title otherwise), then the
 * tuhao games. addUserGames recomputes num and isShow, and isShow decides both the title text and
 * whether each tuhao row shows its action label. getView inflates or reuses a holder for each row
 * type and fills it from the matching list. None of the mutators call notifyDataSetChanged, so the
 * caller must do so after changing data.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.model.Game;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TuhaoGameAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<Game> userGames;
    public final static int TYPE_TUHAO = 0;
    public final static int TYPE_USER = 1;
    public final static int TYPE_TITLE = 2;
    public final static int TYPE_EMPTY = 3;
    /**
     * Number of header rows between the user games and the tuhao games: 2 when userGames is empty
     * (empty row plus title), otherwise 1. It is public but set only by addUserGames.
     */
    public int num = 0;
    /**
     * True while fewer than two user games are held; it selects the can-join title and shows the
     * action label on tuhao rows.
     */
    private boolean isShow = false;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat showFormat;
    private ArrayList<Game> tuhaoGames;

    public TuhaoGameAdapter(Context mContext){
        // joindate is parsed as year-month-day and shown as month-day in user rows; both formats
        // use the default locale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        showFormat = new SimpleDateFormat("MM-dd");
        context = mContext;
        userGames = new ArrayList<>();
        tuhaoGames = new ArrayList<>();
    }
    public void clearTuhaoGames(){
        tuhaoGames.clear();
    }
    /**
     * Appends without clearing, so a refresh must call clearTuhaoGames first or rows will repeat.
     */
    public void addTuhaoGames(List<Game> mTuhaoGames){
        tuhaoGames.addAll(mTuhaoGames);
    }
    public void addUserGames(List<Game> mUserGames){
        // Replaces the list rather than appending, then derives the header state from the new
        // size: 3 games give isShow false and num 1, 1 game gives isShow true and num 1, and 0
        // games give isShow true and num 2.
        userGames.clear();
        userGames.addAll(mUserGames);
        int len = userGames.size();
        if (len > 1){
            isShow = false;
            num = 1;
        }else if(len == 1){
            isShow = true;
            num = 1;
        } else {
            isShow = true;
            num = 2;
        }
    }
    /**
     * Removes one user game and sets num and isShow again, as addUserGames does.
     */
    public void removeUserGames(int position){
        userGames.remove(position);
        // Passes a copy because addUserGames clears userGames before addAll; handing it the same
        // list would leave it empty.
        addUserGames(new ArrayList<>(userGames));
    }
    @Override
    public int getCount() {
        // Sums the three bands; for example, 2 user games and 5 tuhao games give 2 + 5 + 1 = 8
        // rows.
        return userGames.size() + tuhaoGames.size() + num;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a Game; a caller that needs the game must map the
        // position through the bands.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Game mGameDetail;
        final int index;
        TuhaoGameHolder tuhaoGameHolder = null;
        UserGameHolder userGameHolder = null;
        TitleHolder titleHolder = null;
        EmptyHolder emptyHolder = null;
        int type = getItemViewType(position);
        // Each new row stores its holder as the tag; the list only hands back a convertView of the
        // same type, because getViewTypeCount and getItemViewType agree, so the casts below match.
        if(convertView == null){
            switch (type){
                // The case labels are the literal values of TYPE_TUHAO, TYPE_USER, TYPE_TITLE and
                // TYPE_EMPTY.
                case 0 :
                    tuhaoGameHolder = new TuhaoGameHolder();
                    convertView = View.inflate(context, R.layout.item_lordmain_game,null);
                    tuhaoGameHolder.tvName = (TextView) convertView.findViewById(R.id.text_item_lordmain_name);
                    tuhaoGameHolder.imageView = (ImageView) convertView.findViewById(R.id.img_item_lordmain);
                    tuhaoGameHolder.civilianTextView = (TextView) convertView.findViewById(R.id.text_item_lordmain_civilian);
                    tuhaoGameHolder.chargTextView = (TextView) convertView.findViewById(R.id.text_item_lordmain_charg);
                    tuhaoGameHolder.actionTextView = (TextView) convertView.findViewById(R.id.text_item_lordmain_action);
                    tuhaoGameHolder.hLine = convertView.findViewById(R.id.view_item_lordmain_hline);
                    convertView.setTag(tuhaoGameHolder);
                    // AutoUtils adjusts sizes once, on inflation; reused views keep them.
                    AutoUtils.autoSize(convertView);
                    break;
                case 1 :
                    userGameHolder = new UserGameHolder();
                    convertView = View.inflate(context, R.layout.item_user_tuhao_game,null);
                    userGameHolder.imageView = (ImageView) convertView.findViewById(R.id.img_item_user_tuhao_game_avatar);
                    userGameHolder.tvName = (TextView) convertView.findViewById(R.id.text_item_user_tuhao_game_name);
                    userGameHolder.civilianTextView = (TextView) convertView.findViewById(R.id.text_item_user_tuhao_game_civilian);
                    userGameHolder.avgTextView = (TextView) convertView.findViewById(R.id.text_item_user_tuhao_game_avg);
                    userGameHolder.timeTextView = (TextView) convertView.findViewById(R.id.text_item_user_tuhao_game_time);
                    userGameHolder.incomeTextView = (TextView) convertView.findViewById(R.id.text_item_user_tuhao_game_income);
                    userGameHolder.beanTextView = (TextView) convertView.findViewById(R.id.text_item_user_tuhao_game_bean);
                    userGameHolder.hLine = convertView.findViewById(R.id.view_item_user_tuhao_game_hline);
                    convertView.setTag(userGameHolder);
                    AutoUtils.autoSize(convertView);
                    break;
                case 2 :
                    titleHolder = new TitleHolder();
                    convertView = View.inflate(context,R.layout.item_user_tuhao_title,null);
                    titleHolder.textView = (TextView) convertView.findViewById(R.id.text_item_user_tuhao_title);
                    convertView.setTag(titleHolder);
                    AutoUtils.autoSize(convertView);
                    break;
                case 3:
                    emptyHolder = new EmptyHolder();
                    convertView = View.inflate(context,R.layout.item_user_tuhao_game_empty,null);
                    convertView.setTag(emptyHolder);
                    AutoUtils.autoSize(convertView);
                    break;
            }
        }else {
            switch (type){
                case 0 :
                    tuhaoGameHolder = (TuhaoGameHolder) convertView.getTag();
                    break;
                case 1 :
                    userGameHolder = (UserGameHolder) convertView.getTag();
                    break;
                case 2 :
                    titleHolder = (TitleHolder) convertView.getTag();
                    break;
                case 3:
                    emptyHolder = (EmptyHolder) convertView.getTag();
                    break;
            }
        }
        switch (type){
            case 0 :
                // Offset past the user band and the header rows. num here is still the field,
                // since the local num declared below shadows it only from its declaration on. For
                // example, 2 user games, num 1 and position 4 give index 1.
                index = position - userGames.size() - num;
                mGameDetail = tuhaoGames.get(index);
                tuhaoGameHolder.tvName.setText(mGameDetail.getName());
                // The per-civilian average uses integer division, so 250 over 4 civilians gives
                // 62; with no civilians the raw chargenum is shown instead of dividing by zero.
                int avg = mGameDetail.getChargenum();
                int num = mGameDetail.getCiviliannum();
                if(num != 0){
                    avg = avg/num;
                }
                tuhaoGameHolder.chargTextView.setText("人均日分豆币"+avg);
                tuhaoGameHolder.civilianTextView.setText("平民"+num);
                ImageViewLoader.loadImageRound(context, tuhaoGameHolder.imageView, mGameDetail.getLogopic().getIconBigUrl(), 10);
                if(isShow){
                    tuhaoGameHolder.actionTextView.setVisibility(View.VISIBLE);
                }else {
                    tuhaoGameHolder.actionTextView.setVisibility(View.GONE);
                }
                // The divider is hidden only under the last tuhao row.
                int len = tuhaoGames.size() - 1;
                if(index < len){
                    tuhaoGameHolder.hLine.setVisibility(View.VISIBLE);
                }else {
                    tuhaoGameHolder.hLine.setVisibility(View.GONE);
                }
                break;
            case 1 :
                // User rows occupy positions 0 to size-1, so the position indexes userGames
                // directly.
                mGameDetail = userGames.get(position);
                ImageViewLoader.loadImageRound(context, userGameHolder.imageView, mGameDetail.getLogopic().getIconBigUrl(), 10);
                userGameHolder.tvName.setText(mGameDetail.getName());
                int avgs = mGameDetail.getChargenum();
                int nums = mGameDetail.getCiviliannum();
                if(nums != 0){
                    avgs = avgs/nums;
                }
                userGameHolder.avgTextView.setText("人均日分豆币"+avgs);
                userGameHolder.civilianTextView.setText("平民"+nums+"人");
                String time = mGameDetail.getJoindate();
                // Cleared first so a reused row never keeps an earlier game's time when this game
                // has none or its date fails to parse.
                userGameHolder.timeTextView.setText("");
                if(!TextUtils.isEmpty(time)){
                    try {
                        // Stored as yyyy-MM-dd and shown as MM-dd. If parsing fails, the time text
                        // stays empty.
                        time = showFormat.format(dateFormat.parse(time));
                        userGameHolder.timeTextView.setText(time+"开始");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                userGameHolder.incomeTextView.setText("分土豪总收益");
                userGameHolder.beanTextView.setText(mGameDetail.getUserprofit()+"");
                // Same divider rule as the tuhao band: it is hidden on the last user row.
                int lens = userGames.size() - 1;
                if(position < lens){
                    userGameHolder.hLine.setVisibility(View.VISIBLE);
                }else {
                    userGameHolder.hLine.setVisibility(View.GONE);
                }
                break;
            case 2 :

                // isShow is false when there are two or more user games, so the title explains
                // that no more can be joined.
                if(isShow){
                    titleHolder.textView.setText("可以参与土豪的游戏：");
                }else {
                    titleHolder.textView.setText("你已参与两个游戏分土豪，不可以再参与其他游戏，你可以删除正在参与的游戏再参加其他游戏，以下是可以参与土豪的游戏：");
                }
                break;
            // The empty row has no data to bind and is shown as inflated.
            case 3 :
                break;
        }
        return convertView;
    }
    @Override
    public int getItemViewType(int position) {
        // type is the offset from the end of the user band: negative means a user row, below num
        // means a header row, and anything else is a tuhao row. With no user games, position 0 is
        // the empty row and position 1 the title.
        int userGameSize = userGames.size();
        int type = position - userGameSize;
        if(type < 0){
            return TYPE_USER;
        }else if(type < num){
            if(userGameSize == position && userGameSize == 0){
                return TYPE_EMPTY;
            }
            return TYPE_TITLE;
        }else {
            return TYPE_TUHAO;
        }
    }
    @Override
    public int getViewTypeCount() {
        // Must cover the four TYPE_ constants, 0 to 3, for view reuse by type to work.
        return 4;
    }
    private class TuhaoGameHolder {
        ImageView imageView;
        TextView tvName;
        TextView civilianTextView;
        TextView chargTextView;
        TextView actionTextView;
        View hLine;
    }
    private class UserGameHolder {
        ImageView imageView;
        TextView tvName;
        TextView civilianTextView;
        TextView avgTextView;
        TextView timeTextView;
        TextView incomeTextView;
        TextView beanTextView;
        View hLine;
    }
    private class TitleHolder {
        TextView textView;
    }
    private class EmptyHolder {

    }
}
