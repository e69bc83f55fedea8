/*
 * Shows another user's profile page. It loads the user by the id in the intent extra "INTENT_KEY",
 * then fills in photos, personal details, tags, game, medal and forum icons, counts and follow
 * state. From the page the viewer can follow, unfollow, greet or chat, or open the fan, followed,
 * post, activity and photo-viewer screens. initData binds the views and creates the ApiProvider,
 * DynamicBox and photo adapter, so it must run before loadDataAndFillView and initListener, which
 * use them. Every request result comes back by action name to handleActionSuccess or
 * handleActionError; the userInfo those handlers store is then read by the click handlers.
 * Scrolling fades in the title bar background.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.PhotosAdapter;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.DownloadManager;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.FollowUsers;
import com.britetor.kkpsy.model.Forum;
import com.britetor.kkpsy.model.Medal;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.UserGame;
import com.britetor.kkpsy.model.UserInfo;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.ControlScrollView;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.FlowLayout;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.DateHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance is the listener for every view click, for the scroll view and for the photo grid,
 * so onClick tells the click sources apart only by view id.
 */
public class TaDetailActivity extends BaseActivity implements View.OnClickListener,
		ControlScrollView.ScrollListener,AdapterView.OnItemClickListener {

	private TextView textViewTitle;
	private ImageView imageViewTaDetailVoice;
	private TextView textViewTaDetailSexIcon;
	private TextView textViewTaDetailSexBg;
	private TextView textViewTaDetailAge;
	private TextView textViewTaDetailConstellation;
	private TextView textViewTaDetailFrom;
	private TextView textViewTaDetailTime;
	private TextView textViewTaDetailDistance;
	private TextView textViewTaDetailSign;
	private FlowLayout flowLayoutLayoutTaDetailTag;
	private FlowLayout flowLayoutTaDetailGames;
	private FlowLayout flowLayoutTaDetailCircle;
	private FlowLayout flowLayoutTaDetailAchieve;
	private TextView textViewTaDetailFuns;
	private LinearLayout linearLayoutTaDetailFans;
	private TextView textViewTaDetailAttention;
	private LinearLayout linearLayoutTaDetailAttention;
	private TextView textViewTaDetailDynamic;
	private TextView textViewTaDetailAttentionGame;
	private LinearLayout linearLayoutTaDetailShowDynamic;
	private TextView textViewTaDetailTie;
	private TextView textViewTaDetailBi;
	private TextView textViewTaDetaiLCancleAttentionTa;
	private TextView textViewTaDetailAttentionTa;
	private TextView textViewTaDetailHi;
	private LinearLayout linearLayoutTaDetailShowAdd;
	private Button buttonTaDetailChat;
	private ControlScrollView scrollViewTaDetail;
	private RelativeLayout relativeLayoutTaDetailTitle;
	private GridView noScrollGridViewTaDetailPhotos;
	/**
	 * Backs the photo grid; it is given the user's gallery images and then the avatar on each
	 * successful getUserInfo.
	 */
	private PhotosAdapter adapter;
	/**
	 * This is the tag layout's own params object. The first-tag branch later sets its top and
	 * bottom to 10, so the four ints below keep the original margins for the empty branches to
	 * restore.
	 */
	private ViewGroup.MarginLayoutParams flowlayoutParams;
	private int leftMargin;
	private int topMargin;
	private int rightMargin;
	private int bottomMargin;
	private DynamicBox dynamicBox;
	/**
	 * Set only when getUserInfo succeeds. The click handlers and onItemClick dereference it, so
	 * they rely on a profile having loaded first.
	 */
	private UserInfo userInfo;
	private ApiProvider apiProvider;
	/**
	 * Read from the intent extra "INTENT_KEY". It is sent to getUserInfo and passed unchanged to
	 * the activity page as "user_id".
	 */
	private String userId;

	@Override
	public void initViewFromXML() {
		hideStatuBar();
		setContent(R.layout.activity_ta_detail);
	}

	@Override
	public void initData() {
		textViewTitle = (TextView) findViewById(R.id.text_titlebar_back_common_title);
		relativeLayoutTaDetailTitle = (RelativeLayout) getContentView()
				.findViewById(R.id.relative_layout_ta_detail_title);
		noScrollGridViewTaDetailPhotos = (GridView) getContentView().findViewById(
				R.id.no_scroll_grid_view_ta_detail_photos);
		imageViewTaDetailVoice = (ImageView) getContentView().findViewById(
				R.id.image_view_ta_detail_voice);
		textViewTaDetailSexIcon = (TextView) getContentView().findViewById(
				R.id.text_view_ta_detail_sex_icon);
		textViewTaDetailSexBg = (TextView) getContentView().findViewById(
				R.id.text_view_ta_detail_sex_bg);
		textViewTaDetailAge = (TextView) getContentView().findViewById(
				R.id.text_view_ta_detail_age);
		textViewTaDetailConstellation = (TextView) getContentView()
				.findViewById(R.id.text_view_ta_detail_constellation);
		textViewTaDetailFrom = (TextView) getContentView().findViewById(
				R.id.text_view_ta_detail_from);
		textViewTaDetailTime = (TextView) getContentView().findViewById(
				R.id.text_view_ta_detail_time);
		textViewTaDetailDistance = (TextView) getContentView().findViewById(
				R.id.text_view_ta_detail_distance);
		textViewTaDetailSign = (TextView) getContentView().findViewById(
				R.id.text_view_ta_detail_sign);
		flowLayoutLayoutTaDetailTag = (FlowLayout) getContentView().findViewById(
				R.id.flow_layout_ta_detail_tag);
		flowLayoutTaDetailGames = (FlowLayout) getContentView().findViewById(
				R.id.linear_layout_ta_detail_games);
		flowLayoutTaDetailCircle = (FlowLayout) getContentView().findViewById(
				R.id.linear_layout_ta_detail_circle);
		flowLayoutTaDetailAchieve =(FlowLayout) getContentView().findViewById(
				R.id.flow_layout_layout_ta_detail_achieve);
		textViewTaDetailFuns = (TextView) getContentView().findViewById(
				R.id.text_view_ta_detail_funs);
		linearLayoutTaDetailFans = (LinearLayout) getContentView().findViewById(
				R.id.linear_layout_ta_detail_fans);
		textViewTaDetailAttention = (TextView) getContentView().findViewById(
				R.id.text_view_ta_detail_attention);
		linearLayoutTaDetailAttention = (LinearLayout) getContentView()
				.findViewById(R.id.linear_layout_ta_detail_attention);
		textViewTaDetailDynamic = (TextView) getContentView().findViewById(
				R.id.text_view_ta_detail_dynamic);
		textViewTaDetailAttentionGame = (TextView) getContentView().findViewById(
				R.id.text_view_ta_detail_attention_game);
		linearLayoutTaDetailShowDynamic = (LinearLayout) getContentView()
				.findViewById(R.id.linear_layout_ta_detail_show_dynamic);
		textViewTaDetailTie = (TextView) getContentView().findViewById(
				R.id.text_view_ta_detail_tie);
		textViewTaDetailBi = (TextView) getContentView().findViewById(
				R.id.text_view_ta_detail_bi);
		textViewTaDetaiLCancleAttentionTa = (TextView) getContentView()
				.findViewById(R.id.text_view_ta_detaiL_cancle_attention_ta);
		textViewTaDetailAttentionTa = (TextView) getContentView().findViewById(
				R.id.text_view_ta_detail_attention_ta);
		textViewTaDetailHi = (TextView) getContentView().findViewById(
				R.id.text_view_ta_detail_hi);
		linearLayoutTaDetailShowAdd = (LinearLayout) getContentView()
				.findViewById(R.id.linear_layout_ta_detail_show_add);
		buttonTaDetailChat = (Button) getContentView().findViewById(
				R.id.button_ta_detail_chat);
		scrollViewTaDetail = (ControlScrollView) getContentView().findViewById(
				R.id.scroll_view_ta_detail);
		// apiProvider, dynamicBox and adapter are created here, and loadDataAndFillView, the
		// result handlers and initListener all use them, so this method has to run first.
		apiProvider = new ApiProvider(this, this);
		dynamicBox = new DynamicBox(this, getContentView());
		adapter = new PhotosAdapter(this);
		// The margins are copied into ints before any result changes them. Even after the same
		// params object is set to 10/10, the saved values still hold the layout's originals.
		flowlayoutParams = (ViewGroup.MarginLayoutParams) flowLayoutLayoutTaDetailTag
				.getLayoutParams();
		leftMargin = flowlayoutParams.leftMargin;
		topMargin = flowlayoutParams.topMargin;
		rightMargin = flowlayoutParams.rightMargin;
		bottomMargin = flowlayoutParams.bottomMargin;
		noScrollGridViewTaDetailPhotos.setAdapter(adapter);
		// 实现沉浸式
		if (Build.VERSION.SDK_INT < 19) {
			relativeLayoutTaDetailTitle.setPadding(0, 0, 0, 0);
		}
		// The title background starts fully transparent (alpha 0). onScroll raises the alpha as
		// the page scrolls down.
		relativeLayoutTaDetailTitle.getBackground().setAlpha(0);
	}

	@Override
	public void loadDataAndFillView() {
		// The loading layout stays up until handleActionSuccess hides it or handleActionError
		// swaps in the exception layout.
		dynamicBox.showLoadingLayout();
		userId = getIntent().getStringExtra("INTENT_KEY");
		apiProvider.getUserInfo(userId);
	}

	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		// The progress dialog is dismissed for every failed action. Only a getUserInfo failure
		// shows the exception layout.
		dismissProgressDialog();
		if ("getUserInfo".equals(actionName)) {
			dynamicBox.showExceptionLayout();
			// Tapping the exception layout re-runs loadDataAndFillView. That reads the id from the
			// current intent again and requests the profile again.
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
		// This runs for every successful action, including followuser and sendMessage, not just
		// getUserInfo.
		dynamicBox.hideAll();
		if ("getUserInfo".equals(actionName)) {
			userInfo = (UserInfo) object;
			textViewTitle.setText(userInfo.getNick());
			adapter.addImages(userInfo.getImages());
			if(userInfo.getPicsrc() != null && !userInfo.getPicsrc().isEmpty()){
				adapter.addImage(userInfo.getPicsrc());
			}
			adapter.notifyDataSetChanged();

			// A sex value of 1 picks the male icon and the blue background. Any other value, 0
			// included, picks the female icon and background.
			textViewTaDetailSexIcon
					.setBackgroundResource(1 == userInfo.getSex() ? R.mipmap.male_icon
							: R.mipmap.female_icon);
			textViewTaDetailSexBg
					.setBackgroundResource(userInfo.getSex() == 1 ? R.drawable.corner_solid_blue_sex
							: R.drawable.corner_solid_fen);
			// Joining with "" turns the int into text. Passing a bare int to setText would be read
			// as a string resource id.
			textViewTaDetailAge.setText("" + userInfo.getAge());
			// The voice button is shown only when the sound prefix is non-empty. Its click handler
			// plays prefix + "/" + file.
			if (userInfo.getSound() != null
					&& userInfo.getSound().getPrefix() != null
					&& !userInfo.getSound().getPrefix().equals("")) {
				imageViewTaDetailVoice.setVisibility(View.VISIBLE);
			} else {
				imageViewTaDetailVoice.setVisibility(View.GONE);
			}
			// When the constellation or city is null or empty, the view keeps whatever text it
			// already had.
			if (!TextUtils.isEmpty(userInfo.getSatellite())) {
				textViewTaDetailConstellation.setText(userInfo.getSatellite());
			}
			if (!TextUtils.isEmpty(userInfo.getCity())) {
				textViewTaDetailFrom.setText(userInfo.getCity());
			}
			textViewTaDetailTime.setText(DateHelper.dayToNow(userInfo
					.getNeartime()));
			textViewTaDetailDistance.setText(BussinessHelper
					.getDistance(userInfo.getDistince()));
			textViewTaDetailSign.setText(userInfo.getDescription());

			// 标签
			flowLayoutLayoutTaDetailTag.removeAllViews();
			if (!TextUtils.isEmpty(userInfo.getTag())) {
				// The tag string is split on commas, so "a,b" gives two tag views. String.split
				// drops trailing empty pieces, so "a,b," also gives two.
				String[] tags = userInfo.getTag().split(",");
				for (int i = 0; i < tags.length; i++) {
					TextView text = (TextView) View.inflate(this,
							R.layout.blow_user_item_text_tag, null);
					text.setText(tags[i]);
					flowLayoutLayoutTaDetailTag.addView(text);
					// Only on the first tag are the top and bottom margins set to 10 px, with left
					// and right kept. Later tags leave the params alone.
					if (i == 0) {
						ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) flowLayoutLayoutTaDetailTag
								.getLayoutParams();
						p.setMargins(p.leftMargin, 10, p.rightMargin, 10);
						flowLayoutLayoutTaDetailTag.setLayoutParams(p);
					}
				}
			} else {
				// With no tags, the margins captured in initData are put back. This undoes any
				// 10/10 left over from an earlier load shown in this activity.
				flowlayoutParams
						.setMargins(leftMargin, topMargin, rightMargin,bottomMargin);
				flowLayoutLayoutTaDetailTag.setLayoutParams(flowlayoutParams);
			}
			// 游戏
			flowLayoutTaDetailGames.removeAllViews();
			String games = "";
			// A single 50×50 px params object is shared by every icon added to the games, medals
			// and forum layouts.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(50, 50);
			// 18 dp is converted to pixels and used as both the minimum and maximum width and
			// height of each icon.
			int dimensionPixelSize = CommonFuncationHelper.dip2px(this, 18);
			if (userInfo.getUsergame() != null
					&& userInfo.getUsergame().size() != 0) {
				for (int i = 0; i < userInfo.getUsergame().size(); i++) {
					UserGame userGame = userInfo.getUsergame().get(i);
					// Each game name is followed by five spaces. For games A and B the text
					// becomes "A     B     ", trailing spaces included.
					games = games + userGame.getGame().getName() + "     ";
					Pic picsrc = userGame.getGame().getLogopic();
					ImageView textView = new ImageView(getContext());
					textView.setMinimumWidth(dimensionPixelSize);
					textView.setMinimumHeight(dimensionPixelSize);
					textView.setMaxHeight(dimensionPixelSize);
					textView.setMaxWidth(dimensionPixelSize);
					flowLayoutTaDetailGames.addView(textView,params);
					ImageViewLoader.loadImageRound(getContext(), textView,
							picsrc.getHotTopicAvatarUrl(), 4);
					if (i == 0) {
						ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) flowLayoutTaDetailGames
								.getLayoutParams();
						p.setMargins(p.leftMargin, 10, p.rightMargin, 10);
						flowLayoutTaDetailGames.setLayoutParams(p);
					}
				}
			} else {
				// The empty branches for games, medals and forums put the saved margins back on
				// each layout's own params.
				((ViewGroup.MarginLayoutParams) flowLayoutTaDetailGames.getLayoutParams())
						.setMargins(leftMargin, topMargin, rightMargin,bottomMargin);
				flowLayoutTaDetailGames.setLayoutParams(flowLayoutTaDetailGames.getLayoutParams());
			}
			// 成就
			flowLayoutTaDetailAchieve.removeAllViews();
			if (userInfo.getMedal() != null && userInfo.getMedal().size() != 0) {

				for (int i = 0; i < userInfo.getMedal().size(); i++) {
					Medal m = userInfo.getMedal().get(i);
					ImageView textView = new ImageView(this);
					textView.setMinimumWidth(dimensionPixelSize);
					textView.setMinimumHeight(dimensionPixelSize);
					textView.setMaxHeight(dimensionPixelSize);
					textView.setMaxWidth(dimensionPixelSize);
					flowLayoutTaDetailAchieve.addView(textView,params);
					ImageViewLoader.loadImageCircle(this, textView, m
							.getPicsrc().getHotTopicAvatarUrl(), 0);
					if (i == 0) {
						ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) flowLayoutTaDetailAchieve
								.getLayoutParams();
						p.setMargins(p.leftMargin, 10, p.rightMargin, 10);
						flowLayoutTaDetailAchieve.setLayoutParams(p);
					}
				}
			} else {
				((ViewGroup.MarginLayoutParams) flowLayoutTaDetailAchieve.getLayoutParams())
						.setMargins(leftMargin, topMargin, rightMargin,bottomMargin);
				flowLayoutTaDetailAchieve.setLayoutParams(flowLayoutTaDetailAchieve.getLayoutParams());
			}
			// 圈子
			flowLayoutTaDetailCircle.removeAllViews();
			// The forum list follows the same pattern: icons for each entry, 10 px top and bottom
			// margins on the first, and the saved margins when the list is null or empty.
			List<Forum> forum = userInfo.getForum();
			if (forum != null && forum.size() != 0) {
				for (int i = 0; i < forum.size(); i++) {
					ImageView textView = new ImageView(this);
					textView.setMinimumWidth(dimensionPixelSize);
					textView.setMinimumHeight(dimensionPixelSize);
					textView.setMaxHeight(dimensionPixelSize);
					textView.setMaxWidth(dimensionPixelSize);
					flowLayoutTaDetailCircle.addView(textView,params);
					ImageViewLoader.loadImageRound(this, textView, forum.get(i)
							.getLogopicsrc().getHotTopicAvatarUrl(), 0);
					if (i == 0) {
						ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) flowLayoutTaDetailCircle
								.getLayoutParams();
						p.setMargins(p.leftMargin, 10, p.rightMargin, 10);
						flowLayoutTaDetailCircle.setLayoutParams(p);
					}
				}
			} else {
				((ViewGroup.MarginLayoutParams) flowLayoutTaDetailCircle.getLayoutParams())
						.setMargins(leftMargin, topMargin, rightMargin,bottomMargin);
				flowLayoutTaDetailCircle.setLayoutParams(flowLayoutTaDetailCircle.getLayoutParams());
			}
			// Asks for a new layout pass after the circle layout's children and margins have
			// changed.
			flowLayoutTaDetailCircle.requestLayout();
			textViewTaDetailFuns.setText("" + userInfo.getFancnt());
			textViewTaDetailAttention.setText("" + userInfo.getFollowcnt());
			String dynamic = userInfo.getFeedText();
			// Fixed placeholder text is shown when the activity text is null or empty.
			if (TextUtils.isEmpty(dynamic)) {
				textViewTaDetailDynamic.setText("本人上次动态还是注册时候的事!");
			} else {
				textViewTaDetailDynamic.setText(dynamic);
			}
			// The name list built in the games loop; it stays "" when the user has no games.
			textViewTaDetailAttentionGame.setText(games);
			textViewTaDetailTie.setText("" + userInfo.getTopiccnt());
			textViewTaDetailBi.setText("" + userInfo.getGoldenbeannum());
			// A positive isFollow hides the add/greet row and shows the chat and unfollow
			// controls. Zero or a negative value does the opposite.
			if (userInfo.getIsFollow() > 0) {
				linearLayoutTaDetailShowAdd.setVisibility(View.GONE);
				buttonTaDetailChat.setVisibility(View.VISIBLE);
				textViewTaDetaiLCancleAttentionTa.setVisibility(View.VISIBLE);
			} else {
				buttonTaDetailChat.setVisibility(View.GONE);
				linearLayoutTaDetailShowAdd.setVisibility(View.VISIBLE);
				textViewTaDetaiLCancleAttentionTa.setVisibility(View.GONE);
			}
		} else if ("followuser".equals(actionName)) {
			dismissProgressDialog();
			// The follow or unfollow reply arrives here. An EventModify with action 15 is posted
			// on the default EventBus before the buttons are updated.
			FollowUsers.FollowUser folloUser = (FollowUsers.FollowUser) object;
			EventBus.getDefault().post(new EventModify().setEventAction(15));
			// A reverse of 0 shows the add/greet row and hides chat and unfollow; any other value
			// shows chat and unfollow.
			if (folloUser.getReverse() == 0) {
				buttonTaDetailChat.setVisibility(View.GONE);
				linearLayoutTaDetailShowAdd.setVisibility(View.VISIBLE);
				textViewTaDetaiLCancleAttentionTa.setVisibility(View.GONE);
			} else {
				linearLayoutTaDetailShowAdd.setVisibility(View.GONE);
				buttonTaDetailChat.setVisibility(View.VISIBLE);
				textViewTaDetaiLCancleAttentionTa.setVisibility(View.VISIBLE);
			}
		} else if ("sendMessage".equals(actionName)) {
			// The greeting succeeded: a toast is shown, the dialog is dismissed and an EventModify
			// with action 14 is posted on the default bus.
			showToast("打招呼成功");
			dismissProgressDialog();
			EventBus.getDefault().post(new EventModify().setEventAction(14));
		}
	}

	@Override
	public void initListener() {
		findViewById(R.id.img_titlebar_back_common_back).setOnClickListener(
				this);
		imageViewTaDetailVoice.setOnClickListener(this);
		linearLayoutTaDetailFans.setOnClickListener(this);
		// The title, count, piece and arrow views of the post row all have the same listener and
		// reach the same switch case.
		findViewById(R.id.text_view_ta_detail_tie_title).setOnClickListener(
				this);
		textViewTaDetailTie.setOnClickListener(this);
		findViewById(R.id.text_view_ta_detail_tie_piece).setOnClickListener(
				this);
		findViewById(R.id.text_view_ta_detail_tie_arrow).setOnClickListener(
				this);
		scrollViewTaDetail.setScrollListener(this);
		linearLayoutTaDetailAttention.setOnClickListener(this);
		linearLayoutTaDetailShowDynamic.setOnClickListener(this);
		textViewTaDetaiLCancleAttentionTa.setOnClickListener(this);
		buttonTaDetailChat.setOnClickListener(this);
		textViewTaDetailAttentionTa.setOnClickListener(this);
		textViewTaDetailHi.setOnClickListener(this);
		noScrollGridViewTaDetailPhotos.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_view_ta_detail_voice:
			// The path is prefix + "/" + file, so prefix "a" and file "b" give "a/b". The
			// completion callback does nothing.
			DownloadManager.downPlayFile(userInfo.getSound().getPrefix() + "/"
					+ userInfo.getSound().getFile(), this,
					new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {

						}
					});
			break;
		case R.id.linear_layout_ta_detail_fans:
			// The fans and following rows open the same activity, with INTENT_KEY 0 for fans and 1
			// for following, plus the user's uid and nick.
			startActivity(new Intent(this, TaAttentionActivity.class)
					.putExtra("INTENT_KEY", 0)
					.putExtra("UID", userInfo.getUid())
					.putExtra("NICK", userInfo.getNick()));
			break;
		case R.id.linear_layout_ta_detail_attention:
			startActivity(new Intent(this, TaAttentionActivity.class)
					.putExtra("INTENT_KEY", 1)
					.putExtra("UID", userInfo.getUid())
					.putExtra("NICK", userInfo.getNick()));
			break;
		case R.id.linear_layout_ta_detail_show_dynamic:
			// 他的动态
			Intent userIntent = new Intent(getContext(),
					UserDynamicActivity.class);
			// Uses the userId field from the intent, not userInfo's uid, so this works on the id
			// alone.
			userIntent.putExtra("user_id", userId);
			startActivity(userIntent);
			break;
		case R.id.text_view_ta_detail_tie_title:
		case R.id.text_view_ta_detail_tie:
		case R.id.text_view_ta_detail_tie_piece:
		case R.id.text_view_ta_detail_tie_arrow:
			// All four post-row views open PostinsActivity with INTENT_KEY 2 and the user's uid
			// and nick.
			Intent intent = new Intent(this, PostinsActivity.class);
			intent.putExtra("INTENT_KEY", 2);
			intent.putExtra("UID", userInfo.getUid());
			intent.putExtra("NICK", userInfo.getNick());
			startActivity(intent);
			break;
		case R.id.text_view_ta_detaiL_cancle_attention_ta:
			// The unfollow request runs inside loginVerify's onSuccessThen with type 2; the add
			// case below uses type 1. Both replies come back to handleActionSuccess as
			// "followuser".
			BussinessHelper.loginVerify(this, new LoginSucessCallback() {

				@Override
				public void onSuccessThen() {
					showProgressDialog("正在取消关注");
					apiProvider.followuser(2, userInfo.getUid(),
							new FollowUsers.FollowUser());// 取消关注
				}

				@Override
				public void initUserAndrefreshView() {

				}
			});

			break;
		case R.id.text_view_ta_detail_attention_ta:
			BussinessHelper.loginVerify(this, new LoginSucessCallback() {

				@Override
				public void onSuccessThen() {
					showProgressDialog("正在添加关注");
					apiProvider.followuser(1, userInfo.getUid(),
							new FollowUsers.FollowUser());// 添加关注
				}

				@Override
				public void initUserAndrefreshView() {

				}
			});
			break;
		case R.id.text_view_ta_detail_hi:
			// Sends the fixed greeting "嗨~" without showing a progress dialog. The success branch
			// still calls dismissProgressDialog.
			BussinessHelper.loginVerify(this, new LoginSucessCallback() {

				@Override
				public void onSuccessThen() {
					apiProvider.sendMessage(userInfo.getUid(), "嗨~");
				}

				@Override
				public void initUserAndrefreshView() {

				}
			});
			break;
		case R.id.button_ta_detail_chat:
			// Opens the conversation with userInfo converted by toUser(), passed as the
			// "user_info" extra.
			BussinessHelper.loginVerify(this, new LoginSucessCallback() {

				@Override
				public void onSuccessThen() {
					Intent intent = new Intent(TaDetailActivity.this, ConversationActivity.class);
					intent.putExtra("user_info", userInfo.toUser());
					startActivity(intent);
				}

				@Override
				public void initUserAndrefreshView() {

				}
			});
			break;
		case R.id.img_titlebar_back_common_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {

		// Reads the scroll view's own scrollY and clamps it to an alpha. 400 becomes 255, 30
		// becomes 0 and 120 stays 120, so the title stays transparent for the first 49 px.
		int sY = scrollViewTaDetail.getScrollY();
		if (sY > 255) {
			sY = 255;
		} else if (sY < 50) {
			sY = 0;
		}
		relativeLayoutTaDetailTitle.getBackground().setAlpha(sY);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, such as the retry in handleActionError, read the
		// new user's id instead of the old one.
		setIntent(intent);
		dynamicBox.showLoadingLayout();
		userId = intent.getStringExtra("INTENT_KEY");
		apiProvider.getUserInfo(userId);
		// Jumps back to the top and clears the title alpha so the new profile starts in the same
		// state as a fresh launch.
		scrollViewTaDetail.scrollTo(0, 0);
		relativeLayoutTaDetailTitle.getBackground().setAlpha(0);
	}

	/**
	 * 查看大图
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Builds the original-size URLs, the avatar first when present and then each gallery
		// image. It opens the viewer at the tapped grid position, passed as "index".
		ArrayList<String> picPath = new ArrayList<>();
		if(userInfo.getPicsrc() != null && !userInfo.getPicsrc().isEmpty()){
			picPath.add(userInfo.getPicsrc().getOrigUrl());
		}
		List<Pic> pics = userInfo.getImages();
		if(pics != null && pics.size() > 0){
			for (Pic pic:pics){
				picPath.add(pic.getOrigUrl());
			}
		}
		Intent intent = new Intent(getContext(), TouchViewPagerActivity.class);
		intent.putExtra("index", position);
		intent.putStringArrayListExtra("imageUrlList", picPath);
		startActivity(intent);

	}

}
