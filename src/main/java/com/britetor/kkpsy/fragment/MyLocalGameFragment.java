/*
 * Lists the host MyGameActivity's local games, each with a name, recommendation text and a follow
 * button, and opens the detail page when a row is tapped. Pressing follow stores that row's gid in
 * a field, submits it through ApiProvider and shows the host's progress dialog. On success the
 * stored gid goes to the host's followGame, and on finish the dialog closes. An EventModify with
 * action 3 reloads the list from the host. The list is filled in loadDataAndFillView, and the
 * EventBus registration made in initListener is undone in onDestroy.
 */
package com.britetor.kkpsy.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.activity.MyGameActivity;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.provider.ApiProvider;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.base.LazyFragment;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Deprecated
public class MyLocalGameFragment extends LazyFragment {
    private ListView listView;
    private LayoutInflater inflater;
    private List<Game> games = new ArrayList<>();
    private ApiProvider apiProvider;
    private BaseAdapter<Game> adapter;
    /**
     * Gid of the latest follow request, read back in handleActionSuccess, which matches only on
     * the action name.
     */
    private String gid;

    @Override
    public void initViewFromXML() {
        // The cast requires this id to name a ListView in the layout.
        listView = (ListView) getView().findViewById(R.id.listview_frg_loacalgame);
    }

    @Override
    public void initData() {
        setContent(R.layout.fragment_localgame);
        inflater = LayoutInflater.from(getActivity());
        // Passing this routes the submitUsergame callbacks to this fragment's handleActionSuccess
        // and handleActionFinish.
        apiProvider = new ApiProvider(getActivity(), this);
    }

    @Override
    public void loadDataAndFillView() {
        // Refills the same list instance that the adapter below receives, clearing it first so
        // repeated loads do not duplicate rows.
        games.clear();
        List<Game> list = ((MyGameActivity) getActivity()).getLocalGames();
        games.addAll(list);
        adapter = new BaseAdapter<Game>(games);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                Holder holder;
                // Views are looked up and autosized only for a newly inflated row; a recycled row
                // reuses the holder stored in its tag.
                if (convertView == null) {
                    holder = new Holder();
                    convertView = inflater.inflate(R.layout.item_frg_localgame, parent, false);
                    holder.img_icon = (ImageView) convertView.findViewById(R.id.img_item_localgame);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.text_item_localgame_name);
                    holder.tv_recommend = (TextView) convertView.findViewById(R.id.text_item_localgame_recommend);
                    holder.tv_follow = (TextView) convertView.findViewById(R.id.text_item_localgame_follow);
                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                ImageViewLoader.loadImageRound(getActivity(), holder.img_icon,
                        games.get(position).getLogopic().getIconBigUrl(), 10);
                holder.tv_name.setText(games.get(position).getName());
                holder.tv_recommend.setText(games.get(position).getRecommend());
                // Reassigned on each bind because a recycled row may now show another game; the
                // listener captures the current position.
                holder.tv_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gid = games.get(position).getGid();
                        // "1" follows the game
                        apiProvider.submitUsergame(gid, "1");
                        ((MyGameActivity) getActivity()).showProgressDialog("操作中");
                    }
                });
                return convertView;
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), GameInfoDetailActivity.class);
                intent.putExtra("gid", games.get(i).getGid()).putExtra("name", games.get(i).getName());
                startActivity(intent);
            }
        });
        // Registered here rather than in initData; onDestroy removes the registration.
        EventBus.getDefault().register(this);
    }

    private class Holder {
        TextView tv_name, tv_recommend, tv_follow;
        ImageView img_icon;
    }

    @Subscribe
    public void onEventMainThread(EventModify event) {
        // Only action 3 is handled; the list is refilled from the host's local games and the rows
        // are redrawn.
        if (event.getEventAciton() == 3) {
            games.clear();
            List<Game> list = ((MyGameActivity) getActivity()).getLocalGames();
            games.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        // The host is told about the follow only when the request succeeds.
        if (actionName.equals("submitUsergame")) {
            ((MyGameActivity) getActivity()).followGame(gid);
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        // Closes the dialog shown by the follow button; this happens in the finish callback,
        // separate from the success handling.
        if (actionName.equals("submitUsergame")) {
            ((MyGameActivity) getActivity()).dismissProgressDialog();
        }
    }
}
