/*
 * Checks that CommonWebActivity loads the url its intent carries, both when the settings' about
 * row starts it and when the third adv record is passed through MainActivity's shell. The page
 * helper fetches the loaded address over plain HTTP, so a test can read the title the stub server
 * serves.
 */
package com.britetor.kkpsy.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.CommonWebActivity;
import com.britetor.kkpsy.activity.SettingActivity;
import com.britetor.kkpsy.home.ShellTest;
import com.britetor.kkpsy.model.Adv;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The web page screen, as the settings' about row starts it (web ads start it the same way, with the ad's url). */
public class WebPageTest extends AppTestCase {

    @Test
    public void theAboutRowOpensItsPageInTheWebScreen() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rel_act_setting_about).performClick();
        // The about row's click is captured by the shadow as a started intent, not launched; that
        // intent is then replayed into a real CommonWebActivity.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());

        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.webview_act_common_web);
        // Robolectric's WebView shadow records the last url passed to loadUrl, so this compares it
        // with the intent's "url" extra without any network access.
        assertEquals(intent.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
    }

    /** The HTML page at url, as the web screen loads it. */
    public static String page(String url) throws IOException {
        // try-with-resources closes the stream even when readAllBytes throws. The bytes are
        // decoded as UTF-8, so Chinese titles compare equal to the literals in the tests.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aWebAdOpensThePageOfItsRecord() throws Exception {
        // Index 2 is the third adv in the seed; the title check below ties the loaded page to that
        // record.
        Adv adv = new Gson().fromJson(server.list("adv").get(2), Adv.class);
        // ShellTest.main starts MainActivity with the Adv under extra "adv", and the next intent
        // MainActivity starts is handed to CommonWebActivity.
        Intent intent = shadowOf(ShellTest.main(new Intent().putExtra("adv", adv))).getNextStartedActivity();
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        String shown = shadowOf((WebView) web.findViewById(R.id.webview_act_common_web)).getLastLoadedUrl();
        assertTrue(page(shown).contains("<title>网页：暑期活动</title>"));
    }
}
