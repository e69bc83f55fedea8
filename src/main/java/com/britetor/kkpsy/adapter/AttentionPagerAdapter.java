/*
 * Runs the three-page "my attention" pager: the followed-games list with swipe-to-delete, the
 * local-games list, and the followed-articles list with load-more paging. Each page builds its
 * list view and starts its request when the pager instantiates it. Every result comes back through
 * the ViewActionHandle callbacks, dispatched on the action name. The callbacks fill the matching
 * adapter and hide or show the page's status overlay on the host activity. The context must be an
 * AttentionActivity, because the views and callbacks cast it to call showDynamic, dissMissDynamic
 * and showException.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.AttentionActivity;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.AttentionArticle;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.GetUserGame;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.helps.CommonFuncationHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 介绍:我的关注页面的ViewPager适配器
 */

public class AttentionPagerAdapter extends PagerAdapter implements ViewActionHandle {
    private final Context context;
    private final ApiProvider apiProvider;
    /**
     * Feeds page 0. Its rows are the same list objects that userGame.getUsergame() returns, so
     * swipe deletions edit that list in place.
     */
    private AttentionGameAdapter attentionGameAdapter;
    /**
     * Constructed with the extra true flag and fed from userGame.getLocalgame() for page 1.
     */
    private AttentionGameAdapter localGameAdapter;
    /**
     * Each of these three view fields holds the newest view built for its page and is replaced
     * whenever the pager instantiates that page again.
     */
    private SwipeMenuListView swipeMenuListView;
    private SwipeMenuListView localListView;
    private AttentionArticaleAdapter attentionArticaleAdapter;
    private LoadMoreListView listView;
    /**
     * Last getUserGames result. It is null until the first success, and the swipe handler and
     * submitUsergame callbacks read it.
     */
    private GetUserGame userGame;
    /**
     * Together with removedPosition, this holds only the most recent swipe deletion, so the game
     * can be put back if submitUsergame fails. A second swipe before the first reply overwrites
     * both fields.
     */
    private Game removedGame;
    private int removedPosition;
    /**
     * Next article page to request. It starts at 1 and advances only after a success whose hasnext
     * is 1, so onLoadMore always asks for the page after the last full one received.
     */
    private int articlePage = 1;

    public AttentionPagerAdapter(Context context) {
        this.context = context;
        apiProvider = new ApiProvider(this.context, this);
        attentionGameAdapter = new AttentionGameAdapter(this.context);
        localGameAdapter=new AttentionGameAdapter(this.context,true);
        attentionArticaleAdapter = new AttentionArticaleAdapter(this.context);
    }

    public AttentionGameAdapter getAttentionGameAdapter() {
        return attentionGameAdapter;
    }
   public  AttentionGameAdapter getLocalGameAdapter(){
       return  localGameAdapter;
   }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The default label comes first and serves position 0, because getCount limits positions
        // to 0, 1 and 2. Each branch returns, so there is no fall-through.
        switch (position) {
            default:
                swipeMenuListView = new SwipeMenuListView(context);
                ((AttentionActivity) context).showDynamic(0);
                // Positions 0 and 1 both request the user's games. Either reply refills both game
                // adapters in handleActionSuccess.
                apiProvider.getUserGames();
                SwipeMenuCreator creatorGame = new SwipeMenuCreator() {

                    @Override
                    public void create(SwipeMenu menu) {
                        // create "delete" item
                        SwipeMenuItem openItem = new SwipeMenuItem(
                                context.getApplicationContext());
                        // set item background
                        openItem.setBackground(R.color.colorPrimary);
                        // set item width
                        openItem.setWidth(CommonFuncationHelper.dip2px(context,90));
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
                swipeMenuListView.setMenuCreator(creatorGame);
                // Only a left swipe reveals the single delete item built by the creator above.
                swipeMenuListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
                swipeMenuListView.setAdapter(attentionGameAdapter);
                swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                        // The position from the list is used directly as an index into userGame's
                        // list. This assumes the adapter still shows that list in the same order,
                        // and that getUserGames has already succeeded so userGame is not null.
                        Game game = userGame.getUsergame().remove(position);
                        removedGame = game;
                        removedPosition = position;
                        // Removal is optimistic: the game leaves the list before the server
                        // answers with "2" for this gid. The error callback puts it back at the
                        // same index.
                        apiProvider.submitUsergame(game.getGid(), "2");
                        return false;
                    }
                });
                container.addView(swipeMenuListView);
                return swipeMenuListView;
            case 1:
                localListView = new SwipeMenuListView(context);
                ((AttentionActivity) context).showDynamic(1);
                // Posts an EventModify with action 3 on the default EventBus whenever page 1 is
                // created.
                EventBus.getDefault().post(new EventModify().setEventAction(3));
                localListView.setAdapter(localGameAdapter);
                apiProvider.getUserGames();
                container.addView(localListView);
                return localListView;
            case 2:
                listView = new LoadMoreListView(context);
                ((AttentionActivity) context).showDynamic(2);
                listView.setAdapter(attentionArticaleAdapter);
                // The first argument is always 1 here. articlePage is still 1 on first creation,
                // but if the page is created again later, the request resumes from the current
                // articlePage.
                apiProvider.getAttentionArticle(1, articlePage);
                listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        apiProvider.getAttentionArticle(1, articlePage);
                    }
                });
                container.addView(listView);
                return listView;

        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Views are rebuilt on every instantiateItem, so destroying a page only detaches it. The
        // adapters keep their data.
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key object, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void handleActionStart(String action, Object data) {

    }

    @Override
    public void handleActionFinish(String action, Object data) {

    }

    @Override
    public void handleActionError(String action, Object data) {
        // A failed games request marks both game pages, 0 and 1, with the error state. A failed
        // article request marks only page 2.
        if (action.equals("getAttentionArticle")) {
            ((AttentionActivity) context).showException(2);
        } else if (action.equals("getUserGames")) {
            ((AttentionActivity) context).showException(0);
            ((AttentionActivity) context).showException(1);
        } else if (action.equals("submitUsergame")) {
            // Rolls back the optimistic delete by re-inserting the game at its old index. Example:
            // swiping the row at index 2 removes it, and if submitUsergame fails, it returns to
            // index 2.
            userGame.getUsergame().add(removedPosition, removedGame);
        }
    }

    @Override
    public void handleActionSuccess(String action, Object object) {
        if (action.equals("getAttentionArticle")) {
            ((AttentionActivity) context).dissMissDynamic(2);
            // Ends the list's load-more state before new rows arrive, so another onLoadMore can
            // fire later.
            listView.completeLoadMore();
            AttentionArticle attentionArticle = (AttentionArticle) object;
            // The page number passed here is the one just requested, because the increment below
            // happens afterwards.
            attentionArticaleAdapter.addArticles(attentionArticle.getCollection(), articlePage);
            attentionArticaleAdapter.notifyDataSetChanged();
            // When hasnext is 1, the counter moves on. For example, a page-1 reply with hasnext 1
            // makes the next onLoadMore request page 2. Any other value leaves articlePage
            // unchanged, so a further load-more asks for the same page again.
            if (attentionArticle.getHasnext() == 1) {
                articlePage++;
            }
        } else if (action.equals("getUserGames")) {
            userGame = (GetUserGame) object;
            ((AttentionActivity) context).dissMissDynamic(0);
            ((AttentionActivity) context).dissMissDynamic(1);
            getAttentionGameAdapter().addGames(userGame.getUsergame());
            getAttentionGameAdapter().notifyDataSetChanged();
            getLocalGameAdapter().addGames(userGame.getLocalgame());
            getLocalGameAdapter().notifyDataSetChanged();
        } else if (action.equals("submitUsergame")) {
            // After a successful delete, the game adapter is handed userGame's list again, which
            // now lacks the removed game.
            getAttentionGameAdapter().addGames(userGame.getUsergame());
            getAttentionGameAdapter().notifyDataSetChanged();
        }
    }
}
