/*
 * Builds a screen that stacks four sample user cards into a PhotoLayout and lets the user drag a
 * small icon along an arc over the result area to pick an action. initViewFromXML installs the
 * status bar, title bar and content layout. initData then looks up the content views, and both
 * loadDataAndFillView and the touch handler use those fields, so both depend on initData having
 * run first. Each card is filled with fixed text and images and tagged with a string. Releasing
 * the icon near the left or right end of its path calls executDelete or executAdd, which read the
 * tag of the last card added.
 */
package com.britetor.kkpsy.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.view.PhotoLayout;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.net.ImageViewLoader;

@Deprecated
public class BlowActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Card container, result area and drag icon are looked up from the content view in initData
     * and stay null until then.
     */
    LinearLayout linearLayoutFindBlowShow;
    PhotoLayout photoLayoutFindBlowResult;
    ImageView imageViewFindBlowAdd;
    ImageView imageViewFindBlowDelete;
    ImageView imageViewFindBlowUserIcon;
    RelativeLayout relativeLayoutBlowResult;

    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        setTitelBar(R.layout.titlebar_blow);
        setContent(R.layout.activity_blow);

    }

    @Override
    public void initData() {
        linearLayoutFindBlowShow = (LinearLayout) getContentView().findViewById(R.id.linear_layout_find_blow_show);
        photoLayoutFindBlowResult = (PhotoLayout) getContentView().findViewById(R.id.photo_layout_find_blow_result);
        imageViewFindBlowAdd = (ImageView) getContentView().findViewById(R.id.image_view_find_blow_add);
        imageViewFindBlowDelete = (ImageView) getContentView().findViewById(R.id.image_view_find_blow_delete);
        imageViewFindBlowUserIcon = (ImageView) getContentView().findViewById(R.id.image_view_find_blow_user_icon);
        relativeLayoutBlowResult = (RelativeLayout) getContentView().findViewById(R.id.relative_layout_blow_result);

    }

    @Override
    public void loadDataAndFillView() {

        // Inflates four cards. Each card's five images load the same address, and each card gets
        // three description rows and three tags, so every card looks alike.
        for (int i = 0; i < 4; i++) {
            View blowUserItemView = View.inflate(this, R.layout.find_below_shou_result_view, null);

            ImageView imageViewFindBlowUserMainImg = (ImageView) blowUserItemView.findViewById(R.id.image_view_find_blow_user_main_img);
            ImageView imageViewFindBlowUserImgFir = (ImageView) blowUserItemView.findViewById(R.id.image_view_find_blow_user_img_fir);
            ImageView imageViewFindBlowUserImgTwo = (ImageView) blowUserItemView.findViewById(R.id.image_view_find_blow_user_img_two);
            ImageView imageViewFindBlowUserImgThr = (ImageView) blowUserItemView.findViewById(R.id.image_view_find_blow_user_img_thr);
            ImageView imageViewFindBlowUserImgFou = (ImageView) blowUserItemView.findViewById(R.id.image_view_find_blow_user_img_fou);

            TextView textViewFindBlowUserName = (TextView) blowUserItemView.findViewById(R.id.text_view_find_blow_user_name);
            ImageView imageViewFindBlowUserSex = (ImageView) blowUserItemView.findViewById(R.id.image_view_find_blow_user_sex);
            TextView textViewFindBlowUserGame = (TextView) blowUserItemView.findViewById(R.id.text_view_find_blow_user_game);

            LinearLayout linearLayoutFindBlowUserDesc = (LinearLayout) blowUserItemView.findViewById(R.id.linear_layout_find_blow_user_desc);
            LinearLayout linearLayoutFindBlowUserTag = (LinearLayout) blowUserItemView.findViewById(R.id.linear_layout_find_blow_user_tag);


            ImageViewLoader.loadImage(this, imageViewFindBlowUserMainImg, "http://baidu.com/1.jpg");
            ImageViewLoader.loadImage(this, imageViewFindBlowUserImgFir, "http://baidu.com/1.jpg");
            ImageViewLoader.loadImage(this, imageViewFindBlowUserImgTwo, "http://baidu.com/1.jpg");
            ImageViewLoader.loadImage(this, imageViewFindBlowUserImgThr, "http://baidu.com/1.jpg");
            ImageViewLoader.loadImage(this, imageViewFindBlowUserImgFou, "http://baidu.com/1.jpg");

            textViewFindBlowUserName.setText("\u6478\u7838\u7279\u7684\u7f8e\u4e3d\u83c7\u9606");
            textViewFindBlowUserGame.setText("皇室战争");
            imageViewFindBlowUserSex.setImageResource("".endsWith("男") ? R.mipmap.man_icon : R.mipmap.woman_icon);

            // Description rows are appended in order, but the tag loop below inserts at index 0,
            // so each new tag goes in front of the ones already added.
            for (int j = 0; j < 3; j++) {
                View descView = View.inflate(this, R.layout.blow_user_item_text_desc, null);
                TextView textViewDesc = (TextView) descView.findViewById(R.id.text_view_desc_text);
                textViewDesc.setText("我只和土豪交朋友");
                linearLayoutFindBlowUserDesc.addView(descView);
            }
            for (int j = 0; j < 3; j++) {
                TextView tagView = (TextView) View.inflate(this, R.layout.blow_user_item_text_tag, null);
                tagView.setText("高颜值");
                linearLayoutFindBlowUserTag.addView(tagView, 0);

            }

            // The tag is a String, and executAdd and executDelete cast it back to String, so a tag
            // of any other type would fail there with ClassCastException.
            blowUserItemView.setTag("UID类型的唯一标识");
            // Passing getChildCount() as the index appends the card, so the last card inflated
            // ends up as the last child, which is the one the drop handlers read.
            photoLayoutFindBlowResult.addView(blowUserItemView, photoLayoutFindBlowResult.getChildCount());

        }
    }

    @Override
    public void initListener() {
        // Only the back arrow uses this activity as its click listener, so onClick can finish
        // without checking which view was clicked.
        getTitleBar().findViewById(R.id.iv_find_blow_title_back).setOnClickListener(this);
        // measure(0, 0) passes an UNSPECIFIED spec, so each view reports its natural size before
        // layout. These sizes are captured once in final locals and reused for every touch event.
        relativeLayoutBlowResult.measure(0, 0);
        imageViewFindBlowUserIcon.measure(0, 0);
        final int iconWidth = imageViewFindBlowUserIcon.getMeasuredWidth();
        final int iconHeight = imageViewFindBlowUserIcon.getMeasuredHeight();
        final int measuredWidth = relativeLayoutBlowResult.getMeasuredWidth();
        final int measuredHeight = relativeLayoutBlowResult.getMeasuredHeight();
        imageViewFindBlowUserIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int downX = 0;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) event.getX();
                        int diffX = moveX - downX;
                        int left = imageViewFindBlowUserIcon.getLeft();

                        left += diffX;

                        // The arc position is clamped to between 70 and measuredWidth - 70 pixels,
                        // for example 70 to 630 when the area is 700 wide.
                        if (left < 70) {
                            left = 70;
                        }
                        if (left > measuredWidth - 70) {
                            left = measuredWidth - 70;
                        }

                        // Icon follows a sine arc across the result area
                        int top = measuredHeight - (int) (Math.sin(Math.toRadians(left * 180 / measuredWidth)) * measuredHeight);
                        // With an area of 700 by 300 and left 350, the angle above is 350*180/700
                        // = 90 degrees, sin is 1 and top is 0, the top of the area. At left 70 the
                        // integer division gives 18 degrees, sin is about 0.309 and top is 300 -
                        // 92 = 208. The icon is then drawn 28 pixels left of that point at its
                        // measured size. A measured width of zero would make that integer division
                        // throw ArithmeticException.
                        imageViewFindBlowUserIcon.setLeft(left - 28);
                        imageViewFindBlowUserIcon.setRight(iconWidth + left - 28);
                        imageViewFindBlowUserIcon.setTop(top);
                        imageViewFindBlowUserIcon.setBottom(iconHeight + top);
                        break;
                    // On release the icon's current left edge, which is the clamped value minus
                    // 28, is compared with a threshold near each end of the path. Between the two
                    // thresholds neither action runs.
                    case MotionEvent.ACTION_UP:
                        if (imageViewFindBlowUserIcon.getLeft() < 80) {
                            executDelete();
                        } else if (imageViewFindBlowUserIcon.getLeft() > measuredWidth - 70 - 10) {
                            executAdd();
                        }
                        // Positions set through setLeft and setTop are not kept by layout, so
                        // requesting a layout returns the icon to where its layout places it once
                        // the drag ends.
                        relativeLayoutBlowResult.requestLayout();
                        break;

                }
                // Returning true consumes the DOWN event, and that is what makes the view keep
                // delivering the following MOVE and UP events to this listener.
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        finish();
    }


    /**
     * Reads the tag of the last child of the PhotoLayout. With no children, getChildAt(-1) returns
     * null and the getTag call throws NullPointerException.
     */
    private void executAdd() {
        String tag = (String) photoLayoutFindBlowResult.getChildAt(photoLayoutFindBlowResult.getChildCount() - 1).getTag();
    }

    /**
     * Uses the same lookup as executAdd, the tag of the last card, and fails the same way when the
     * layout is empty.
     */
    private void executDelete() {
        String tag = (String) photoLayoutFindBlowResult.getChildAt(photoLayoutFindBlowResult.getChildCount() - 1).getTag();
    }
}
