/*
 * Checks the sign-in screen as user 10001 against the test server. It covers the total in
 * text_activity_sign_day, the consecutive-day count spread over three single-digit views, and
 * whether the sign-in button is enabled. Each test sets up server data, opens the screen through
 * signIn() and waits for the counts to load. It then taps the button and compares the screen with
 * the server's records. The seeded user starts with 12 days in total, a streak of 000 and 1280
 * beans.
 */
package com.britetor.kkpsy.wallet;

import static com.britetor.kkpsy.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.SignInActivity;
import com.britetor.kkpsy.provider.ApiProvider;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * The daily tuhao sign-in: the counts, the sign-in itself, the seven-day reward notice.
 */
public class SignInTest extends AppTestCase {

    private SignInActivity signIn() {
        loginAs("10001");
        return Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    private String keepDays(SignInActivity activity) {
        // Joins the three digit views into one string, so a streak of seven reads "007".
        return ((TextView) activity.findViewById(R.id.text_activity_sign_day_first)).getText().toString()
                + ((TextView) activity.findViewById(R.id.text_activity_sign_day_second)).getText()
                + ((TextView) activity.findViewById(R.id.text_activity_sign_day_third)).getText();
    }

    private String total(SignInActivity activity) {
        return ((TextView) activity.findViewById(R.id.text_activity_sign_day)).getText().toString();
    }

    @Test
    public void signingInCountsTheDayOnce() {
        SignInActivity activity = signIn();
        View button = activity.findViewById(R.id.image_activity_sign_signin);
        // A total of 12 and a streak of 000 are the seeded values; the button is enabled since
        // today is not yet signed.
        waitFor(() -> "累计签到：12天".equals(total(activity)));
        assertEquals("000", keepDays(activity));
        assertTrue(button.isEnabled());

        button.performClick();
        // Signing in raises the total to 13 and the streak to 001 and disables the button. It also
        // stores today's ISO date as lastsign on the server.
        waitFor(() -> "累计签到：13天".equals(total(activity)));
        assertEquals("001", keepDays(activity));
        assertFalse(button.isEnabled());
        assertEquals(LocalDate.now().toString(), server.find("users", "uid", "10001").get("lastsign").getAsString());

        // A fresh screen reads the server's record and shows the button disabled for the rest of
        // the day.
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
        waitFor(() -> "累计签到：13天".equals(total(again)));
        assertFalse(again.findViewById(R.id.image_activity_sign_signin).isEnabled());
    }

    @Test
    public void theSeventhDayInARowBringsTheBonus() {
        JsonObject me = server.find("users", "uid", "10001");
        // A sign-in yesterday with a streak of 6 makes today the seventh day in a row. Both values
        // are set through the object server.find returns, before the screen loads.
        me.addProperty("lastsign", LocalDate.now().minusDays(1).toString());
        me.addProperty("keepsigncnt", 6);
        SignInActivity activity = signIn();
        waitFor(() -> "006".equals(keepDays(activity)));

        click(activity, R.id.image_activity_sign_signin);
        waitFor(() -> "007".equals(keepDays(activity)));
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("连续签到7天，额外奖励30豆币"));
        // 1310 is the seeded 1280 plus the 30-bean bonus.
        assertEquals(1310, me.get("goldenbeannum").getAsInt());
    }

    @Test
    public void aRefusedSignInKeepsTheButtonAndAFailedLoadShowsTheError() throws Exception {
        SignInActivity activity = signIn();
        waitFor(() -> "累计签到：12天".equals(total(activity)));
        // Today is marked as signed on the server only after the screen has loaded, so the button
        // is still offered but the server refuses. The button stays enabled after the refusal.
        server.find("users", "uid", "10001").addProperty("lastsign", LocalDate.now().toString());
        click(activity, R.id.image_activity_sign_signin);
        waitFor(() -> "今天已经签到过了".equals(toast()));
        assertTrue(activity.findViewById(R.id.image_activity_sign_signin).isEnabled());

        // With the server unreachable, a new screen's load ends in the error layer.
        deadServer();
        SignInActivity failed = Robolectric.buildActivity(SignInActivity.class).setup().get();
        waitFor(() -> errorLayer(failed.getWindow().getDecorView()) != null);
    }
}
