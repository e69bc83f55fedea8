/*
 * Shows the games the user has joined and a paged list of other games in one SwipeMenuListView
 * backed by TuhaoGameAdapter. initData requests getUserTuhaoGames. Its success replaces both local
 * lists and the adapter's data. Scrolling to the last row while hasNext is 1 requests the next
 * page with provider.getGames(4, page), and a successful page is appended. Swiping a joined-game
 * row offers a quit item that calls quitTuhao and removes that row on success. EventBus events
 * refresh the sign-in icon or reload from page 2. userGames and tuhaoGames mirror the adapter's
 * rows and are indexed by list position in the click handlers.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.TuhaoGameAdapter;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.helper.GlobalHelper;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.GameList;
import com.britetor.kkpsy.model.GetUserTuhaoGames;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.helps.CommonFuncationHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 土豪游戏
 */
@Deprecated
public class TuhaoGameActivity extends BaseActivity implements AbsListView.OnScrollListener{

    private LayoutInflater layoutInflater;

    private ImageView backImg;
    private ImageView signImg;
    private LinearLayout rootLayout;
    private com.baoyz.swipemenulistview.SwipeMenuListView listView;

    private ApiProvider provider;

    private TuhaoGameAdapter adapter;

    //全部土豪游戏和列表游戏
    private ArrayList<Game> userGames;
    /**
     * Other games in row order after the joined games. Refilled by getUserTuhaoGames and extended
     * by each later page.
     */
    private ArrayList<Game> tuhaoGames;
    private DynamicBox dynamicBox;
    private int hasNext; // 0 数据已经最后一页  1 数据未加载完
    // 退出游戏时  主动删除数据的position
    private int deletePosition = -1;
    // 当前页数
    private int page = 2;
    /**
     * Blocks further page requests while one is in flight. It is cleared when getTuhaoGames
     * succeeds or fails.
     */
    private boolean isLoading = false;

    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_tuhao_game);
        setTitelBar(R.layout.titlebar_tuhao_game);
        backImg = (ImageView) findViewById(R.id.img_titlebar_back);
        signImg = (ImageView) findViewById(R.id.img_titlebar_tuhao_game_signin);
        rootLayout = (LinearLayout) findViewById(R.id.lin_act_tuhao_game_root);
        listView = (SwipeMenuListView) findViewById(R.id.listview_act_tuhao_game);
        listView.setOnScrollListener(this);
        dynamicBox = new DynamicBox(this, rootLayout);
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        // The flag stays true from here until onDestroy sets it back to false.
        GlobalHelper.getInstance().setIsLoadTuhaoGame(true);
        layoutInflater = LayoutInflater.from(this);
        provider = new ApiProvider(this, this);
        // 获取用户参与的游戏土豪和列表游戏
        provider.getUserTuhaoGames();
    }

    //设置签到状态
    private void setSignStatus() {
        // The application's sign-in flag picks between the signed and unsigned icon.
        boolean isSign = ((MainApplication) this.getApplicationContext()).isHasSign();
        if (isSign) {
            signImg.setImageResource(R.mipmap.signed);
        } else {
            signImg.setImageResource(R.mipmap.sign_white);
        }
    }

    @Override
    public void loadDataAndFillView() {
        setSignStatus();
        adapter = new TuhaoGameAdapter(this);
        listView.setAdapter(adapter);
        // The loading layout stays up until getUserTuhaoGames succeeds (hideAll) or fails
        // (exception layout).
        dynamicBox.showLoadingLayout();
    }

    @Override
    public void initListener() {
        // 返回
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 签到
        signImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BussinessHelper.loginVerify(TuhaoGameActivity.this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        // 登陆成功后，跳转到签到界面
                        Intent i = new Intent(TuhaoGameActivity.this, SignInActivity.class);
                        startActivity(i);
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
            }
        });

        // 退出游戏: only the rows of the user's own games get the menu
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only TYPE_USER rows get a menu, and its single item is the quit action, so index
                // 0 below always means quit.
                if (menu.getViewType() == TuhaoGameAdapter.TYPE_USER) {
                    SwipeMenuItem quitItem = new SwipeMenuItem(getApplicationContext());
                    quitItem.setBackground(R.color.colorPrimary);
                    quitItem.setWidth(CommonFuncationHelper.dip2px(TuhaoGameActivity.this, 90));
                    quitItem.setTitle("退出");
                    quitItem.setTitleSize(18);
                    quitItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(quitItem);
                }
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // 退出游戏
                    case 0:
                        showProgressDialog("正在退出游戏");
                        // 退出游戏 请求
                        deletePosition = position;
                        // The list position is used directly as the userGames index, which relies
                        // on joined-game rows coming first in the adapter, as in the type 1 branch
                        // below.
                        final Game quitGame = userGames.get(position);
                        provider.quitTuhao(quitGame.getGid());
                        break;
                }
                return false;
            }
        });

        // 查看游戏详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int type = adapter.getItemViewType(i);
                // View type 0 rows are other games and type 1 rows are joined games; any other
                // type, such as the adapter's extra rows, opens nothing.
                if (type == 0) {
                    //跳到游戏详情
                    Intent reg_mobileIntent = new Intent(TuhaoGameActivity.this, GameInfoDetailActivity.class);
                    // Skips the joined-game rows and the adapter's num extra rows, for example 3
                    // joined games and num 2 map row 7 to tuhaoGames index 2.
                    int index = i - userGames.size() - adapter.num;
                    Game g = tuhaoGames.get(index);
                    reg_mobileIntent.putExtra("gid", g.getGid()).putExtra("name", g.getName());
                    startActivity(reg_mobileIntent);
                } else if (type == 1) {
                    Intent reg_mobileIntent = new Intent(TuhaoGameActivity.this, GameInfoDetailActivity.class);
                    reg_mobileIntent.putExtra("gid", userGames.get(i).getGid()).putExtra("name", userGames.get(i).getName());
                    startActivity(reg_mobileIntent);
                }
            }
        });

        // 加载失败布局事件
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying from the failure layout repeats the first request and shows the loading
                // layout again.
                provider.getUserTuhaoGames();
                dynamicBox.showLoadingLayout();
            }
        });
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if ("getUserTuhaoGames".equals(actionName)) {
            // 土豪游戏和当前正在参与的游戏
            GetUserTuhaoGames gameList = (GetUserTuhaoGames) object;
            // 填充数据 更新界面
            if (gameList != null) {
                // The first response's hasNext decides whether scrolling to the bottom will fetch
                // more.
                hasNext = gameList.getHasNext();
                // 设置 当前正在参加的游戏列表
                if (userGames == null) {
                    userGames = new ArrayList<>();
                } else {
                    userGames.clear();
                }
                userGames.addAll(gameList.getUserGames());
                adapter.addUserGames(gameList.getUserGames());

                // 设置土豪游戏
                if (tuhaoGames == null) {
                    tuhaoGames = new ArrayList<>();
                } else {
                    tuhaoGames.clear();
                }
                tuhaoGames.addAll(gameList.getGames());
                // The adapter is cleared before adding, matching the cleared local list.
                adapter.clearTuhaoGames();
                adapter.addTuhaoGames(gameList.getGames());
                adapter.notifyDataSetChanged();
            }
            // Hides the loading layout even when the response object is null.
            dynamicBox.hideAll();
        } else if ("quitTuhao".equals(actionName)) {
            // 退出游戏  当前列表中移除该游戏
            if (deletePosition >= 0) {
                // The adapter takes the remaining games again, so that it keeps matching userGames
                // and recounts its title and empty rows.
                userGames.remove(deletePosition);
                adapter.addUserGames(userGames);
                adapter.notifyDataSetChanged();
                // Reset so a later quit success without a pending swipe removes no row.
                deletePosition = -1;
            }
            // 如果当前用户信息页面
            // 则通知刷新用户信息页面
            boolean isLoadUserData = GlobalHelper.getInstance().isLoadUserData();
            if (isLoadUserData) {
                EventBus.getDefault().post(new EventModify().setEventAction(5));
            }
        } else if ("getTuhaoGames".equals(actionName)) {
            // Cleared before the null check, so a null result still allows the next scroll to
            // request again.
            isLoading = false;
            // 动态加载的游戏列表
            GameList gameList = (GameList) object;
            if (gameList != null) {
                // page advances only on a non-null result, so a failed or empty response asks for
                // the same page next time.
                page++;
                hasNext = gameList.getHasnext();
                tuhaoGames.addAll(gameList.getGames());
                adapter.addTuhaoGames(gameList.getGames());
                adapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        // Only the quit request opened a progress dialog here, so only its finish closes it.
        if ("quitTuhao".equals(actionName)) {
            dismissProgressDialog();
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if ("getUserTuhaoGames".equals(actionName)) {
            // The exception layout's click handler in initListener retries the request.
            dynamicBox.showExceptionLayout();
        } else if ("quitTuhao".equals(actionName)) {
            // 提交失败
            dismissProgressDialog();
        } else if ("getTuhaoGames".equals(actionName)) {
            // Lets a later scroll to the bottom ask for the same page again.
            isLoading = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        GlobalHelper.getInstance().setIsLoadTuhaoGame(false);
    }

    @Subscribe
    public void onEvent(EventModify event) {
        // Event 8 redraws the sign-in icon. Event 10 resets paging and reloads both lists, whose
        // success clears the old rows.
        switch (event.getEventAciton()) {
            case 8:
                setSignStatus();
                break;
            case 10:
                page = 2;
                provider.getUserTuhaoGames();
                break;
        }

    }

    // 动态加载土豪游戏列表
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires on scroll state changes, not on every scroll frame. With 20 rows, a last visible
        // position of 19 while hasNext is 1 and no page is in flight sends one request for the
        // current page.
        if (view.getLastVisiblePosition() == (view.getCount() - 1) && hasNext == 1 && !isLoading) {
            isLoading = true;
            provider.getGames(4, page);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
