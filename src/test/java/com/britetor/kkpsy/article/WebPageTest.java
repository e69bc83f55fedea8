package com.britetor.kkpsy.article;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.CommonWebActivity;
import com.britetor.kkpsy.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The web page screen, as the settings' about row starts it (web ads start it the same way, with the ad's url). */
public class WebPageTest extends AppTestCase {

    @Test
    public void theAboutRowOpensItsPageInTheWebScreen() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rel_act_setting_about).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());

        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.webview_act_common_web);
        assertEquals(intent.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
    }
}
