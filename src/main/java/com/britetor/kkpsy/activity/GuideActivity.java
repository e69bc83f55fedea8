/*
 * Builds a tabbed pager with one GuideFragment page per category that ApiProvider.getArtiCategory
 * returns for the gid in the starting Intent. The pager adapter is handed the still-empty
 * fragments list before the request is sent. The success handler fills that list, binds the tab
 * strip to the pager and refreshes both. An empty category list gives a single "全部" page with acid
 * "0", and the tab strip is hidden. A DynamicBox over the root layout shows loading until the
 * reply, and tapping it after an error sends the request again.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.GuidePagerAdapter;
import com.britetor.kkpsy.fragment.GuideFragment;
import com.britetor.kkpsy.model.Category;
import com.britetor.kkpsy.model.TabFragment;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.PagerSlidingTabStrip;
import com.liu.mframe.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    private ImageView img_search;
    private ImageView img_back;
    private PagerSlidingTabStrip tabs;
    private GuidePagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Read from the starting Intent. It is passed to the category request, to every page's
     * arguments and to the search screen.
     */
    private String gid;
    /**
     * Pages and tab titles in the order the categories arrived. The same list instance is given to
     * GuidePagerAdapter.
     */
    private List<TabFragment> fragments=new ArrayList<>();
    private ApiProvider provider;
    private DynamicBox dynamicBox;
    private RelativeLayout rootview;
    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        setTitelBar(R.layout.titlebar_guide);
        setContent(R.layout.activity_guide);
        img_search=(ImageView)getTitleBar().findViewById(R.id.img_titlebar_guide_search);
        img_back=(ImageView)getTitleBar().findViewById(R.id.img_titlebar_guide_back);
        viewPager=(ViewPager)getContentView().findViewById(R.id.viewpager_act_guide);
        tabs=(PagerSlidingTabStrip)getContentView().findViewById(R.id.tabs_act_guide);
        rootview=(RelativeLayout)getContentView().findViewById(R.id.lin_act_guide_rootview);
        dynamicBox=new DynamicBox(this,rootview);
    }

    @Override
    public void initData() {
        gid=getIntent().getStringExtra("gid");
        provider=new ApiProvider(this,this);
    }

    @Override
    public void loadDataAndFillView() {
        // The adapter starts with no pages. handleActionSuccess adds them later and calls
        // notifyDataSetChanged.
        adapter=new GuidePagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(adapter);
        provider.getArtiCategory(gid);
        dynamicBox.showLoadingLayout();
    }

    @Override
    public void initListener() {
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens ArticleSearchActivity scoped to the same gid.
                Intent intent=new Intent(getContext(),ArticleSearchActivity.class);
                intent.putExtra("gid",gid);
                startActivity(intent);
            }
        });
        img_back.setOnClickListener(backClick);
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provider.getArtiCategory(gid);
                dynamicBox.showLoadingLayout();
            }
        });
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("getArtiCategory")){
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getArtiCategory")){
            // For this action the payload is expected to be a List<Category>. The cast is
            // unchecked, so a wrong element type would only fail when an element is read.
            List<Category> categories=(List<Category>)object;
            if (categories!=null)
            {
                if(!categories.isEmpty())
                {
                    // Each category becomes one page whose arguments carry its acid and the
                    // screen's gid, with the category name as the tab title.
                    for (int i=0;i<categories.size();i++)
                    {
                        TabFragment tabFragment=new TabFragment();
                        Fragment fragment=new GuideFragment();
                        Bundle bundle=new Bundle();
                        bundle.putString("acid",categories.get(i).getAcid());
                        bundle.putString("gid",gid);
                        fragment.setArguments(bundle);
                        tabFragment.setFragment(fragment);
                        tabFragment.setTitle(categories.get(i).getName());
                        fragments.add(tabFragment);
                    }
                }else
                {
                    // With no categories, one fallback page is built, using acid "0" and the same
                    // gid.
                    TabFragment tabFragment=new TabFragment();
                    Fragment fragment=new GuideFragment();
                    Bundle bundle=new Bundle();
                    bundle.putString("acid","0");
                    bundle.putString("gid",gid);
                    fragment.setArguments(bundle);
                    tabFragment.setFragment(fragment);
                    tabFragment.setTitle("全部");
                    fragments.add(tabFragment);
                    tabs.setVisibility(View.GONE);
                }
                // The strip is bound only after the pages exist. Then the strip and the adapter
                // are both refreshed so the tabs and pages match the list.
                tabs.setViewPager(viewPager);
                tabs.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                dynamicBox.hideAll();
            }
        }
    }
}
