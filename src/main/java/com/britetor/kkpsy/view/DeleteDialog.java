/*
 * Bottom-anchored confirmation dialog that remembers which row it was opened for and reports that
 * row to a listener when delete is tapped. show(position, pid) stores the row before displaying
 * it. The content view, full-width layout and animation are set only inside create().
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

public class DeleteDialog extends Dialog {

	private Context context;
	private int position;
	private String pid;
	private DeleteDialogListener listener;

	public DeleteDialog(Context context) {
		this(context, R.style.myDialogstyle);
	}

	public DeleteDialog(Context mContext, int theme) {
		super(mContext, theme);
		this.context = mContext;
	}

	public void setDeleteDialogListener(DeleteDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void create() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_delete, null);
		TextView delete = (TextView) view.findViewById(R.id.text_dialog_delete);
		TextView cancel = (TextView) view.findViewById(R.id.text_dialog_delete_cancel);

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses first, then passes the row stored by the latest show call. With no
				// listener set, it only closes.
				dismiss();
				if (null != listener) {
					listener.onDelete(position, pid);
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		this.setContentView(view);
		Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		dialogWindow.setWindowAnimations(R.style.dialogAminbottom);
	}

	/**
	 * Use this overload rather than plain show(), which leaves position and pid at their earlier
	 * values or at 0 and null.
	 */
	public void show(int position, String pid) {
		this.position = position;
		this.pid = pid;
		super.show();
	}

	public interface DeleteDialogListener {
		void onDelete(int position, String pid);
	}
}
