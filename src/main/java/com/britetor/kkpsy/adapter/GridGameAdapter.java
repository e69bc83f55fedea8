/*
 * Feeds a grid with one cell per Game, plus one trailing "more games" cell when hasMore is set.
 * addAndClearGames replaces the list and triggers a redraw. getView reuses cells through a Holder
 * tag and binds either the more cell, which shows only an icon, or a game cell with its icon, name
 * and up to two categories split from a comma-separated string. getGame maps a position back to a
 * game and returns null for the extra cell, while getItem throws for it.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.model.Game;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏宫格adapter
 */
public class GridGameAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;
    private int type;
    /**
     * When true, getCount reports one cell past the last game. setHasMore does not notify
     * observers, so a redraw must follow it.
     */
    private boolean hasMore;
    private ArrayList<Game> games;

    public GridGameAdapter(Context mContext) {
        context = mContext;
        games = new ArrayList<>();
        inflater = LayoutInflater.from(context);

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }


    /**
     * Copies the given games into the list, drops the earlier ones, and notifies observers so the
     * grid redraws.
     */
    public void addAndClearGames(List<Game> mGames) {
        games.clear();
        games.addAll(mGames);
        notifyDataSetChanged();
    }

    /**
     * 获取Game对象
     */
    public Game getGame(int position) {
        // Bounds-checked: with 5 games and hasMore on, position 5 is the more cell and returns
        // null instead of throwing.
        return position >= 0 && position < games.size() ? games.get(position) : null;
    }

    @Override
    public int getCount() {
        // For example, 5 games give 6 cells with hasMore on and 5 cells with it off.
        return hasMore ? games.size() + 1 : games.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getGame, this throws IndexOutOfBoundsException at the more cell's position.
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // Inflating against the parent with attachToRoot false applies the grid's layout
            // params and leaves attaching to the adapter view.
            convertView = inflater.inflate(R.layout.grid_item_game, parent, false);
            holder.avatarImageView = (ImageView) convertView.findViewById(R.id.img_grid_item_game_avatar);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.text_grid_item_game_name);
            holder.firstCategoryTextView = (TextView) convertView.findViewById(R.id.text_grid_item_game_category_first);
            holder.lineView = convertView.findViewById(R.id.text_grid_item_game_vline);
            holder.secondCategoryTextView = (TextView) convertView.findViewById(R.id.text_grid_item_game_category_second);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The more cell sits at index games.size(), one past the last game.
        if (hasMore && games.size() == position) {
            //更多游戏
            holder.avatarImageView.setImageResource(R.mipmap.more_game_normal);
            holder.nameTextView.setVisibility(View.GONE);
            holder.firstCategoryTextView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
            holder.secondCategoryTextView.setVisibility(View.GONE);
        } else {
            Game game = games.get(position);
            ImageViewLoader.loadImageRound(context, holder.avatarImageView, game.getLogopic().getIconBigUrl(), 8);
            // Visibility is set again on every view because a recycled cell may have been the more
            // cell, which hid them.
            holder.nameTextView.setVisibility(View.VISIBLE);
            holder.nameTextView.setText(game.getName());
            // Splits on commas: "A,B,C" shows A and B and ignores C, while "A" gives one element,
            // which hides the divider and second label. An empty string gives one empty element,
            // so the first label shows empty text. A null category throws NullPointerException.
            String[] categorys = game.getCategory().split(",");
            if (categorys.length > 1) {
                holder.firstCategoryTextView.setVisibility(View.VISIBLE);
                holder.firstCategoryTextView.setText(categorys[0]);
                holder.lineView.setVisibility(View.VISIBLE);
                holder.secondCategoryTextView.setVisibility(View.VISIBLE);
                holder.secondCategoryTextView.setText(categorys[1]);
            } else {
                holder.firstCategoryTextView.setVisibility(View.VISIBLE);
                holder.firstCategoryTextView.setText(categorys[0]);
                holder.lineView.setVisibility(View.GONE);
                holder.secondCategoryTextView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private class Holder {
        ImageView avatarImageView;
        TextView nameTextView;
        TextView firstCategoryTextView;
        View lineView;
        TextView secondCategoryTextView;


    }
}
