/*
 * Backs a list of games, each row showing a rounded icon, the name, a civilian count and an
 * average of the charge number over that count. Callers add a page with addGames, advance the page
 * number with addPage and empty the list with clearGames, none of which notify the view. When
 * isRank is set, rows also show a rank icon chosen by position plus one.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.Game;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class TuhaoAppAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<Game> games;

    /**
     * Starts at 1 and changes only through addPage; clearGames does not reset it.
     */
    private int page = 1;

    private boolean isRank;

    public TuhaoAppAdapter(Context mContext) {
        this.context = mContext;
        this.games = new ArrayList<>();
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

    public void addPage() {
        page++;
    }

    public void addGames(List<Game> mGames) {
        games.addAll(mGames);
    }

    public Game getGame(int position) {
        // Returns null instead of throwing for an index outside the list, such as -1 or the list
        // size.
        return (position >= 0 && position < games.size()) ? games.get(position) : null;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder h;
        Game mGameDetail;
        if (view == null) {
            h = new Holder();
            view = View.inflate(context, R.layout.item_tuhao_app, null);
            h.avatarImageView = ((ImageView) view.findViewById(R.id.img_item_tuhao_app_avatar));
            h.rankImageView = ((ImageView) view.findViewById(R.id.img_item_tuhao_app_rank));
            h.nameTextVeiw = ((TextView) view.findViewById(R.id.text_item_tuhao_app_name));
            h.civilianTextView = ((TextView) view.findViewById(R.id.text_item_tuhao_app_civilian));
            h.vline = view.findViewById(R.id.view_item_tuhao_app_vline);
            h.chargTextView = ((TextView) view.findViewById(R.id.text_item_tuhao_app_charg));
            h.hline = view.findViewById(R.id.view_item_tuhao_app_hline);
            view.setTag(h);
            // autoSize runs once, when the row is inflated; recycled rows keep the sizes set then.
            AutoUtils.autoSize(view);
        } else {
            h = (Holder) view.getTag();
        }

        mGameDetail = games.get(position);

        ImageViewLoader.loadImageRound(context, h.avatarImageView, mGameDetail.getLogopic().getIconBigUrl(), 10);

        if (isRank) {
            h.rankImageView.setVisibility(View.VISIBLE);
            // The icon is picked by 1-based rank, so position 0 asks for rank 1.
            h.rankImageView.setImageResource(BussinessHelper.getRankicon(position + 1));
        }

        h.nameTextVeiw.setText(mGameDetail.getName());

        // Integer division truncates: chargenum 250 with civiliannum 3 shows 83. With 0 civilians
        // the division is skipped and the raw chargenum is shown.
        int avg = mGameDetail.getChargenum();
        int num = mGameDetail.getCiviliannum();
        if (num != 0) {
            avg = avg / num;
        }
        h.chargTextView.setText("人均每天分豆币" + avg);

        h.civilianTextView.setText("平民" + num);

        return view;
    }

    private class Holder {
        private ImageView avatarImageView;
        private ImageView rankImageView;
        private TextView nameTextVeiw;
        private TextView civilianTextView;
        private TextView chargTextView;
        private View vline;
        private View hline;
    }
}
