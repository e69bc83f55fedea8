/*
 * Splash screen that shows a cached advert image or a default picture, then hands off to
 * MainActivity. On API 23 and above it first needs storage and phone-state permissions. Once they
 * are granted, creatDir starts a three-second fade and creates the app's cache folders, and the
 * end of the fade triggers jumpto. The skip texts, the advert tap and the permission callback can
 * also trigger jumpto. The isjump flag makes sure only the first of these actually starts
 * MainActivity.
 */
package com.britetor.kkpsy.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.GlobalHelper;
import com.britetor.kkpsy.model.Adv;
import com.britetor.kkpsy.shortcutbadger.ShortcutBadger;
import com.liu.mframe.Constants;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.helps.FileHelper;
import com.liu.mframe.net.ImageViewLoader;

public class StartPageActivity extends BaseActivity{
    private Bundle mBundle;
    private ImageView imageView;
    private AlphaAnimation alphAnimation;
    private TextView jumptext, jumptop;
    private boolean isjump = false;
    private Adv adv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the fullscreen window flag before super.onCreate so it is in place before the base
        // class builds the content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 23) {
            // Starts the fade and creates the folders only if all three permissions are already
            // held. Otherwise it asks for all three under request code 9 and waits for
            // onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(StartPageActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(StartPageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(StartPageActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                creatDir();
            } else {
                ActivityCompat.requestPermissions(StartPageActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 9);
            }
        } else {
            creatDir();
        }

        // Runs on every launch, whatever the permission state.
        ShortcutBadger.removeCount(StartPageActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 9) {
            // Only the first result, read external storage, is checked. When it is granted, the
            // app goes straight to MainActivity without waiting for the fade.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                creatDir();
                jumpto();
            } else {
                showToast("即将退出");
                // Leaves the toast visible for two seconds before the splash closes.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Needs imageView and alphAnimation to be assigned already, because it attaches and starts the
     * fade before creating the directories.
     */
    void creatDir() {
        imageView.setAnimation(alphAnimation);
        alphAnimation.start();
        FileHelper.creatDir(Constants.SDFilePath);
        FileHelper.creatDir(Constants.ImageCachePath);
        FileHelper.creatDir(Constants.BLURIMAGEPATH);
        FileHelper.creatDir(Constants.ViewDataCachePath);
        FileHelper.creatDir(Constants.GameDownloadPath);
    }

    @Override
    public void initViewFromXML() {
        hideStatuBar();
        setContent(R.layout.activity_startpage);
        imageView = (ImageView) this.findViewById(R.id.activity_splish_img);
        jumptext = (TextView) this.findViewById(R.id.text_act_startpage_jump);
        jumptop = (TextView) this.findViewById(R.id.text_act_startpage_jump_top);
    }

    @Override
    public void initData() {
        mBundle = new Bundle();
        // A fade from 0.9 to 1.0 alpha over 3000ms. fillAfter keeps the final state, and
        // onAnimationEnd uses the animation as the splash timer.
        alphAnimation = new AlphaAnimation(0.9f, 1.0f);
        alphAnimation.setFillAfter(true);
        alphAnimation.setDuration(3000);
    }

    @Override
    public void loadDataAndFillView() {
        // The cached advert is used only if the image file named "splash" exists. Any exception
        // while loading it or parsing the cached JSON falls back to the default picture and the
        // bottom skip text.
        if (FileHelper.checkFileExists(Constants.ImageCachePath, "splash")) {
            try {
                ImageViewLoader.loadImage(StartPageActivity.this,imageView, Constants.ImageCachePath+"splash");
                String advString= FileHelper.getStringFromFile(Constants.ViewDataCachePath, "splashdata");
                Gson gson=new MyGsonBuilder().createGson();
                adv=gson.fromJson(advString,Adv.class);
                // The top skip button appears only with an advert. The default image shows the
                // bottom skip text instead.
                jumptop.setVisibility(View.VISIBLE);
                jumptext.setVisibility(View.GONE);
            } catch (Exception e) {
                imageView.setImageResource(R.mipmap.startpage_back);
                jumptop.setVisibility(View.GONE);
                jumptext.setVisibility(View.VISIBLE);

            }
        } else {
            imageView.setImageResource(R.mipmap.startpage_back);
            jumptop.setVisibility(View.GONE);
            jumptext.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListener() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the image navigates only when an advert was parsed, and it adds the
                // advert to the bundle so MainActivity receives it.
                if(adv!=null){
                    mBundle.putSerializable("adv",adv);
                    jumpto();
                }
            }
        });
        jumptext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpto();
            }
        });
        jumptop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpto();
            }
        });
        alphAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                jumpto();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    private void jumpto() {
        // Setting isjump first means that even when the fade ending, a skip tap and the permission
        // callback all call this method, MainActivity starts once.
        if(isjump==false){
            isjump = true;
            Intent intent = new Intent(StartPageActivity.this, MainActivity.class);
            String type = getIntent().getStringExtra("tap_type");
            // When the splash was opened from the activity-notice notification, the marker is
            // passed on and the global session flag is set so MainActivity can handle it.
            if ("notify_activity_notice".equals(type)) {
                GlobalHelper.getInstance().setIsToSession(true);
                intent.putExtra("tap_type", "notify_activity_notice");
            }
            //携带splash广告数据(如有)
            intent.putExtras(mBundle);
            startActivity(intent);
            // Finishing removes the splash from the back stack, so pressing back in MainActivity
            // doesn't return here.
            finish();
        }
    }
}
