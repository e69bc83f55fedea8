/*
 * Shows the games the user follows in a swipeable list, taken from the host MyGameActivity, and
 * lets each row open news, the guide, sharing or the installed app. A left swipe reveals a single
 * delete action. Deleting stores the row's gid in a field, submits it through ApiProvider and
 * shows the host's progress dialog. The success callback then passes that stored gid to the host's
 * unFollowGame, and the finish callback closes the dialog. An EventModify with action 3 reloads
 * the list from the host, and every cast assumes the host is a MyGameActivity.
 */
package com.britetor.kkpsy.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.activity.GuideActivity;
import com.britetor.kkpsy.activity.MyGameActivity;
import com.britetor.kkpsy.activity.NewsAndEventActivity;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.provider.ApiProvider;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.base.LazyFragment;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Deprecated
public class MyFollowGameFragemt extends LazyFragment {
    /**
     * Rows backing the adapter; initData and the event handler refill this list in place rather
     * than replacing it, so the instance handed to the adapter stays the same.
     */
    private List<Game> games = new ArrayList<>();
    private BaseAdapter<Game> adapter;
    private LayoutInflater inflater;
    private ApiProvider apiProvider;
    private SwipeMenuListView listView;
    /**
     * Gid of the most recently submitted unfollow request, kept so handleActionSuccess, which
     * matches only on the action name, knows which game to report to the host.
     */
    private String gid;

    @Override
    public void initViewFromXML() {
        // The cast requires the layout's list id to name a SwipeMenuListView; setMenuCreator and
        // setOnMenuItemClickListener below depend on that type.
        listView = (SwipeMenuListView) getView().findViewById(R.id.listview_frg_followgame);
    }

    @Override
    public void initData() {
        // This registration is undone in onDestroy; onEventMainThread receives events only between
        // the two calls.
        EventBus.getDefault().register(this);
        setContent(R.layout.fragment_followgame);
        // Passing this makes the fragment the receiver of handleActionSuccess and
        // handleActionFinish for requests sent through this provider.
        apiProvider = new ApiProvider(getActivity(), this);
        inflater = LayoutInflater.from(getActivity());
        // Clearing before addAll keeps a repeated call from duplicating rows.
        games.clear();
        List<Game> list = ((MyGameActivity) getActivity()).getUserGames();
        games.addAll(list);
    }

    @Override
    public void loadDataAndFillView() {
        // Builds exactly one menu item per row, so that item is at index 0 and is the delete
        // action tested in initListener.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                openItem.setBackground(R.color.colorPrimary);
                // 90 is in dp; dip2px turns it into pixels for the current screen density.
                openItem.setWidth(CommonFuncationHelper.dip2px(getActivity(), 90));
                openItem.setTitle("删除");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        listView.setMenuCreator(creator);
        // Only a right-to-left swipe reveals the menu.
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        adapter = new BaseAdapter<Game>(games);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                Holder holder;
                // View-holder pattern: child views are looked up and autosized once per inflated
                // row, then recovered from the tag when the list recycles that row.
                if (convertView == null) {
                    holder = new Holder();
                    convertView = inflater.inflate(R.layout.item_followgame, parent, false);
                    holder.img_icon = (ImageView) convertView.findViewById(R.id.img_item_followgame);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.text_item_followgame_name);
                    holder.lin_event = (LinearLayout) convertView.findViewById(R.id.lin_frg_followgame_event);
                    holder.lin_guide = (LinearLayout) convertView.findViewById(R.id.lin_frg_followgame_guide);
                    holder.lin_invite = (LinearLayout) convertView.findViewById(R.id.lin_frg_followgame_invite);
                    holder.lin_open = (LinearLayout) convertView.findViewById(R.id.lin_frg_followgame_open);
                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                ImageViewLoader.loadImageRound(getActivity(), holder.img_icon,
                        games.get(position).getLogopic().getIconBigUrl(), 10);
                holder.tv_name.setText(games.get(position).getName());
                // Listeners are reset on every bind because a recycled row may now show another
                // position; each one captures the current position.
                holder.lin_event.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), NewsAndEventActivity.class);
                        intent.putExtra("gid", games.get(position).getGid());
                        startActivity(intent);
                    }
                });
                holder.lin_open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAPPbyPackageName(games.get(position));
                    }
                });
                holder.lin_invite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showShareDialog(games.get(position));
                    }
                });
                holder.lin_guide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), GuideActivity.class);
                        intent.putExtra("gid", games.get(position).getGid());
                        startActivity(intent);
                    }
                });
                return convertView;
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the single delete item built by the menu creator.
                if (index == 0) {
                    gid = games.get(position).getGid();
                    // "2" unfollows the game
                    apiProvider.submitUsergame(gid, "2");
                    ((MyGameActivity) getActivity()).showProgressDialog("操作中");
                }
                // Returning false lets SwipeMenuListView close the open menu after the click.
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), GameInfoDetailActivity.class);
                intent.putExtra("gid", games.get(i).getGid()).putExtra("name", games.get(i).getName());
                startActivity(intent);
            }
        });
    }

    @Subscribe
    public void onEventMainThread(EventModify event) {
        // Action 3 is the only action handled; the list is refilled from the host and the adapter
        // is told to redraw.
        if (event.getEventAciton() == 3) {
            games.clear();
            List<Game> list = ((MyGameActivity) getActivity()).getUserGames();
            games.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData so the bus no longer delivers events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts the game's launcher activity if its package is installed, and otherwise opens its
     * detail page. An empty package name returns with nothing started, while a
     * NameNotFoundException means the package is absent and leads to the detail page. When the
     * package exists, its launcher activities are queried and the first one is started in a new
     * task. A package with no launcher activity, such as a service-only app, also falls back to
     * the detail page.
     */
    public void openAPPbyPackageName(Game game) {
        PackageInfo pi;
        try {
            if (game.getPackagename().equals("")) return;
            pi = getActivity().getPackageManager().getPackageInfo(game.getPackagename(), 0);
            if (pi == null) return;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (game != null) {
                Intent intent = new Intent(getActivity(), GameInfoDetailActivity.class);
                intent.putExtra("gid", game.getGid()).putExtra("name", game.getName());
                startActivity(intent);
            }
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        List<ResolveInfo> apps = getActivity().getPackageManager().queryIntentActivities
                (resolveIntent, 0);
        // Only the first match is used when the package declares several launcher activities.
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null) {
            String packageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            startActivity(intent);
        } else {
            if (game != null) {
                Intent intent = new Intent(getActivity(), GameInfoDetailActivity.class);
                intent.putExtra("gid", game.getGid()).putExtra("name", game.getName());
                startActivity(intent);
            }
        }
    }

    /**
     * Caches a row's child views so getView can skip findViewById on recycled rows.
     */
    private class Holder {
        TextView tv_name;
        ImageView img_icon;
        LinearLayout lin_guide, lin_invite, lin_open, lin_event;
    }

    public void showShareDialog(Game gameDetail) {
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        // The stored gid is reported to the host only on success, so a failed request does not
        // change the host's list through this fragment.
        if (actionName.equals("submitUsergame")) {
            ((MyGameActivity) getActivity()).unFollowGame(gid);
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        // Closes the dialog opened in onMenuItemClick; this happens in the finish callback,
        // separate from the success handling.
        if (actionName.equals("submitUsergame")) {
            ((MyGameActivity) getActivity()).dismissProgressDialog();
        }
    }
}
