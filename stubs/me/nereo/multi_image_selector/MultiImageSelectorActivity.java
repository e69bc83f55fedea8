// Stand-in for nereo MultiImageSelector's MultiImageSelectorActivity (not served by any registry), written
// from the app's callers. Lists the device's images (MediaStore) newest first, one row each with a
// thumbnail. Extras: "select_count_mode" (0 single, MODE_MULTI (default) multi), "max_select_count"
// (default 9). Single mode returns the tapped image at once; multi mode checks rows up to the maximum and
// returns them with the "完成" button. The result is RESULT_OK with "select_result", an ArrayList<String>
// of file paths. The views are built in code: the list is android.R.id.list, the button android.R.id.button1.
// "show_camera" is not offered.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {

    public static final int MODE_MULTI = 1;

    private final ArrayList<String> mImages = new ArrayList<String>();
    private final ArrayList<String> mSelected = new ArrayList<String>();
    private boolean mMulti;
    private int mMaxCount;
    private Button mDoneButton;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only these two extras are read. The library also takes a "default_list" of paths to
        // preselect; this stub ignores it, so multi mode always starts with nothing checked.
        mMulti = getIntent().getIntExtra("select_count_mode", MODE_MULTI) == MODE_MULTI;
        mMaxCount = getIntent().getIntExtra("max_select_count", 9);

        // Every image goes into one list. The library's choice of album folder is not offered.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mImages.add(cursor.getString(0));
            }
            cursor.close();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mDoneButton = new Button(this);
        mDoneButton.setId(android.R.id.button1);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSelected.isEmpty())
                    finishWith(mSelected);
            }
        });
        if (mMulti)
            root.addView(mDoneButton);
        updateDoneButton();

        ListView listView = new ListView(this);
        listView.setId(android.R.id.list);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public Object getItem(int position) {
                return mImages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String path = mImages.get(position);
                if (convertView == null) {
                    int size = (int) (80 * getResources().getDisplayMetrics().density);
                    LinearLayout row = new LinearLayout(MultiImageSelectorActivity.this);
                    row.addView(new ImageView(MultiImageSelectorActivity.this), new LinearLayout.LayoutParams(size, size));
                    TextView label = mMulti ? new CheckBox(MultiImageSelectorActivity.this) : new TextView(MultiImageSelectorActivity.this);
                    label.setClickable(false);
                    label.setFocusable(false);
                    row.addView(label, new LinearLayout.LayoutParams(0, size, 1));
                    convertView = row;
                }
                LinearLayout row = (LinearLayout) convertView;
                Glide.with(MultiImageSelectorActivity.this).load(new File(path)).centerCrop().into((ImageView) row.getChildAt(0));
                TextView label = (TextView) row.getChildAt(1);
                label.setText(new File(path).getName());
                if (mMulti)
                    ((CheckBox) label).setChecked(mSelected.contains(path));
                return convertView;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mImages.get(position);
                if (!mMulti) {
                    ArrayList<String> one = new ArrayList<String>();
                    one.add(path);
                    finishWith(one);
                    return;
                }
                if (mSelected.contains(path)) {
                    mSelected.remove(path);
                } else if (mSelected.size() >= mMaxCount) {
                    Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    mSelected.add(path);
                }
                updateDoneButton();
                mAdapter.notifyDataSetChanged();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void updateDoneButton() {
        mDoneButton.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        finish();
    }
}
