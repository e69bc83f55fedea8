/*
 * Shows one gift product's details and lets a logged-in user redeem it for beans. The product id
 * comes from the launching intent and is fetched through ApiProvider. On success, the name, price
 * and top image are filled in. drawContext then turns the product's HTML content into native views
 * and signals message 1, and messageHand swaps those views in and loads each collected image. The
 * exchange button passes a login check, then opens a bottom dialog for quantity and contact
 * fields, which submits exchangeProduct. A successful exchange updates the user's bean count in
 * the application, the database and an EventBus event.
 */
package com.britetor.kkpsy.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.Product;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.provider.DBProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.MyScollview;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GiftDetailActivity extends BaseActivity {

	private LayoutInflater inflater;

	private LinearLayout lin_content;
	private TextView tv_exchange;
	private TextView tv_name;
	private TextView tv_price;
	private ImageView img_top;
	private ImageView img_back;
	private ImageView img_bg;

	/**
	 * Parallel lists: entry i of imageViews shows the URL at entry i of imageUrls. drawContext
	 * clears and refills both together, and messageHand and the image viewer rely on matching
	 * sizes and order.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<String> imageUrls = new ArrayList<String>();

	private DynamicBox dynamicBox;
	private RelativeLayout rootlayout;
	private ApiProvider provider;
	private DBProvider dbProvider;

	private MyScollview scrollview;

	/**
	 * Product id read from the "pid" extra; used both for fetching and for the exchange request.
	 */
	private String mPid;
	/**
	 * Quantity chosen in the exchange dialog; reset to 1 each time the dialog opens.
	 */
	private int giftNum;

	/**
	 * Layout built by drawContext; messageHand adds it to lin_content.
	 */
	private LinearLayout contentview;

	/**
	 * Set only when the ISLOGIN preference is true at startup, or when the login callback reloads
	 * it.
	 */
	private User mUserinfo;
	/**
	 * Last product fetched successfully; the exchange dialog reads its price, type and picture.
	 */
	private Product mProduct;
	private SwipeRefreshLayout swipeRefreshLayout;

	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_giftdetail);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout_act_giftdetail);
		lin_content = (LinearLayout) findViewById(R.id.linear_content);
		tv_exchange = (TextView) findViewById(R.id.text_act_giftdetail_exchange);
		tv_name = (TextView) findViewById(R.id.text_act_giftdetail_name);
		tv_price = (TextView) findViewById(R.id.text_act_giftdetail_price);
		img_top = (ImageView) findViewById(R.id.img_act_giftdetail);
		img_back = (ImageView) findViewById(R.id.img_titlebar_back);
		img_bg = (ImageView) findViewById(R.id.img_titlebar_bg);
		rootlayout = (RelativeLayout) findViewById(R.id.rel_act_giftdetail_root);
		scrollview = (MyScollview) findViewById(R.id.scollview_act_giftdetail);

		// DynamicBox covers rootlayout with the loading or exception layouts until content is
		// ready.
		dynamicBox = new DynamicBox(this, rootlayout);
		// On API 19 and up the status bar is hidden; below that a coloured status bar is set and
		// the back button's margins are zeroed.
		if (Build.VERSION.SDK_INT >= 19) {
			Log.e("超 =>", "" + Build.VERSION.SDK_INT);
			hideStatuBar();
		} else {
			setStatuBar(R.color.color_statu_bar);
			AutoRelativeLayout.LayoutParams param1 = (AutoRelativeLayout.LayoutParams) img_back.getLayoutParams();

			param1.setMargins(0, 0, 0, 0);
			img_back.setLayoutParams(param1);

		}

	}

	@Override
	public void initData() {
		inflater = LayoutInflater.from(this);
		provider = new ApiProvider(this, this);
		dbProvider = DBProvider.getinstance(this);
		// The launching intent must carry extras with a "pid" string.
		mPid = getIntent().getExtras().getString("pid");

		if (PreferenceHelper.getBoolean("ISLOGIN", false)) {
			mUserinfo = ((MainApplication) getApplicationContext()).getUserInfo();
		}

	}

	@Override
	public void loadDataAndFillView() {
		// The loading layout stays until message 1 hides it or a fetch error replaces it with the
		// exception layout.
		dynamicBox.showLoadingLayout();
		provider.getProductInfo(mPid);

	}

	@Override
	protected void messageHand(Message msg) {
		super.messageHand(msg);
		// 1: the parsed content view is ready to be shown
		if (msg.what == 1) {
			// Clearing first keeps a refresh from stacking a second copy of the content under the
			// first.
			lin_content.removeAllViews();
			lin_content.addView(contentview);
			lin_content.invalidate();

			dynamicBox.hideAll();

			// Runs after drawContext has refilled both lists, so each index pairs a view with its
			// URL.
			for (int i = 0; i < imageViews.size(); i++) {
				// Final copies let the click listener and the image target refer to this row's
				// index and view.
				final int index = i;
				final ImageView imageView = imageViews.get(i);
				imageViews.get(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(GiftDetailActivity.this, TouchViewPagerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("index", index);
						// The full URL list is passed with the tapped index, so the viewer can
						// open at that image and page through the others.
						bundle.putSerializable("imageUrlList", (Serializable) imageUrls);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				ImageViewLoader.loadImageSimpleTarget(this, imageViews.get(i), imageUrls.get(i),
						R.mipmap.default_game_back, new SimpleTarget<GlideDrawable>() {
							@Override
							public void onResourceReady(GlideDrawable resource,
									GlideAnimation<? super GlideDrawable> glideAnimation) {
								int ow = resource.getIntrinsicWidth();
								int oh = resource.getIntrinsicHeight();
								// Scales the image to the screen width minus 48 px, keeping its
								// aspect ratio with integer division. For example, on a 1080-wide
								// screen w is 1032, and an 800x400 image gives h = 1032*400/800 =
								// 516. The view height becomes 532, because 16 is added.
								int w = getWindowManager().getDefaultDisplay().getWidth() - 48;
								int h = w * oh / ow;
								imageView.setLayoutParams(
										new LinearLayout.LayoutParams(w, (int) h + 16));
								imageView.setImageDrawable(resource);
								lin_content.invalidate();
							}
						});

			}
		}

	}

	/**
	 * Walks only the direct children of body. It handles p, h3, img and table and ignores other
	 * tags. The URL and view lists are reset first, so each call describes just this HTML.
	 */
	public LinearLayout drawContext(String html) {
		imageUrls.clear();
		imageViews.clear();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Document doc = Jsoup.parse(html);
		Element bodyElement = doc.body();
		Iterator<Element> iterator = bodyElement.children().iterator();
		while (iterator.hasNext()) {
			Element childelement = iterator.next();

			String tag = childelement.tagName();

			if (tag.equals("p")) {
				// Text is skipped for an empty paragraph, but its images are still collected
				// below.
				if (!childelement.text().equals("")) {
					TextView textView = (TextView) inflater.inflate(R.layout.cell_html_p_layout, null);

					Elements brElements = childelement.getElementsByTag("br");
					// Plain text is used when there is no br; otherwise Html.fromHtml keeps the
					// line breaks.
					if (brElements.isEmpty())
						textView.setText(childelement.text());
					else
						textView.setText(Html.fromHtml(childelement.html()));

					layout.addView(textView);
				}

				// getElementsByTag searches all descendants, so images nested at any depth inside
				// the paragraph are included.
				Elements imgElements = childelement.getElementsByTag("img");
				Iterator<Element> imgIt = imgElements.iterator();
				while (imgIt.hasNext()) {
					Element image = imgIt.next();
					ImageView imageView = (ImageView) inflater.inflate(R.layout.cell_html_img_layout, null);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageUrls.add(image.attr("src"));
					imageViews.add(imageView);
					layout.addView(imageView);
					View view = new View(this);
					layout.addView(view);
				}
			} else if (tag.equals("h3")) {
				if (!childelement.text().equals("")) {
					TextView textView = (TextView) inflater.inflate(R.layout.cell_html_h_layout, null);
					textView.setText(childelement.text());
					layout.addView(textView);

				}
			} else if (tag.equals("img")) {
				ImageView imageView = (ImageView) inflater.inflate(R.layout.cell_html_img_layout, null);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageUrls.add(childelement.attr("src"));
				imageViews.add(imageView);
				layout.addView(imageView);
				View view = new View(this);
				layout.addView(view);
			} else if (tag.equals("table")) {
				// Tables are not laid out as grids; their inner HTML is rendered as styled text in
				// a paragraph cell.
				if (!childelement.text().equals("")) {
					TextView textView = (TextView) inflater.inflate(R.layout.cell_html_p_layout, null);
					textView.setText(Html.fromHtml(childelement.html()));
					layout.addView(textView);
				}
			}
		}

		return layout;

	}

	@Override
	public void initListener() {
		// Pull-to-refresh refetches the product; handleActionFinish stops the spinner.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				provider.getProductInfo(mPid);

			}
		});
		dynamicBox.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the DynamicBox retries the fetch and shows the loading layout again.
				provider.getProductInfo(mPid);
				dynamicBox.showLoadingLayout();
			}
		});

		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GiftDetailActivity.this.finish();
			}
		});

		tv_exchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// onSuccessThen opens the exchange dialog, and initUserAndrefreshView reloads
				// mUserinfo from the application so the dialog can read the balance.
				BussinessHelper.loginVerify(GiftDetailActivity.this, new LoginSucessCallback() {

					@Override
					public void onSuccessThen() {
						showExchangeDialog();
					}

					@Override
					public void initUserAndrefreshView() {
						mUserinfo = ((MainApplication) getApplicationContext()).getUserInfo();

					}
				});
			}
		});

	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		// Called for each finished action: a product fetch stops the refresh indicator, and an
		// exchange dismisses the progress dialog opened on submit.
		if (actionName.equals("getProductInfo")) {
			swipeRefreshLayout.setRefreshing(false);
		} else if (actionName.equals("exchangeProduct")) {
			dismissProgressDialog();
		}

	}

	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		if (actionName.equals("getProductInfo")) {
			// Only a failed product fetch switches to the exception layout.
			dynamicBox.showExceptionLayout();
		}

	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("getProductInfo")) {

			final Product product = (Product) object;
			// A null product leaves the current screen as it is.
			if (product != null) {
				mProduct = product;
				tv_name.setText(product.getName());
				tv_price.setText(" " + product.getGoldenbeannum());

				// The content is built inside a Runnable posted to mHandler, which then sends
				// message 1; messageHand reacts to message 1 by displaying the built layout.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						contentview = drawContext(product.getContent());
						mHandler.sendEmptyMessage(1);
					}
				});
				ImageViewLoader.loadImage(this, img_top, product.getPicsrc().getAppBigUrl());
			}
		} else if (actionName.equals("exchangeProduct")) {
			// For an exchange, the success object is the new bean balance as a numeric string.
			String num = (String) object;
			// The new balance is written to the in-memory user, the application copy and the
			// database. Event action 2 is then posted so other listeners can refresh.
			mUserinfo.setGoldenbeannum(Integer.parseInt(num));
			((MainApplication) getApplicationContext()).setUserInfo(mUserinfo);
			dbProvider.updateUser(mUserinfo);
			EventBus.getDefault().post(new EventModify().setEventAction(2));

			showToast();
		}

	}

	/**
	 * 显示兑换礼品的对话框
	 */
	private void showExchangeDialog() {

		// Each opening starts at a quantity of 1, whatever was chosen last time.
		giftNum = 1;
		final Dialog exchangeDialog = new Dialog(this, R.style.myDialogstyle);
		exchangeDialog.show();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_giftexchange, null);
		final RelativeLayout rel_sl = (RelativeLayout) view.findViewById(R.id.rel_dialog_giftexchange_sl);
		final RelativeLayout rel_sh = (RelativeLayout) view.findViewById(R.id.rel_dialog_giftexchange_sh);

		ImageView img_icon = (ImageView) view.findViewById(R.id.img_dialog_giftdetail);
		TextView tv_price = (TextView) view.findViewById(R.id.text_dialog_giftdetail_price);
		TextView tv_minus = (TextView) view.findViewById(R.id.text_dialog_giftexchange_minus);
		TextView tv_plus = (TextView) view.findViewById(R.id.text_dialog_giftexchange_plus);
		final TextView tv_num = (TextView) view.findViewById(R.id.text_dialog_giftexchange_num);

		TextView tv_ownbean = (TextView) view.findViewById(R.id.text_dialog_giftdetail_ownbean);
		final TextView tv_costbean = (TextView) view.findViewById(R.id.text_dialog_giftdetail_costbean);
		TextView tv_next = (TextView) view.findViewById(R.id.text_dialog_giftdetail_next);

		TextView tv_sumbit = (TextView) view.findViewById(R.id.text_dialog_giftdetail_sumbit);
		final EditText ed_people = (EditText) view.findViewById(R.id.ed_dialog_giftdetail_shpeople);
		final EditText ed_add = (EditText) view.findViewById(R.id.ed_dialog_giftdetail_shadd);
		final EditText ed_phone = (EditText) view.findViewById(R.id.ed_dialog_giftdetail_shphone);
		TextView tv_add = (TextView) view.findViewById(R.id.text_dialog_giftdetail_shadd);
		TextView tv_peoplename = (TextView) view.findViewById(R.id.text_dialog_giftdetail_shpeople);

		// 判断实物还是服务 为1服务 为2实物
		if (mProduct.getType() == 1) {
			ed_add.setVisibility(View.GONE);
			ed_people.setVisibility(View.GONE);
			tv_add.setVisibility(View.GONE);
			tv_peoplename.setVisibility(View.GONE);
		}

		// The dialog has two steps: rel_sl for quantity and cost, and rel_sh for contact details,
		// reached through the next button.
		rel_sl.setVisibility(View.VISIBLE);
		ImageViewLoader.loadImage(this, img_icon, mProduct.getPicsrc().getVGigUrl());
		tv_price.setText(mProduct.getGoldenbeannum() + "");
		tv_costbean.setText(Html.fromHtml("需消耗<font color=\"#ef9c42\">" + mProduct.getGoldenbeannum() + "个豆币</font>"));
		tv_ownbean.setText("您拥有" + mUserinfo.getGoldenbeannum() + "个豆币");
		tv_num.setText(giftNum + "");

		tv_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The next step opens only if the balance covers price times quantity. For
				// example, with a price of 50 and a quantity of 3, 150 beans are needed; a balance
				// of 120 gives a toast and stays on step one.
				if (mUserinfo.getGoldenbeannum() < (mProduct.getGoldenbeannum() * giftNum)) {
					showToast("你的豆币不够");
				} else {
					rel_sl.setVisibility(View.GONE);
					rel_sh.setVisibility(View.VISIBLE);
					return;
				}

			}
		});
		tv_minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The quantity cannot go below 1; at 1 the tap does nothing.
				if (giftNum < 2) {

				} else {
					giftNum--;
					tv_costbean.setText(Html
							.fromHtml("需消耗<font color=\"#ef9c42\">" + mProduct.getGoldenbeannum() * giftNum + "个豆币</font>"));

					tv_num.setText(giftNum + "");
				}
			}
		});
		tv_plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The quantity has no upper bound here; the balance is checked only when next is
				// tapped.
				giftNum++;
				tv_costbean.setText(Html
						.fromHtml("需消耗<font color=\"#ef9c42\">" + mProduct.getGoldenbeannum() * giftNum + "个豆币</font>"));
				tv_num.setText(giftNum + "");
			}
		});

		tv_sumbit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String add = ed_add.getText().toString();
				String phone = ed_phone.getText().toString();
				String peopelName = ed_people.getText().toString();
				// Address and receiver are required only for type 2, and the phone number is
				// required for every type.
				if (mProduct.getType() == 2) {
					if (add == null || add.equals("")) {
						showToast("收货地址不能为空");
						return;
					}
					if (peopelName == null || peopelName.equals("")) {
						showToast("收货人不能为空");
						return;
					}
				}
				if (phone == null || phone.equals("")) {
					showToast("手机号不能为空");
					return;
				}
				// Quantity and type are sent as strings; for type 1 the hidden name and address
				// fields may be empty.
				provider.exchangeProduct(mPid, giftNum + "", mProduct.getType() + "", peopelName, add, phone);
				// The dialog closes and a progress dialog covers the request until
				// handleActionFinish dismisses it.
				exchangeDialog.dismiss();
				showProgressDialog("提交中");

			}
		});

		exchangeDialog.setContentView(view);
		// The dialog window is anchored to the bottom, spans the full screen width and wraps its
		// content height.
		Window dialogWindow = exchangeDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = getWindowManager().getDefaultDisplay().getWidth();
		dialogWindow.setAttributes(lp);
		dialogWindow.setWindowAnimations(R.style.dialogAminbottom);
	}

	/**
	 * 显示兑换成功的toast
	 */
	void showToast() {

		// A custom layout is inflated so the success toast uses its own view, centred on screen
		// for the long duration.
		View view = getLayoutInflater().inflate(R.layout.layout_toast, null);
		((TextView) view.findViewById(R.id.toast_message)).setText("兑换成功，请注意查收手机短信");
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

}
