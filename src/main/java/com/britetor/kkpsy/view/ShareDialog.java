/*
 * Bottom-sheet dialog that shares one web page to QQ, WeChat or WeChat Moments through ShareSDK,
 * copies a link, opens a report dialog or hands a "dynamic" tap to a listener. Callers set the
 * title, image, text and the per-target URLs with the setters, then call create(isSimple) before
 * show(), since views and click handlers exist only after create. Each share button builds that
 * platform's web-page params from the shared fields, registers this dialog as the result listener
 * and shows the host activity's progress dialog. onComplete, onError and onCancel close that
 * progress dialog and toast the outcome.
 */
package com.britetor.kkpsy.view;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.britetor.kkpsy.R;
import com.liu.mframe.base.BaseActivity;

import java.util.HashMap;

/**
 * As ShareSDK's PlatformActionListener, this object still receives share results after the dialog
 * itself has been dismissed.
 */
public class ShareDialog extends Dialog implements PlatformActionListener{
	//视图
	private Context context;
	/**
	 * Built from the constructor's context and used only by create to inflate the layout.
	 */
	private LayoutInflater inflater;
	private TextView dynamicTextView;
	private TextView wechatTextView;
	private TextView wememberTextView;
	private TextView qqTextView;
	private View lineView;
	private LinearLayout copyLinearLayout;
	private TextView copyTextView;
	private TextView informTextView;
	private TextView cancleTextView;
	//监听
	private ShareDialogListener listener;
	
	//数据
	private String title;
	/**
	 * Share fields are read when a button is tapped, not in create, so setters called after create
	 * still take effect.
	 */
	private String imageUrl;
	private String text;
	/**
	 * Passed to QQ as titleUrl, the link opened from the shared card.
	 */
	private String qqUrl;
	/**
	 * Used by both the WeChat and the Moments share.
	 */
	private String wechatUrl;
	/**
	 * Text placed on the clipboard by the copy button.
	 */
	private String copyUrl;
	
	//举报对话框
	private InformDialog informDialog;
	
	public ShareDialog(Context context) {
		// Applies the app's dialog theme when no theme is given.
		this(context, R.style.myDialogstyle);
	}

	public ShareDialog(Context mContext, int themeResId) {
		super(mContext, themeResId);
		// The context is kept for the clipboard, toasts, the report dialog and the BaseActivity
		// checks around progress UI.
		context = mContext;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Because String is more specific than CharSequence, a call with a String picks this overload,
	 * which only stores the share title and does not change the dialog's window title.
	 */
	public void setTitle(String mTitle) {
		title = mTitle;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setQqUrl(String qqUrl) {
		this.qqUrl = qqUrl;
	}
	
	public void setWechatUrl(String wechatUrl) {
		this.wechatUrl = wechatUrl;
	}
	
	public void setCopyUrl(String copyUrl) {
		this.copyUrl = copyUrl;
	}
	
	/**
	 * Inflates the layout, wires every button and sizes the window; isSimple true hides the
	 * dynamic button, the line and the copy row. It must run before show, and each call inflates
	 * and installs a new content view.
	 */
	public void create(boolean isSimple) {
		View view = inflater.inflate(R.layout.dialog_share, null);
		dynamicTextView = (TextView) view.findViewById(R.id.text_dialog_share_dynamic);
		wechatTextView = (TextView) view.findViewById(R.id.text_dialog_share_wechat);
		wememberTextView = (TextView) view.findViewById(R.id.text_dialog_share_wemember);
		qqTextView = (TextView) view.findViewById(R.id.text_dialog_share_qq);
		lineView = view.findViewById(R.id.view_dialog_share_line);
		copyLinearLayout = (LinearLayout) view.findViewById(R.id.lin_dialog_share_copy);
		copyTextView = (TextView) view.findViewById(R.id.text_dialog_share_copy);
		informTextView = (TextView) view.findViewById(R.id.text_dialog_share_inform);
		cancleTextView = (TextView) view.findViewById(R.id.text_dialog_share_cancle);
		
		//动态
		dynamicTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes first, so whatever the listener opens is not left beneath this dialog.
				dismiss();
				if (listener != null)
					listener.onDynamicClick();
			}
		});
		
		//qq
		qqTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing right after starting the share is fine because the result arrives
				// through this object's callbacks, not through the dialog's views.
				shareQQWeb();
				dismiss();
			}
		});
		
		//微信
		wechatTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWechatWeb();
				dismiss();
			}
		});
		
		//微圈
		wememberTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWechatMomentsWeb();
				dismiss();
			}
		});
		
		//复制
		copyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				// Replaces the system clipboard contents with the copy link.
				cm.setText(copyUrl);
				Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
				dismiss();
			}
		});
		
		//举报
		informTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The report dialog is built on the first tap and reused after that; it gets a
				// listener only when the context implements InformDialog's listener interface.
				if (informDialog == null) {
					informDialog = new InformDialog(context);
					if (context instanceof InformDialog.InformDialogListener)
						informDialog.setInformDialogListener((InformDialog.InformDialogListener) context);
					informDialog.create();
				}
				informDialog.show();
			}
		});
		
		//取消
		cancleTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Content is installed before the window attributes below are changed.
		setContentView(view);

		if (isSimple) {
			dynamicTextView.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
			copyLinearLayout.setVisibility(View.GONE);
		}
		
		// 获得window窗口的属性
		Window dialogWindow = getWindow();

		// 窗口显示在底部
		dialogWindow.setGravity(Gravity.BOTTOM);

		// 获得窗口属性
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		// 窗口的宽度充满全屏
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;//高度
		// Full width with content height, pinned to the bottom by the gravity above, gives a
		// bottom sheet; setAttributes applies the changed params.
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(layoutParams);
		dialogWindow.setWindowAnimations(R.style.dialogAminbottom);
	}
	
	//QQ
	public void shareQQWeb() {
		QQ.ShareParams sp = new QQ.ShareParams();
		// QQ takes the link in titleUrl, while the WeChat methods below use url.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.title = title;											//标题
		sp.imageUrl = imageUrl;				//缩略图图片url
		sp.text = text;  		//描述
		sp.titleUrl = qqUrl; 					//网友点击url

		Platform plat = ShareSDK.getPlatform(QQ.NAME);
		// The listener is set on the platform object before each share, so results come back to
		// the dialog that shared most recently on that platform.
		plat.setPlatformActionListener(this);	//监听
		plat.share(sp);							//分享
		// The progress dialog opens after share returns and is closed by whichever result callback
		// arrives.
		showProgressDialog("分享中");
	}
	
	//微信
	public void shareWechatWeb() {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.shareType = Platform.SHARE_WEBPAGE;
		sp.title = title;			//标题
		sp.text = text;		//正文
		sp.imageUrl = imageUrl;
		sp.url = wechatUrl;			//url
		
		Platform plat = ShareSDK.getPlatform(Wechat.NAME);
		plat.setPlatformActionListener(this);
		plat.share(sp);
		showProgressDialog("分享中");
	}
	
	//微圈
	public void shareWechatMomentsWeb() {
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.shareType = Platform.SHARE_WEBPAGE;
		sp.title = title;
		sp.text = text;
		sp.imageUrl = imageUrl;
		sp.url = wechatUrl;
		
		Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
		plat.setPlatformActionListener(this);
		plat.share(sp);
		showProgressDialog("分享中");
	}
	
	//显示对话框
	private void showProgressDialog(String msg) {
		// Progress UI only appears when the dialog was built with a BaseActivity; other contexts
		// share without it.
		if (context instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity)context;
			activity.showProgressDialog(msg);
		}
	}
	
	//分享成功监听
	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		// Each of the three result callbacks closes the progress dialog first, then shows its own
		// toast.
		dismissProgressDialog();
		showToast("分享成功");
	}
	
	//分享失败监听
	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		dismissProgressDialog();
		showToast("分享失败");
	}

	//分享取消
	@Override
	public void onCancel(Platform platform, int i) {
		dismissProgressDialog();
		showToast("分享取消");
	}
	
	//显示吐司
	public void showToast(String content) {
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
	
	//关闭对话框
	private void dismissProgressDialog() {
		// Mirrors showProgressDialog, so nothing happens for a context that is not a BaseActivity.
		if (context instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity)context;
			activity.dismissProgressDialog();
		}
	}
	
	//点击项请求动态
	public interface ShareDialogListener {
		/**
		 * Called after the dialog closes when the dynamic button is tapped.
		 */
		void onDynamicClick();
	}
	//点击项请求动态
	public void setListener(ShareDialogListener mListener) {
		// May stay null; the dynamic button then only closes the dialog.
		listener = mListener;
	}
	
}
