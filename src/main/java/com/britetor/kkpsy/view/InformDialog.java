/*
 * Bottom-anchored dialog offering fixed report reasons. create builds the content and wires each
 * option to dismiss the dialog and pass its reason label to an optional InformDialogListener.
 * create is the only place in this class that sets content, so it must run before the dialog is
 * shown.
 */
package com.britetor.kkpsy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.britetor.kkpsy.R;

public class InformDialog extends Dialog{

    private Context context;
    private InformDialogListener listener;

    /**
     * Uses the myDialogstyle theme by default.
     */
    public InformDialog(Context context) {
        this(context,R.style.myDialogstyle);
    }

    public InformDialog(Context mContext, int mThemeResId) {
        super(mContext, mThemeResId);
        this.context=mContext;
    }
    /**
     * Inflates dialog_inform with no parent, sets it as content and then adjusts the window
     * returned by getWindow.
     */
    public void create(){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_inform, null);
        TextView adTextView= (TextView) view.findViewById(R.id.text_dialog_inform_ad);
        TextView swindleTextView= (TextView) view.findViewById(R.id.text_dialog_inform_swindle);
        TextView gambleTextView= (TextView) view.findViewById(R.id.text_dialog_inform_gamble);
        TextView attackTextView= (TextView) view.findViewById(R.id.text_dialog_inform_attack);
        TextView otherTextView= (TextView) view.findViewById(R.id.text_dialog_inform_other);
        TextView cancleTextView= (TextView) view.findViewById(R.id.text_dialog_inform_cancel);
        // Each reason option dismisses first and then passes its fixed label; the listener is read
        // at click time, so it may be set after create.
        adTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener!=null)
                {
                    listener.informData("广告");
                }
            }
        });
        swindleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener!=null)
                {
                    listener.informData("诈骗");
                }
            }
        });
        gambleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener!=null)
                {
                    listener.informData("黄赌毒");
                }
            }
        });
        attackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener!=null)
                {
                    listener.informData("人身攻击");
                }
            }
        });
        otherTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener!=null)
                {
                    listener.informData("其他");
                }
            }
        });
        // Cancel only dismisses; the listener is not called.
        cancleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        Window dialogWindow = getWindow();
        // Anchored to the bottom, full width and as tall as its content, with the dialogAminbottom
        // animation.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width= WindowManager.LayoutParams.FILL_PARENT;
        // The edited attributes take effect only once they are written back here.
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialogAminbottom);
    }

    /**
     * Receives the label of the chosen reason; it is not called on cancel.
     */
    public interface InformDialogListener{
        void informData(String info);
    }
    public void setInformDialogListener(InformDialogListener mListener){
        this.listener=mListener;
    }
}
