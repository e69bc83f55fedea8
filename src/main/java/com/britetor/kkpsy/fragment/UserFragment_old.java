/*
 * Declares a deprecated fragment whose LazyFragment overrides and helper methods all have empty
 * bodies. It therefore sets no layout, finds no views, sends no requests and registers no
 * listeners. The fields hold view references, two providers, a UserHome, a Game adapter with its
 * list and three date formats. No shown code assigns or reads them apart from the initializers of
 * mygames and the three formats.
 */
package com.britetor.kkpsy.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.Medal;
import com.britetor.kkpsy.model.UserHome;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.provider.DBProvider;
import com.britetor.kkpsy.view.CircleImageView;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.HorizontalListView;
import com.britetor.kkpsy.view.MyScollview;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.base.LazyFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class UserFragment_old extends LazyFragment {
    private RelativeLayout rel_userinfo, rel_coin, rel_bean, rel_boxparent, rel_collect, rel_publis, rel_download,rel_gzdyx,rel_tuhao,rel_title;
    private ApiProvider provider;
    private CircleImageView img_usericon;
    private ImageView img_grade,img_blurback,img_setting,img_sign;
    private TextView tv_name,tv_coincnt,tv_beancnt,tv_coinnum, tv_publishcnt,tv_collectcnt,tv_date,tv_downcount,tv_progress,tv_login,tv_tuhao;
    private LayoutInflater inflater;
    private DynamicBox box;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout lin_medal,lin_contain_xz,lin_contain_gzdyx,lin_contain_fbdwz,lin_contain_scdwz,lin_tuhao,lin_collect,lin_publis;
    private HorizontalListView horizontalListView;
    private DBProvider dbProvider ;
    private UserHome mUserHome;
    private BaseAdapter<Game> mygameAdapter;
    private List<Game> mygames = new ArrayList<>();
    private String mUid;
    /**
     * simpleDateFormat and dateFormat both use the year-month-day pattern, while showFormat gives
     * a two-digit month and day joined by a dot.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat showFormat = new SimpleDateFormat("MM.dd");
    private MyScollview scrollView;
    private boolean falg;
    private ProgressBar progressBar;
    private int w;
    @Override
    public void initViewFromXML() {
    }

    @Override
    public void initData() {
    }

    private void getUserInfo() {
    }
    @Override
    public void loadDataAndFillView() {
    }
    @Override
    public void initListener() {
    }

    /**
     * Accepts a medal list and does nothing with it.
     */
    public void fillMedal(List<Medal> medals) {
    }

    private void fillUserinfo() {
    }

}
