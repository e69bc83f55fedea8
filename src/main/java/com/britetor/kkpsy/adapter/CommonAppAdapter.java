/*
 * Backs a list of games. The owner pages through results with getPage, addPage, addGames and
 * clearGames, and must refresh the list itself because those methods do not notify. getView
 * inflates a row once, scales it with AutoUtils and caches its views in a Holder kept as the tag.
 * It then binds the round icon, an optional rank badge and the name. It also binds either the
 * category with a separator or nothing, a size with a download control or a not-downloadable icon,
 * and an extra icon after the name.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.view.DownLoadView;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonAppAdapter extends BaseAdapter {

    private Context context;
    private  ArrayList<Game> games;
    /**
     * Starts at 1 and only addPage changes it; clearGames leaves it as it is, so the caller
     * controls resets.
     */
    private int page = 1;
    private boolean isRank; //是否需要显示rank排名

    public CommonAppAdapter(Context mContext) {
        this.context = mContext;
        games = new ArrayList<>();
    }

    public boolean isRank() {
        return isRank;
    }

    public void setIsRank(boolean isRank) {
        this.isRank = isRank;
    }

    public void clearGames() {
        games.clear();
    }

    public int getPage() {
        return page;
    }

    public void addPage(){
        page++;
    }

    /**
     * The new games are appended after the existing ones without a refresh; the caller must call
     * notifyDataSetChanged.
     */
    public void addGames(List<Game> mGames) {
        games.addAll(mGames);
    }

    /**
     * Returns null for an out-of-range position, whereas getView indexes games directly.
     */
    public Game getGame(int position) {
        if(position>=0 &&position<games.size()){
            return games.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the Game, so callers must use getGame to get the
        // data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if(convertView == null){
                holder = new Holder();
                convertView = View.inflate(this.context, R.layout.item_common_app,null);
                holder.avatarImageView = (ImageView) convertView.findViewById(R.id.img_item_common_app_avatar);
                holder.rankImageView = (ImageView) convertView.findViewById(R.id.img_item_common_app_rank);
                holder.nameTextVeiw = (TextView) convertView.findViewById(R.id.text_item_common_app_name);
                holder.cateTextView = (TextView) convertView.findViewById(R.id.text_item_common_app_cate);
                holder.vline = convertView.findViewById(R.id.view_item_common_app_vline);
                holder.sizeTextView = (TextView) convertView.findViewById(R.id.text_item_common_app_size);
                holder.downLoadView = (DownLoadView) convertView.findViewById(R.id.download_item_common_app);

                // 不可下载时显示的图标
                holder.undownloadImageView = (ImageView) convertView.findViewById(R.id.image_item_common_app_undownload);
                holder.hline = convertView.findViewById(R.id.view_item_common_app_hline);

                convertView.setTag(holder);

                // Scaling runs only on a freshly inflated view; a recycled view is already scaled.
                AutoUtils.autoSize(convertView);
            }else{
                holder = (Holder) convertView.getTag();
            }

            Game mGameDetail = games.get(position);
            // Loads the large icon URL with a corner radius of 10.
            ImageViewLoader.loadImageRound(context, holder.avatarImageView, mGameDetail.getLogopic().getIconBigUrl(),10);
            if(isRank){
                holder.rankImageView.setVisibility(View.VISIBLE);
                // The rank is 1-based: position 0 asks getRankicon for rank 1.
                holder.rankImageView.setImageResource(BussinessHelper.getRankicon(position+1));
            }
            holder.nameTextVeiw.setText(mGameDetail.getName());


            String categoryStr = mGameDetail.getCategory();

            // A null or empty category hides both the text and the vertical separator before it.
            if (TextUtils.isEmpty(categoryStr)){
                holder.vline.setVisibility(View.GONE);
                holder.cateTextView.setVisibility(View.GONE);
            }else{
                String mCategory = BussinessHelper.formatCategory(categoryStr);
                holder.cateTextView.setVisibility(View.VISIBLE);
                holder.cateTextView.setText(mCategory);
                holder.vline.setVisibility(View.VISIBLE);
            }


            // A missing size counts as 0. A non-numeric size throws here and fails the whole row.
            double appSize = TextUtils.isEmpty(mGameDetail.getSize()) ? 0 : Double.parseDouble(mGameDetail.getSize());
         // The download control needs both a positive size and a package name. For example, size
         // "0", or a size of "35" with no package name, falls to the other branch.
         if (appSize>0 && !TextUtils.isEmpty(mGameDetail.getPackagename())){
                //从接口获取应用的大小时
                holder.sizeTextView.setVisibility(View.VISIBLE);
                // appSize is a double, so "12" is shown as "12.0M" and "12.5" as "12.5M".
                holder.sizeTextView.setText(appSize+"M");
                holder.downLoadView.setVisibility(View.VISIBLE);
                holder.downLoadView.setGameInfo(mGameDetail);
                holder.undownloadImageView.setVisibility(View.GONE);
            }else{
                //没有从接口获取到应用的大小时
                holder.sizeTextView.setVisibility(View.GONE);
                holder.downLoadView.setVisibility(View.GONE);
                holder.undownloadImageView.setVisibility(View.VISIBLE);
                // The separator is also hidden here, overriding the category branch, since no size
                // follows it.
                holder.vline.setVisibility(View.GONE);
            }

            // An istuhao value of 1 puts the drawable at the right of the name. Any other value
            // clears it, so a recycled row does not keep it.
            if (mGameDetail.getIstuhao()==1){
                Drawable drawable= ContextCompat.getDrawable(context,R.mipmap.tuhao_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
                holder.nameTextVeiw.setCompoundDrawables(null,null,drawable,null);
            }else{
                holder.nameTextVeiw.setCompoundDrawables(null,null,null,null);
            }


        return convertView;
    }

    /**
     * Holds the views looked up once per inflated row, so rebinding skips findViewById.
     */
    private class Holder{
        private ImageView avatarImageView ;//应用图标
        private ImageView rankImageView ; //应用排行榜
        private TextView nameTextVeiw; //应用名称
        private TextView cateTextView ; //应用类型
        private View vline ; //竖线
        private TextView sizeTextView ;//应用大小
        private DownLoadView downLoadView ;
        private ImageView undownloadImageView ;
        private View hline;//底部横线
    }

}
