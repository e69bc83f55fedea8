/*
 * An activity with a top tab bar (game, article) and a second-level bar under game (follow, local)
 * that pick one of three pages in a pager whose paging is switched off. A tap on a radio button
 * sets the pager item (follow 0, local 1, article 2), and onPageSelected checks the matching
 * buttons again from the new index, so the tab bars and the pager stay in step. One DynamicBox
 * overlay covers the content for all pages. Callers pass a page index to showDynamic,
 * showException and dissMissDynamic, and a call is ignored unless that page is the one in view.
 */
package com.britetor.kkpsy.activity;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.AttentionPagerAdapter;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.NoScrollViewPager;
import com.liu.mframe.base.BaseActivity;

public class AttentionActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {


    /**
     * Built in initData with this activity as its argument; its pages are reached only through the
     * indices 0, 1 and 2 used in onClick.
     */
    private AttentionPagerAdapter attentionPagerAdapter;
    /**
     * A single loading and exception overlay shared by every page, so the current-item checks
     * below decide which page may change it.
     */
    private DynamicBox dynamicBox;

    @Override
    public void initViewFromXML() {
        // The content and title bar must be set before the lookups below, which read title-bar
        // views from getTitleBar() and the second-level bar and pager from getContentView().
        setContent(R.layout.activty_attention);
        setTitelBar(R.layout.titlebar_attention);

        imageViewAttentionBack = (ImageView) getTitleBar().findViewById(R.id.image_view_attention_back);
        radioGroupGameNav = (RadioGroup) getTitleBar().findViewById(R.id.radio_group_game_nav);
        radioButtonAttentionGame = (RadioButton) getTitleBar().findViewById(R.id.radio_button_attention_game);
        radioButtonAttentionArticle = (RadioButton) getTitleBar().findViewById(R.id.radio_button_attention_article);
        radioButtonAttentionGameFollow = (RadioButton) getContentView().findViewById(R.id.radio_button_attention_game_follow);
        radioGroupAttentionGameSecNav = (RadioGroup) getContentView().findViewById(R.id.radio_group_attention_game_sec_nav);
        radioButtonAttentionGameLocal = (RadioButton) getContentView().findViewById(R.id.radio_button_attention_game_local);
        viewPagerAttentionBody = (NoScrollViewPager) getContentView().findViewById(R.id.view_pager_attention_body);
    }

    @Override
    public void initData() {
        // An alpha of 255 makes the title bar background fully opaque.
        getTitleBar().getBackground().setAlpha(255);
        attentionPagerAdapter = new AttentionPagerAdapter(this);
        viewPagerAttentionBody.setAdapter(attentionPagerAdapter);
        // These checked states match page 0, the pager's starting item.
        radioButtonAttentionGame.setChecked(true);
        // With setPagingEnabled(false), page changes in this class come from the setCurrentItem
        // calls in onClick.
        viewPagerAttentionBody.setPagingEnabled(false);
        radioButtonAttentionGameFollow.setChecked(true);
        // Created after setContent so that getContentView() returns the view the overlay covers.
        dynamicBox = new DynamicBox(this, getContentView());
    }

    @Override
    public void loadDataAndFillView() {


    }

    @Override
    public void initListener() {
        // The back image and the four radio buttons all share onClick; no check-change listener is
        // set on either radio group.
        imageViewAttentionBack.setOnClickListener(this);
        viewPagerAttentionBody.addOnPageChangeListener(this);
        radioButtonAttentionGame.setOnClickListener(this);
        radioButtonAttentionArticle.setOnClickListener(this);
        radioButtonAttentionGameFollow.setOnClickListener(this);
        radioButtonAttentionGameLocal.setOnClickListener(this);
    }

    @Override
    public void handleActionSuccess(String Action, Object result) {
        super.handleActionSuccess(Action, result);


    }

    @Override
    public void handleActionError(String Action, Object result) {
        super.handleActionError(Action, result);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_attention_back:
                finish();
                break;
            case R.id.radio_button_attention_game_follow:
                radioButtonAttentionGame.setChecked(true);
                radioButtonAttentionGameFollow.setChecked(true);
                viewPagerAttentionBody.setCurrentItem(0);
                break;
            case R.id.radio_button_attention_game_local:/*本地*/
                radioButtonAttentionGameLocal.setChecked(true);
                viewPagerAttentionBody.setCurrentItem(1);
                break;
            case R.id.radio_button_attention_game:
                // The second-level bar is shown only under the game tab; the article case hides
                // it.
                radioGroupAttentionGameSecNav.setVisibility(View.VISIBLE);
                radioButtonAttentionGame.setChecked(true);
                // Resets to follow, so returning from article always opens page 0 and not the last
                // game sub-tab.
                radioGroupAttentionGameSecNav.check(R.id.radio_button_attention_game_follow);
                viewPagerAttentionBody.setCurrentItem(0);
                break;
            case R.id.radio_button_attention_article:
                radioGroupAttentionGameSecNav.setVisibility(View.GONE);
                radioButtonAttentionArticle.setChecked(true);
                viewPagerAttentionBody.setCurrentItem(2);
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * ViewPager calls this when setCurrentItem changes the item, so the states set in onClick are
     * applied again here from the index alone.
     */
    @Override
    public void onPageSelected(int position) {
        Log.e("超", "-------onPageSelected-------");
        switch (position) {
            case 0:
                radioGroupGameNav.check(R.id.radio_button_attention_game);
                radioGroupAttentionGameSecNav.check(R.id.radio_button_attention_game_follow); //0-已关注 ,1-本地,
                break;
            case 1:
                radioGroupGameNav.check(R.id.radio_button_attention_game);
                radioGroupAttentionGameSecNav.check(R.id.radio_button_attention_game_local); //0-已关注 ,1-本地,
                break;
            case 2:
                radioGroupGameNav.check(R.id.radio_button_attention_article);
                radioGroupAttentionGameSecNav.check(0);
                break;
        }
    }

    /**
     * Any scroll-state change hides the overlay, so a loading or exception view left by one page
     * does not stay over the next page.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

        Log.e("超", "-------onPageScrollStateChanged-------");
        dynamicBox.hideAll();

    }

    /**
     * page is the caller's pager index. For example, a call with page 1 while page 0 is in view
     * does nothing.
     */
    public void showDynamic(int page) {
        if (viewPagerAttentionBody.getCurrentItem() == page) {
            dynamicBox.showLoadingLayout();
        }
    }

    public void showException(int page) {
        if (viewPagerAttentionBody.getCurrentItem() == page) {
            dynamicBox.showExceptionLayout();
        }
    }

    public void dissMissDynamic(int page) {
        if (viewPagerAttentionBody.getCurrentItem() == page) {
            dynamicBox.hideAll();
        }

    }

    /**
     * These views are assigned in initViewFromXML and are null until it runs; initData and
     * initListener dereference them.
     */
    ImageView imageViewAttentionBack;
    RadioGroup radioGroupGameNav;
    RadioButton radioButtonAttentionGame;
    RadioButton radioButtonAttentionArticle;
    RadioButton radioButtonAttentionGameFollow;
    RadioGroup radioGroupAttentionGameSecNav;
    RadioButton radioButtonAttentionGameLocal;
    NoScrollViewPager viewPagerAttentionBody;
}
