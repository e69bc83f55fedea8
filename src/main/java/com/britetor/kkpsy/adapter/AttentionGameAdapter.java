/*
 * Lists games as rows from item_attention_game, each with a logo, a name, and buttons for the
 * guide, news and events, sharing, and a start-or-download action. Each bind asks
 * BussinessHelper.isInstalled whether the game's package is present, or treats it as present when
 * isLocal is true. Installed games get a launch label and icon that call openAPPbyPackageName. The
 * rest keep the layout's original label and icon and open GameInfoDetailActivity.
 * openAPPbyPackageName finds the package's launcher activity through PackageManager and falls back
 * to the same detail page; addGames replaces the list without redrawing it.
 */
package com.britetor.kkpsy.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.activity.GuideActivity;
import com.britetor.kkpsy.activity.NewsAndEventActivity;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.view.ShareDialog;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class AttentionGameAdapter extends BaseAdapter {
    private final Context context;
    private ViewHolder holder;
    private List<Game> games = new ArrayList<>();
    /**
     * When true, every row is treated as installed and shows the launch action. The one-argument
     * constructor leaves it false.
     */
    private boolean isLocal;

    public AttentionGameAdapter(Context context) {
        this.context = context;
    }
    public AttentionGameAdapter(Context context,boolean isLocal) {
        this.context = context;
        this.isLocal=isLocal;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Replaces the contents; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void addGames(List<Game> games) {
        this.games.clear();
        this.games.addAll(games);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Game game = games.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_attention_game, null);
            holder.imageViewAttentionGameImage = (ImageView) convertView.findViewById(R.id.image_view_attention_game_image);
            holder.textViewAttentionGameName = (TextView) convertView.findViewById(R.id.text_view_attention_game_name);
            holder.textViewAttentionGameSplitRich = (TextView) convertView.findViewById(R.id.text_view_attention_game_split_rich);
            holder.textViewAttentionGameStartOrDown = (TextView) convertView.findViewById(R.id.text_view_attention_game_start_or_down);
            holder.imageViewAttentionGameRaiders = (ImageView) convertView.findViewById(R.id.image_view_attention_game_raiders);
            holder.imageViewAttentionGameEvent = (ImageView) convertView.findViewById(R.id.image_view_attention_game_event);
            holder.imageViewAttentionGameInvitation = (ImageView) convertView.findViewById(R.id.image_view_attention_game_invitation);
            holder.downLoadViewAttentionGameStartOrDown = (ImageView) convertView.findViewById(R.id.down_load_view_attention_game_start_or_down);
            // The layout's own label and icon are saved from the freshly inflated row. A recycled
            // row that showed the launch state can then be restored to them in the else branch
            // below.
            holder.defaultStartOrDownText = holder.textViewAttentionGameStartOrDown.getText();
            holder.defaultStartOrDownIcon = holder.downLoadViewAttentionGameStartOrDown.getDrawable();
            // Applies the autolayout library's sizing to the inflated view, once per new row.
            AutoUtils.autoSize(convertView);
            convertView.setTag(holder);
            holder.imageViewAttentionGameRaiders.setTag(R.id.gid, game.getGid());
            holder.imageViewAttentionGameEvent.setTag(R.id.gid, game.getGid());
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Records the gid of the game bound right now, updated on every bind.
        holder.gid = game.getGid();
        // Loads the logo with rounded corners, using 5 as the radius argument.
        ImageViewLoader.loadImageRound(context, holder.imageViewAttentionGameImage, game.getLogopic().getUserLogoUrl(), 5);
        // Tapping the logo opens the detail page with "gid" and "name".
        holder.imageViewAttentionGameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GameInfoDetailActivity.class);
                intent.putExtra("gid",game.getGid());
                intent.putExtra("name",game.getName());
                context.startActivity(intent);
            }
        });
        holder.textViewAttentionGameName.setText(game.getName());
        holder.textViewAttentionGameSplitRich.setVisibility("分土豪中".equals("") ? View.VISIBLE : View.GONE);
        holder.imageViewAttentionGameRaiders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, GuideActivity.class).putExtra("gid", game.getGid()));
            }
        });
        holder.imageViewAttentionGameEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewsAndEventActivity.class);
                intent.putExtra("gid", game.getGid());
                context.startActivity(intent);
            }
        });
        holder.imageViewAttentionGameInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is created, filled with the game's description, its name and its
                // h5url for all three share targets, and then shown.
                final ShareDialog shareDialog = new ShareDialog(context);
                shareDialog.create(true);
                shareDialog.setText(game.getDescription());
                shareDialog.setTitle(game.getName());
                shareDialog.setQqUrl(game.getH5url());
                shareDialog.setWechatUrl(game.getH5url());
                shareDialog.setCopyUrl(game.getH5url());
                shareDialog.show();
            }
        });

        //判断是否已安装
        if (BussinessHelper.isInstalled(context, game.getPackagename()) ||  isLocal) {
            // In the launch state, a fixed icon and label are shown, and both the label and the
            // icon call openAPPbyPackageName.
            holder.downLoadViewAttentionGameStartOrDown.setImageResource(R.mipmap.start_normal);
            holder.textViewAttentionGameStartOrDown.setText("启动");
            holder.textViewAttentionGameStartOrDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAPPbyPackageName(game);
                }
            });
            holder.downLoadViewAttentionGameStartOrDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAPPbyPackageName(game);
                }
            });
        } else {
            // Restores the label and icon saved at inflation, then points both at the detail page
            // with only "gid".
            holder.downLoadViewAttentionGameStartOrDown.setImageDrawable(holder.defaultStartOrDownIcon);
            holder.textViewAttentionGameStartOrDown.setText(holder.defaultStartOrDownText);
            View.OnClickListener openDetail = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, GameInfoDetailActivity.class).putExtra("gid", game.getGid()));
                }
            };
            holder.textViewAttentionGameStartOrDown.setOnClickListener(openDetail);
            holder.downLoadViewAttentionGameStartOrDown.setOnClickListener(openDetail);
        }

        return convertView;
    }

    /**
     * Launches the installed game. An empty package name does nothing. A package that is not
     * installed, or one with no launcher activity, opens the detail page with the game's
     * "gid" and "name".
     */
    public void openAPPbyPackageName(Game game) {
        PackageInfo pi = null;
        Intent iLaunchBD = null;
        try {
            // An empty package name returns before any lookup, so nothing opens.
            if (game.getPackagename().equals("")){
                return;
            }
            // getPackageInfo throws NameNotFoundException for a package that is not installed.
            // That case lands in the catch below, which opens the detail page.
            pi = context.getPackageManager().getPackageInfo(game.getPackagename(), 0);
            if (pi == null) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (game != null) {
                iLaunchBD = new Intent(context, GameInfoDetailActivity.class);
                iLaunchBD.putExtra("gid",game.getGid()).putExtra("name",game.getName());
                context.startActivity(iLaunchBD);
            }
            return;
        }

        // Asks for activities in this package that answer MAIN with the LAUNCHER category, and
        // takes the first match if there is one.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();

        if (ri != null ) {
            String packageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;
            // Builds an explicit intent to that activity. FLAG_ACTIVITY_NEW_TASK starts the game
            // in a task of its own rather than on top of this app's.
            iLaunchBD=new Intent(Intent.ACTION_MAIN);
            iLaunchBD.addCategory(Intent.CATEGORY_LAUNCHER);
            iLaunchBD.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName(packageName, className);
            iLaunchBD.setComponent(cn);
            context.startActivity(iLaunchBD);
        }else if (game != null) {
            iLaunchBD = new Intent(context, GameInfoDetailActivity.class);
            iLaunchBD.putExtra("gid",game.getGid()).putExtra("name",game.getName());
            context.startActivity(iLaunchBD);
        }
    }

    /**
     * Holds the row's views plus the saved default label and icon, kept in the row tag.
     */
    static class ViewHolder {
        String gid;
        ImageView imageViewAttentionGameImage;
        TextView textViewAttentionGameName;
        TextView textViewAttentionGameSplitRich;
        TextView textViewAttentionGameStartOrDown;
        ImageView imageViewAttentionGameRaiders;
        ImageView imageViewAttentionGameEvent;
        ImageView imageViewAttentionGameInvitation;
        ImageView downLoadViewAttentionGameStartOrDown;
        CharSequence defaultStartOrDownText;
        Drawable defaultStartOrDownIcon;

    }

}
