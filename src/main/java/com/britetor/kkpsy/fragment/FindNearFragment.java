/*
 * Sets a near-users page layout and offers a centred filter dialog with a sex choice and a
 * same-game option. All lifecycle hooks except initData do nothing.
 */
package com.britetor.kkpsy.fragment;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.britetor.kkpsy.R;
import com.liu.mframe.base.LazyFragment;

@Deprecated
public class FindNearFragment extends LazyFragment {
    /**
     * Holds the latest filter dialog so that its cancel button can dismiss it.
     */
    private AlertDialog dialog;

    @Override
    public void initViewFromXML() {

    }

    @Override
    public void initData() {
        setContent(R.layout.fragment_find_near);
    }


    @Override
    public void loadDataAndFillView() {

    }

    @Override
    public void initListener() {

    }

    /**
     * 对话框属性
     */
    public void showFilterDialog() {
        // Each call builds and shows a new dialog whose width is four fifths of the screen width;
        // for example, 720 px becomes 576 px.
        dialog = new AlertDialog.Builder(getActivity()).create();
        final View dialogView = View.inflate(getActivity(), R.layout.dialog_find_filter, null);
        dialogView.findViewById(R.id.tv_find_filter_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup rgFindFilterSex = (RadioGroup) dialogView.findViewById(R.id.rg_find_filter_sex);
                CheckBox cbFindFilterPalySameGame = (CheckBox) dialogView.findViewById(R.id.cb_find_filter_play_same_game);
                // Passes the current radio id and checkbox state on at the moment confirm is
                // pressed.
                getFilterData(rgFindFilterSex.getCheckedRadioButtonId(),cbFindFilterPalySameGame.isChecked());
            }
        });
        dialogView.findViewById(R.id.tv_find_filter_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog only if it is still showing.
                if (dialog != null){
                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.setView(dialogView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = getActivity().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.dialogAmincenter);
        dialog.show();
    }

    private void getFilterData(int radioButtonId,boolean checked) {
        switch (radioButtonId) {
            default:

                break;
        }
    }
}
