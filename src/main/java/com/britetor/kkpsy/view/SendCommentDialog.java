/*
 * Runs a full-screen dialog anchored at the bottom for typing a comment. create() inflates the
 * layout and wires the handlers, so it must be called before show(hint, pid, position, isShowPic),
 * which uses the EditText. show stores pid and position, clears the text, shows the dialog and
 * opens the keyboard. Sending works through the keyboard's send action or the send label. backData
 * rejects empty text with a toast; otherwise it passes the text, pid and position to
 * SendCommentListener. Tapping the root hides the keyboard. When the root's bottom then grows,
 * onLayoutChange dismisses the dialog unless hasPic is set.
 */
package com.britetor.kkpsy.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;

public class SendCommentDialog extends Dialog implements View.OnLayoutChangeListener{
	
	private Context context;
	private LayoutInflater inflater;
	private RelativeLayout layerRootLayout;
	private ImageView imageView;
	private EditText editText;
	private TextView sendTextView;
	private String pid;
	private int position;
	private SendCommentListener sendCommentListener;//回调事件
	private int screenHeight = 0;//屏幕高度
	/**
	 * This stays 0, so any growth of the root's bottom counts as the keyboard closing.
	 */
	private int keyHeight = 0;
	/**
	 * When true, the keyboard closing does not dismiss the dialog. show resets it to false, and so
	 * does each successful send.
	 */
	private boolean hasPic; 
	
    public SendCommentDialog(Context mContext, int themeResId) {
		super(mContext, themeResId);
		context =  mContext;
	}
    
    public SendCommentDialog(Context context) {
    	this(context, R.style.myDialogstyle);
    }
    
    /**
     * 设置是否有图片
     * @param mHasPic
     */
    
    public void setHasPic(boolean mHasPic ){
    	this.hasPic = mHasPic;
    }
	
    @Override
	public void create() {
		
       View view = LayoutInflater.from(context).inflate(R.layout.view_send_comment, null);
       layerRootLayout = (RelativeLayout) view.findViewById(R.id.rel_act_hi_detail_root);
       layerRootLayout.addOnLayoutChangeListener(this);
       layerRootLayout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// This only hides the keyboard. The dismiss comes from onLayoutChange once the layout
			// grows.
			hide();
		}
	   });
       
       imageView = (ImageView) layerRootLayout.findViewById(R.id.img_act_hi_detail_bottom);
       imageView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(sendCommentListener!=null){
				sendCommentListener.onClickPic();
			}
		}
	   });
       
      editText = (EditText) layerRootLayout.findViewById(R.id.edit_view_send_comment);
      editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEND){
				   // Returning true consumes the action. Empty text keeps the keyboard open; after a
				   // send the keyboard is hidden and the dialog dismissed.
				   if(backData()){
					   hasPic =false;
					   hide();
					   dismiss();
				   }
				   return true;
			   }
			   return false;
		    }
	   });
      sendTextView = (TextView) layerRootLayout.findViewById(R.id.text_view_send_comment);
      sendTextView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(backData()){
				// The dialog is dismissed directly, since the keyboard may already be hidden and
				// no layout change would follow.
				hasPic =false;
				hide();
				dismiss();
			}
		}
	  });
		
		 
      setContentView(view);
      Window dialogWindow = getWindow();
      dialogWindow.setGravity(Gravity.BOTTOM);
      WindowManager.LayoutParams  layoutParams = dialogWindow.getAttributes();
      // Both dimensions match the parent and gravity is bottom, so the root layout fills the
      // window and receives taps that no child consumes.
      layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
      layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
      dialogWindow.setAttributes(layoutParams);
      dialogWindow.setWindowAnimations(R.style.dialogAminalpha);
	}
	
	/**
	 * Returns false only for empty text. Nonempty text returns true even when no listener is set,
	 * so the dialog still closes.
	 */
	private boolean backData(){
		boolean isSucess = true;
		String comment = editText.getText().toString();
		if(TextUtils.isEmpty(comment)){
		   isSucess = false;
		   Toast.makeText(context, "评论数据不能为空",Toast.LENGTH_LONG).show();
		}else if(sendCommentListener!=null){
		   sendCommentListener.sendComment(comment,pid,position);
		}
		return isSucess;
	}
	
	public void show(String hint,String mPid,int mPosition,boolean isShowPic){
	     // pid and position are not used here; they are handed back unchanged in sendComment.
	     this.pid = mPid;
	     this.position  = mPosition;
		 editText.requestFocus();
		 editText.setText("");
		 editText.setHint(hint);
		 hasPic =false;
		 if(isShowPic){
			 imageView.setVisibility(View.VISIBLE);
		 }else{
			 imageView.setVisibility(View.GONE);
		 }
		 // The keyboard is requested after super.show, once the dialog and its focused EditText
		 // are on screen.
		 super.show();	 
		 BussinessHelper.showSoftKeyboard(context);
	}
	
	/**
	 * This replaces Dialog.hide and only closes the soft keyboard; the dialog window stays up.
	 */
	public void hide(){
		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	
	public void setSendCommentListener(SendCommentListener mSendCommentListener) {
		this.sendCommentListener = mSendCommentListener; 
	}


	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Zero values skip the first layout pass. A shrinking bottom, meaning the keyboard opened,
		// does nothing. A growing bottom, for example from 1200 to 1800 with keyHeight 0,
		// dismisses the dialog unless hasPic is set.
		if(oldBottom!=0 && bottom!=0 && oldBottom-bottom>keyHeight){
		}else if(oldBottom!=0 && bottom!=0 && bottom -oldBottom>keyHeight){
			if(!hasPic){
				dismiss();
			}
		}
		
	}
	
	public interface SendCommentListener{
		public void sendComment(String comment,String pid,int position);
		public void onClickPic();
	}

}
