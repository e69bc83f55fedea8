/*
 * Dialog that closes on any touch its views leave unhandled; only the theme constructor applies
 * the dialog_photo style and stores the context.
 */
package com.britetor.kkpsy.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.britetor.kkpsy.R;

public class FullScreemDialog extends Dialog {

    private ImageView imageView;
    private Context context;

    /**
     * The theme argument is ignored; R.style.dialog_photo is always passed to Dialog instead.
     */
    public FullScreemDialog(Context context, int theme) {
        super(context, R.style.dialog_photo);
        initView(context);
    }

    protected FullScreemDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    public  FullScreemDialog(Context context) {
        super(context,0);

    }

    public Dialog setImageUrl(Context context,String url) {
        return this;
    }

    private void initView(Context context) {
        this.context = context;
    }

    /**
     * Dialog calls this for touches no view handled; while showing, such a touch dismisses the
     * dialog and is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isShowing()){
            dismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
