/*
 * Shows a paged list of nearby users fetched through ApiProvider, using the device location and a
 * sex and playmate filter. During view setup, the cached unfiltered first page is read from a file
 * in the cache directory and shown at once. loadDataAndFillView, pull-to-refresh and filter
 * changes all reset page to 1 and request again, while the list's load-more callback requests the
 * current page. Responses arrive in handleActionSuccess, which hands users to the adapter,
 * advances page when the server reports more and rewrites the cache for unfiltered first pages.
 * The fields sex, playmate, lat, lon and page are request state shared by all these paths.
 */
package com.britetor.kkpsy.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.NearByAdapter;
import com.britetor.kkpsy.model.NearByUser;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.provider.LocationProvider;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.LazyFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class NearbyFragment extends LazyFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
	
	private LoadMoreListView loadMoreListViewNearbyUser;
	private SwipeRefreshLayout swipeRefreshLayout;
	private Activity activity;
	private AlertDialog dialog;
	private NearByAdapter adapter;
	private ApiProvider apiProvider;
	/**
	 * Next page to request. It starts at 1 and only moves forward after a successful response with
	 * hasnext equal to 1.
	 */
	private int page = 1;
	/**
	 * Both coordinates stay 0.0 until loadDataAndFillView copies them from a non-null mLocation.
	 */
	private double lat;
	private double lon;
	/**
	 * 0 means all, 1 male and 2 female, as mapped in getFilterData.
	 */
	private int sex;
	/**
	 * 1 when only users playing the same game are wanted, otherwise 0.
	 */
	private int playmate;
	private Location mLocation;
	/**
	 * Holds the cached unfiltered first page; set in initData.
	 */
	private File nearbyFile;
	
	@Override
	public void initViewFromXML() {
		swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
		loadMoreListViewNearbyUser = (LoadMoreListView) getView().findViewById(R.id.load_more_list_view_nearby_user);
		adapter = new NearByAdapter(getActivity());
		loadMoreListViewNearbyUser.setAdapter(adapter);
		// Load-more sends the current filter and page, and page already points one past the last
		// loaded page when the server said there was more.
		loadMoreListViewNearbyUser.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				apiProvider.getNearByUser(sex, playmate, lat, lon, page);
			}
		});
		apiProvider = new ApiProvider(getActivity(),this);
		activity = getActivity();
		// Show the cached first page until the server responds
		ObjectInputStream ois = null;
		try {
			 // This reads nearbyFile, so initData must have set it first. On a first run the file
			 // is absent, and the resulting IOException is only printed, leaving the list empty.
			 ois = new ObjectInputStream(new FileInputStream(nearbyFile));
			 NearByUser nearbyUser = (NearByUser) ois.readObject();
			 if(nearbyUser != null){
				 adapter.addUsers(nearbyUser.getUsers(),page);
			 }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}finally{
			if(ois != null){
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void initData() {
		// May be null when no fix is known yet; loadDataAndFillView then keeps the previous lat
		// and lon.
		mLocation = LocationProvider.getInstance(getActivity()).addLocationLisetener();
		setContent(R.layout.fragment_nearby_user);
		File dir = getActivity().getCacheDir();
		nearbyFile = new File(dir,"nearby.model");
	}

	@Override
	public void loadDataAndFillView() {
		// Turns the refresh spinner on 100 ms later through the view's message queue; the response
		// handlers turn it off.
		swipeRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		}, 100);
		if(mLocation != null){
			lon = mLocation.getLongitude();
			lat = mLocation.getLatitude();
		}
		page = 1;
		apiProvider.getNearByUser(sex,playmate,lat,lon,page);
	}

	@Override
	public void initListener() {
		swipeRefreshLayout.setOnRefreshListener(this);
	}
	
	@Override
	public void onClick(View view) {

	}

	public void showFilterDialog() {
		dialog = new AlertDialog.Builder(activity).create();
		final View dialogView = View.inflate(activity, R.layout.dialog_find_filter, null);
		RadioGroup rgFindFilterSex = (RadioGroup) dialogView.findViewById(R.id.rg_find_filter_sex);
		CheckBox cbFindFilterPalySameGame = (CheckBox) dialogView.findViewById(R.id.cb_find_filter_play_same_game);
		// Preselects the current filter. Any sex other than 0 or 1 shows as female, and the
		// checkbox is only changed when playmate is 1.
		if(sex == 0)
			rgFindFilterSex.check(R.id.rb_find_filter_sex_all);
		else if(sex == 1){
			rgFindFilterSex.check(R.id.rb_find_filter_sex_male);
		}else{
			rgFindFilterSex.check(R.id.rb_find_filter_sex_female);
		}
		if(playmate == 1){
			cbFindFilterPalySameGame.setChecked(true);
		}
		dialogView.findViewById(R.id.tv_find_filter_ensure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioGroup rgFindFilterSex = (RadioGroup) dialogView.findViewById(R.id.rg_find_filter_sex);
				CheckBox cbFindFilterPalySameGame = (CheckBox) dialogView.findViewById(R.id.cb_find_filter_play_same_game);
				getFilterData(rgFindFilterSex.getCheckedRadioButtonId(), cbFindFilterPalySameGame.isChecked());
				dialog.dismiss();
			}
		});

		dialogView.findViewById(R.id.tv_find_filter_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		dialog.setView(dialogView);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog is four fifths of the screen width; for example, 1080 px gives 864 px.
		lp.width = activity.getWindowManager().getDefaultDisplay().getWidth() * 4 / 5;
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.dialogAmincenter);
		dialog.show();
	}

	private void getFilterData(int checkedRadioButtonId, boolean checked) {
		// An id matching no case, such as -1 when nothing is checked, leaves sex unchanged.
		switch (checkedRadioButtonId) {
			case R.id.rb_find_filter_sex_all:
				sex = 0;
				break;
			case R.id.rb_find_filter_sex_male:
				sex = 1;
				break;
			case R.id.rb_find_filter_sex_female:
				sex = 2;
				break;
		}
		if(checked){
			playmate = 1;
		}else{
			playmate = 0;
		}
		// A filter change restarts from the first page with the new criteria.
		page = 1;
		apiProvider.getNearByUser(sex,playmate,lat,lon,page);
	}
	
	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if("nearbyuser".equals(actionName)){
			swipeRefreshLayout.setRefreshing(false);
			loadMoreListViewNearbyUser.completeLoadMore();
			NearByUser nearbyuser = (NearByUser) object;
			// An empty result only ends paging on later pages. An empty first page still takes the
			// else branch, so it is cached and passed to the adapter.
			if((nearbyuser.getUsers() == null || nearbyuser.getUsers().size() == 0) && page != 1){
				loadMoreListViewNearbyUser.noMore();
			}else{
				// Cache the unfiltered first page
				if(sex == 0 && playmate == 0 && page == 1){
					try {
						// Overwrites the previous cache with the whole response object, which
						// initViewFromXML reads back later.
						ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(nearbyFile));
						oos.writeObject(nearbyuser);
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				adapter.addUsers(nearbyuser.getUsers(),page);
				// Example: page 1 answered with hasnext 1 makes page 2, so the next load-more asks
				// for page 2. With hasnext 0, page stays as it is.
				if(nearbyuser.getHasnext() == 1){
					page++;
				}
			}
		}
	}

	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		// Only the spinner and the footer are reset; page is untouched, so a retry asks for the
		// same page.
		if("nearbyuser".equals(actionName)){
			swipeRefreshLayout.setRefreshing(false);
			loadMoreListViewNearbyUser.completeLoadMore();
		}
	}

	@Override
	public void onRefresh() {
		loadDataAndFillView();
	}
}
