/*
 * Drives the app from the launch screen. The splash's jump control should start MainActivity,
 * which is then built from the captured intent. The test polls MainActivity until server-fed text
 * appears. The texts helper flattens the visible text of a view tree, and other tests import it.
 */
package com.britetor.kkpsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britetor.kkpsy.activity.MainActivity;
import com.britetor.kkpsy.activity.StartPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the launcher's splash leads to MainActivity, whose Home tab shows what the server
 * sent. Run alone (README) it prints what the screen shows.
 */
public class StartTest extends AppTestCase {

    @Test
    public void theSplashLeadsToTheHomeTabFilledFromTheServer() {
        // The permissions are granted before the splash is built, so its setup sees them as
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        StartPageActivity splash = Robolectric.setupActivity(StartPageActivity.class);
        splash.findViewById(R.id.text_act_startpage_jump).performClick();
        // Robolectric only records the started intent rather than launching it, so the intent is
        // taken here and built by hand.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the captured intent, so any extras the splash added reach MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Replies arrive from other threads, so the main looper keeps running until this text
        // shows; only then is the full list read.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("星际跑酷"));

        List<String> shown = texts(main.getWindow().getDecorView());
        System.out.println("MainActivity shows: " + shown);
        assertTrue(shown.contains("【精华】无尽模式破十万分心得"));
    }

    /** The texts of the visible TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that isn't VISIBLE hides its whole subtree, so its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // A view's own text comes before its children's, and children are walked depth first,
        // which gives the layout order; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
