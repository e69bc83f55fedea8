/*
 * Two-tab screen for the user's games: games they follow and games installed locally. The tabs sit
 * in a pager with swiping turned off, so only the tab headers and selectFollow/selectLocal change
 * pages. One getUserGames request fills both lists, which are exposed through getters. Each
 * change, including followGame and unFollowGame moving a game between the lists, is announced by
 * posting EventModify action 3 on EventBus. A failed load shows the DynamicBox error layout, and
 * tapping it retries the request.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.FragmentViewPagerAdapter;
import com.britetor.kkpsy.fragment.MyFollowGameFragemt;
import com.britetor.kkpsy.fragment.MyLocalGameFragment;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.GetUserGame;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.NoScrollViewPager;
import com.liu.mframe.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 当前的游戏页面
 */
@Deprecated
public class MyGameActivity extends BaseActivity{

    private NoScrollViewPager viewPager;   //  选项卡里面的viewpager
    private FragmentViewPagerAdapter fragmentAdapter;      //  Viewpager 对应的adapter适配器
    private List<Fragment> fragments = new ArrayList<>();    //  Viewpager 的页面集合
    private ApiProvider apiProvider;   //  网络调用模块

    private RelativeLayout followLayout;
    private RelativeLayout localLayout;

    private ImageView img_back;
    private ImageView img_search;

    private TextView followText;
    private TextView localText;

    private View followLine;
    private View localLine;

    private List<Game> userGames=new ArrayList<>();    //  我关注的游戏集合
    private List<Game> localGames=new ArrayList<>();   //  本地已安装该app的游戏集合

    private DynamicBox dynamicBox;

    private RelativeLayout rootview;

    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_mygame);

        setTitelBar(R.layout.titlebar_mygame);

        followLayout= (RelativeLayout) findViewById(R.id.rellayout_act_mygame_follow);
        localLayout= (RelativeLayout) findViewById(R.id.rellayout_act_mygame_local);

        followText= (TextView) findViewById(R.id.text_act_mygame_follow);
        localText= (TextView) findViewById(R.id.text_act_mygame_local);

        followLine =  findViewById(R.id.line_act_mygame_follow);
        localLine =  findViewById(R.id.line_act_mygame_local);

        viewPager= (NoScrollViewPager) findViewById(R.id.viewpager_act_mygame);

        img_back= (ImageView) findViewById(R.id.img_titlebar_back);     //        返回按钮
        img_search= (ImageView) findViewById(R.id.img_titlebar_mygame_search);      //        搜索框

        rootview= (RelativeLayout) findViewById(R.id.rel_act_mygame_rootview);

        // DynamicBox overlays the loading and error states on the root layout.
        dynamicBox=new DynamicBox(this, rootview);
    }

    @Override
    public void initData() {
        // Passes this activity as the callback, so results come back through handleActionSuccess
        // and handleActionError.
        apiProvider=new ApiProvider(this,this);   //   初始化网络模块
    }

    @Override
    public void loadDataAndFillView() {

        viewPager.setPagingEnabled(false);             // 阻止viewpager滑动,只能点击切换

        fragments.add(new MyFollowGameFragemt());
        fragments.add(new MyLocalGameFragment());
        fragmentAdapter=new FragmentViewPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(fragmentAdapter);           //  添加适配器

        // Selects the first tab and its underline before any data arrives.
        selectFollow();

        apiProvider.getUserGames();      //  获取用户关注游戏及本机安装游戏

        // The loading layout stays until handleActionSuccess hides it or an error replaces it.
        dynamicBox.showLoadingLayout();
    }

    @Override
    public void initListener() {

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //跳转至游戏搜索界面
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyGameActivity.this, GameSearchActivity.class);
                startActivity(intent);
            }
        });

        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard skips re-selecting the tab that is already shown.
                if(viewPager.getCurrentItem()!=0) {
                    selectFollow();
                }
            }
        });

        localLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(viewPager.getCurrentItem()!=1){
                    selectLocal();
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the underline in step with the page whenever the page changes.
                if(position==0)selectFollow();
                else if(position==1)selectLocal();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Retry after a failed load; the lists are only appended to on success, so they
                // are still empty here.
                apiProvider.getUserGames();

                dynamicBox.showLoadingLayout();

            }
        });

    }

    public List<Game> getUserGames() {
        return userGames;
    }

    public List<Game> getLocalGames() {
        return localGames;
    }

    /**
     * Moves the game with this gid from the local list to the followed list. If several share the
     * gid, the last one found is moved; an unknown gid changes nothing and posts no event.
     */
    public void followGame(String gid){
        Game game=null;
        for (Game  gameDetail: localGames) {
            if(gameDetail.getGid().equals(gid))
                game=gameDetail;
        }

        if(game!=null){
            localGames.remove(game);
            userGames.add(game);
            EventBus.getDefault().post(new EventModify().setEventAction(3));
        }
    }

    /**
     * Reverse of followGame: moves the matching game from the followed list back to the local
     * list.
     */
    public void unFollowGame(String gid){
        Game game=null;
        for (Game  gameDetail: userGames) {
            if(gameDetail.getGid().equals(gid))
                game=gameDetail;
        }

        if(game!=null){
            userGames.remove(game);
            localGames.add(game);
            EventBus.getDefault().post(new EventModify().setEventAction(3));
        }
    }

    /**
     * Shows the followed tab's underline and moves the pager to page 0.
     */
    public void selectFollow(){
        followLine.setVisibility(View.VISIBLE);
        localLine.setVisibility(View.GONE);
        viewPager.setCurrentItem(0);
    }

    public void selectLocal(){
        followLine.setVisibility(View.GONE);
        localLine.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(1);
    }

    @Override
    public void handleActionSuccess(String actionName, Object object){
        super.handleActionSuccess(actionName,object);

        if(actionName.equals("getUserGames")){

            GetUserGame userGame= (GetUserGame) object;

            // Appends rather than replaces, so both lists grow with each successful load.
            userGames.addAll(userGame.getUsergame());

            localGames.addAll(userGame.getLocalgame());

            dynamicBox.hideAll();

            // Posts the same EventModify action 3 that followGame and unFollowGame send, once the
            // lists are filled.
            EventBus.getDefault().post(new EventModify().setEventAction(3));

        }

    }

    @Override
    public void handleActionError(String actionName, Object object){

        super.handleActionError(actionName,object);

        if(actionName.equals("getUserGames")){
            dynamicBox.showExceptionLayout();      //  进入的时候获取游戏失败，提供点击更新重新获取游戏
        }

    }

}
