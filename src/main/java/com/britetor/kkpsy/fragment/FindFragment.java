/*
 * Shows a two-page pager with a nearby-users fragment first and a dynamics feed second, and keeps
 * a tab header in step with it. The user switches page by tapping a header text or by swiping.
 * Both paths end in selectNear or selectDynamic, which set the underline, the selected text, the
 * filter icon and the publish button for that page. The filter icon reads the visible underline to
 * decide what to do, so the header state also records which page is active.
 */
package com.britetor.kkpsy.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.BlowActivity;
import com.britetor.kkpsy.activity.ReleaseDynamicActivity;
import com.britetor.kkpsy.activity.UserSearchActivity;
import com.britetor.kkpsy.adapter.FragmentViewPagerAdapter;
import com.liu.mframe.base.LazyFragment;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends LazyFragment {
    private TextView nearText,dynamicText;
    private View dynamicLine,nearLine;
    private ViewPager viewPager;
    private RelativeLayout titleView;
    private ImageView filterImageView;
    private ImageView blowImageView;
    private ImageView publicDynamicImageView;
    private RelativeLayout relativeLayoutFindTitle;

    private FindDynamicFragment dynamicFragment;
    private NearbyFragment nearbyFragment;
    /**
     * Order matters: index 0 must be the nearby page and index 1 the dynamics page, to match the
     * indexes used by selectNear, selectDynamic and onPageSelected.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentViewPagerAdapter fragmentAdapter;

    @Override
    public void initViewFromXML() {
        // Sets the root and title backgrounds to full opacity (255 of 255). onResume repeats this
        // for the title bar, and onPageSelected repeats it for the tab strip.
        getView().getBackground().setAlpha(255);
        relativeLayoutFindTitle = (RelativeLayout) getView().findViewById(R.id.relativie_layout_find_title);
        relativeLayoutFindTitle.getBackground().setAlpha(255);
        blowImageView = (ImageView) getView().findViewById(R.id.img_frg_find_blow);
        filterImageView = (ImageView) getView().findViewById(R.id.img_frg_find_filter);
        nearText = (TextView) getView().findViewById(R.id.text_frg_find_near);
        nearLine = getView().findViewById(R.id.line_frg_find_near);
        titleView = (RelativeLayout) getView().findViewById(R.id.tabs);
        dynamicText = (TextView) getView().findViewById(R.id.text_frg_find_dynamic);
        dynamicLine = getView().findViewById(R.id.line_frg_find_dynamic);
        viewPager = (ViewPager) getView().findViewById(R.id.viewpager_frg_find);
        publicDynamicImageView = (ImageView) getView().findViewById(R.id.img_frg_find_public_dynamic);
    }

    @Override
    public void initData() {
        setContent(R.layout.fragment_find);
    }

    @Override
    public void loadDataAndFillView() {
        nearbyFragment=new NearbyFragment();
        dynamicFragment = new FindDynamicFragment();
        fragments.add(nearbyFragment);
        fragments.add(dynamicFragment);
        // Uses the child fragment manager, so the two pages are nested in this fragment and not in
        // the hosting activity.
        fragmentAdapter = new FragmentViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);
        // Starts on the nearby page and sets the header to match.
        selectNear();
    }

    @Override
    public void initListener() {
        publicDynamicImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ReleaseDynamicActivity.class));
            }
        });

        blowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), BlowActivity.class));
            }
        });
        nearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the update when the nearby page is already shown.
                if (viewPager.getCurrentItem()!=0){
                    selectNear();
                }
            }
        });

        dynamicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager.getCurrentItem()!=1){
                    selectDynamic();
                }
            }
        });

        filterImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is View.VISIBLE, so a visible nearby underline means the nearby page is active
                // and the filter opens that page's dialog. On the dynamics page the same icon
                // opens user search instead.
                if (0==nearLine.getVisibility()) {
                    // nearbyFragment stays null until loadDataAndFillView has run.
                    if(nearbyFragment != null){
                        nearbyFragment.showFilterDialog();
                    }
                }else{
                    startActivity(new Intent(getActivity(), UserSearchActivity.class));
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the header in step after a swipe. The adapter holds only two pages, so
                // only positions 0 and 1 occur.
                if (i==0) {
                    FindFragment.this.selectNear();
                }else if (i==1) {
                    FindFragment.this.selectDynamic();
                }
                titleView.getBackground().setAlpha(255);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Setting the pager to item 0 here covers the tap path. When this is called from
     * onPageSelected, the pager is already on item 0.
     */
    public void selectNear(){
        filterImageView.setImageResource(R.drawable.selector_find_filter);
        dynamicLine.setVisibility(View.GONE);
        nearLine.setVisibility(View.VISIBLE);
        dynamicText.setSelected(false);
        nearText.setSelected(true);
        // The publish button is offered only on the dynamics page.
        publicDynamicImageView.setVisibility(View.GONE);
        viewPager.setCurrentItem(0);
    }

    public void selectDynamic(){
        filterImageView.setImageResource(R.drawable.selector_search_filter);
        dynamicLine.setVisibility(View.VISIBLE);
        nearLine.setVisibility(View.GONE);
        dynamicText.setSelected(true);
        nearText.setSelected(false);
        publicDynamicImageView.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title view stays null until initViewFromXML has run, so an early resume skips the
        // alpha reset.
        if (relativeLayoutFindTitle != null)
        relativeLayoutFindTitle.getBackground().setAlpha(255);
    }
}
