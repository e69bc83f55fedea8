/*
 * Shows a forum's member list and lets a qualifying user change a member's role or remove them.
 * initData builds the views and reads the forum id from the intent, and loadDataAndFillView asks
 * ApiProvider for the members. Results come back by action name to handleActionSuccess or
 * handleActionError, which refill the adapter or show the error layout. Each change in the header
 * search box sends a search request, and clearing the box reloads the full list. The manager popup
 * sends role or delete requests for one member, and the success or failure of any of them leads to
 * a fresh member load.
 */
package com.britetor.kkpsy.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.HiMemberAdapter;
import com.britetor.kkpsy.model.ForumMember;
import com.britetor.kkpsy.model.ForumMemberList;
import com.britetor.kkpsy.model.SearchForumMember;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.PreferenceHelper;

import java.util.ArrayList;

/**
 * @Description: 嗨成员
 */
public class HiMemeberActivity extends BaseActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

	private ListView listViewHiMember;
	private HiMemberAdapter hiMemberAdapter;
	private DynamicBox dynamicBox;
	private ForumMemberList forumMemberList;
	private ApiProvider apiProvider;
	private TextView memberCount;
	private ImageView imageViewHiMemberBack;
	/**
	 * Forum id as text, built from the int "forumid" extra; when the extra is absent it becomes
	 * "-1" and is still sent with every request.
	 */
	private String fid;
	/**
	 * Set by showPopupWindow, which builds a new popup on every call; closePopupWindow and
	 * onBackPressed only act while it is showing.
	 */
	private PopupWindow popupWindow;

	@Override
	public void initViewFromXML() {
		setTitelBar(R.layout.titlebar_hi_member);
		setContent(R.layout.activity_hi_member_body);
	}

	/**
	 * Both views live in the list header, not the content view, so they are looked up on the
	 * inflated header in initData.
	 */
	EditText editTextHiMemberSearch;
	TextView textViewMemberTitle;

	@Override
	public void initData() {
		// The header is inflated with no parent so that it can be attached to the list as a header
		// view.
		View header = View.inflate(this, R.layout.header_hi_member_member, null);
		memberCount = (TextView) getTitleBar().findViewById(R.id.text_view_hi_member_count);
		imageViewHiMemberBack = (ImageView) getTitleBar().findViewById(R.id.image_view_hi_member_back);
		listViewHiMember = (ListView) getContentView().findViewById(R.id.list_view_hi_member);
		editTextHiMemberSearch = (EditText) header.findViewById(R.id.edit_text_hi_member_search);
		textViewMemberTitle = (TextView) header.findViewById(R.id.text_view_member_title);
		hiMemberAdapter = new HiMemberAdapter(this);
		// The header is added before setAdapter; on older Android versions a header view must be
		// added before the adapter is set.
		listViewHiMember.addHeaderView(header);
		listViewHiMember.setAdapter(hiMemberAdapter);
		dynamicBox = new DynamicBox(this, getContentView());
		apiProvider = new ApiProvider(this, this);
		setStatuBar(R.color.color_statu_bar);

		// The int extra is turned into text; a missing extra yields "-1".
		fid = getIntent().getIntExtra("forumid", -1) + "";
	}

	@Override
	public void loadDataAndFillView() {
		// The loading layout stays until a success calls hideAll or an error shows the exception
		// layout.
		dynamicBox.showLoadingLayout();
		apiProvider.getForumMembers(fid);
	}

	@Override
	public void initListener() {
		imageViewHiMemberBack.setOnClickListener(this);
		editTextHiMemberSearch.addTextChangedListener(this);
		editTextHiMemberSearch.setOnEditorActionListener(this);
	}

	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		// A failed role change or kick does not show the error screen; the list is reloaded
		// instead so it shows the server's current state. Any other failed action shows the
		// exception layout, and tapping it retries the full load.
		if ("memberupdate".equals(actionName) || "memberdelete".equals(actionName)) {
			loadDataAndFillView();
		} else {
			dynamicBox.showExceptionLayout();
			dynamicBox.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadDataAndFillView();
				}
			});
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		// hideAll runs for every successful action, including searches and role changes, not only
		// the member load.
		dynamicBox.hideAll();
		if (actionName.equals("getForumMembers")) {
			forumMemberList = (ForumMemberList) object;
			// The title and the members' setting icons are shown only when mydata is present with
			// the king's type 3 and the first king's uid equals the stored "UID". In that case the
			// king list must hold at least one entry.
			if (forumMemberList.getMydata() != null && forumMemberList.getMydata().getType() == 3)
				if (forumMemberList.getKing().get(0).getUser().getUid().equals(PreferenceHelper.getString("UID", ""))) {
					textViewMemberTitle.setVisibility(View.VISIBLE);
					hiMemberAdapter.setShowManager(true);
				}
			// Groups go to the adapter in this order: king, subking, master, member, replacing the
			// rows of an earlier load or search.
			hiMemberAdapter.reloadDate(new ArrayList<ForumMember>());
			hiMemberAdapter.addKing(forumMemberList.getKing());
			hiMemberAdapter.addSubking(forumMemberList.getSubking());
			hiMemberAdapter.addMaster(forumMemberList.getMaster());
			hiMemberAdapter.addMember(forumMemberList.getMember());
			hiMemberAdapter.notifyDataSetChanged();
			// The count text uses the adapter's getCount after all four groups are added. A search
			// result does not update it, so it keeps the number from the last full load.
			memberCount.setText("(" + hiMemberAdapter.getCount() + ")");
		} else if (actionName.equals("memberupdate")) {
			// After a role change succeeds, the members are fetched again without showing the
			// loading layout.
			apiProvider.getForumMembers(fid);
		} else if (actionName.equals("memberdelete")) {
			apiProvider.getForumMembers(fid);
		} else if ("searchForumUser".equals(actionName)) {
			// Search results replace the adapter rows through reloadDate. Focus goes back to the
			// search box so typing can continue.
			editTextHiMemberSearch.requestFocus();
			SearchForumMember data = (SearchForumMember) object;
			hiMemberAdapter.reloadDate(data.getMemberdata());
		}
	}

	/**
	 * Wires five actions for one member: three role changes that call setForumMember with 1, 2 or
	 * 0, and two removals that call setForumMemberDelete with 0 or 1. The role option that matches
	 * the member's current type is hidden. None of the action handlers dismisses the popup.
	 */
	public void showPopupWindow(final ForumMember forumMember) {
		popupWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Lets a touch outside the popup's own window reach the popup, so it can close on an
		// outside tap.
		popupWindow.setOutsideTouchable(true);

		int type = forumMember.getType();
		View popwindow = View.inflate(this, R.layout.popwindow_hi_member_manager, null);
		View textViewMemberManagerGod = popwindow.findViewById(R.id.text_view_member_manager_god);
		textViewMemberManagerGod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apiProvider.setForumMember(forumMember.getFmid(), 1);
			}
		});
		View textViewMemberManagerCircle = popwindow.findViewById(R.id.text_view_member_manager_circle);
		textViewMemberManagerCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apiProvider.setForumMember(forumMember.getFmid(), 2);
			}
		});
		View textViewMemberManagerNormal = popwindow.findViewById(R.id.text_view_member_manager_normal);
		textViewMemberManagerNormal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apiProvider.setForumMember(forumMember.getFmid(), 0);
			}
		});
		View textViewMemberManagerKick = popwindow.findViewById(R.id.text_view_member_manager_kick);
		textViewMemberManagerKick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apiProvider.setForumMemberDelete(forumMember.getFmid(), 0);
			}
		});
		View textViewMemberManagerKickForever = popwindow.findViewById(R.id.text_view_member_manager_kick_forever);
		textViewMemberManagerKickForever.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apiProvider.setForumMemberDelete(forumMember.getFmid(), 1);
			}
		});
		// The member's current type decides which option is hidden. For example, type 1 hides the
		// option that would call setForumMember with 1. Any other type keeps all three role
		// options.
		switch (type) {
		case 0:
			textViewMemberManagerNormal.setVisibility(View.GONE);
			break;
		case 2:
			textViewMemberManagerCircle.setVisibility(View.GONE);
			break;
		case 1:
			textViewMemberManagerGod.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		View textViewMemberManagerCancel = popwindow.findViewById(R.id.text_view_member_manager_cancle);
		textViewMemberManagerCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setContentView(popwindow);
		// Shown full width at the bottom of the content view, at zero offset.
		popupWindow.showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The only view given this listener is the back image, so any click here closes the activity.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Each change to the text sends its own search request. An empty box shows the loading layout
	 * and fetches the full member list again.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (TextUtils.isEmpty(s)) {
			loadDataAndFillView();
		} else {
			apiProvider.searchForumUser(s, fid);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Every touch dispatched to the activity first dismisses an open popup, then goes on with
	 * normal handling.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		closePopupWindow();
		return super.dispatchTouchEvent(ev);
	}

	private void closePopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Back closes an open popup first; only when none is showing does it leave the activity.
	 */
	@Override
	public void onBackPressed() {
		if (popupWindow != null && popupWindow.isShowing()) {
			closePopupWindow();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Every editor action, whatever its actionId, searches for the current text. Returning true
	 * consumes the event.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		apiProvider.searchForumUser(v.getText(), fid);
		return true;
	}
}
