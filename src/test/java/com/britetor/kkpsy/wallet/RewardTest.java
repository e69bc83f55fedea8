/*
 * Drives RewardActivity under Robolectric as the seeded user 10001. Each test checks both the
 * screen's result and the bean balances the test server holds afterwards. A test builds the screen
 * through reward(), then picks a preset in the radio group or types an amount into the
 * other-amount dialog, and taps reward. waitForResult() then blocks until the success toast shows
 * and the screen finishes after its delay. The expected balances start from the 1280 beans the
 * payer holds.
 */
package com.britetor.kkpsy.wallet;

import static com.britetor.kkpsy.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.RewardActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Rewarding the author of an article, a topic or a feed with golden beans, as the article, topic
 * and feed screens start RewardActivity (extras nick, avatar, uid of the author, mid, type, and
 * position for a feed), the amount going back to them as the result.
 */
public class RewardTest extends AppTestCase {

    /**
     * Logs in as 10001 so the reward is paid from that account. Clearing the shown toasts lets
     * waitForResult match only this reward's toast, which matters when one test rewards twice. The
     * position extra is always 4 and is checked only in the feed case.
     */
    private RewardActivity reward(String author, String mid, int type) {
        loginAs("10001");
        ShadowToast.reset();
        return Robolectric.buildActivity(RewardActivity.class, new Intent().putExtra("nick", "作者")
                .putExtra("avatar", "").putExtra("uid", author).putExtra("mid", mid).putExtra("type", type)
                .putExtra("position", 4)).setup().get();
    }

    /** Waits for the reward to go through and for the screen to close after its 1 s notice. */
    private static void waitForResult(RewardActivity activity) {
        // Only toasts with a custom view are searched, and the texts inside that view are matched,
        // not a plain toast text.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(t -> t.getView() != null && texts(t.getView()).contains("打赏成功，感谢支持精品内容")));
        // The screen finishes one second after the notice, so the main looper is advanced by
        // exactly that span before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private int beans(String uid) {
        // Reads the balance from the server's users record, not from the screen.
        return server.find("users", "uid", uid).get("goldenbeannum").getAsInt();
    }

    private JsonObject lastReward(String list, String field, String id) {
        // The last element is taken as the newest reward; an empty reward array would make get(-1)
        // throw.
        JsonArray rewards = server.find(list, field, id).getAsJsonArray("reward");
        return rewards.get(rewards.size() - 1).getAsJsonObject();
    }

    @Test
    public void aPresetAmountMovesBeansToTheArticleAuthorAndGoesBack() {
        RewardActivity activity = reward("10003", "2", RewardActivity.ARTICLE);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("作者"));
        ((RadioGroup) activity.findViewById(R.id.rg_act_reward)).check(R.id.rb_act_reward_two);
        click(activity, R.id.text_act_reward_reward);
        waitForResult(activity);

        // Preset two is worth 100 beans, so the payer has 1280 − 100 = 1180. The author's 400
        // afterwards means 300 before.
        assertEquals(100, shadowOf(activity).getResultIntent().getIntExtra("reward_num", 0));
        assertEquals(1180, beans("10001"));
        assertEquals(400, beans("10003"));
        assertEquals("10001", lastReward("articles", "aid", "2").get("uid").getAsString());
    }

    @Test
    public void anOtherAmountRewardsATopicAndAFeedReturnsItsPosition() {
        RewardActivity topic = reward("10005", "2", RewardActivity.TOPIC);
        click(topic, R.id.text_act_reward_other);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.text_dialog_reward_reward).performClick();
        // The empty-amount check answers at once without a request, so toast() is read without
        // waiting.
        assertEquals("额度不能为空", toast());
        type(dialog, R.id.edit_dialog_reward, "66");
        dialog.findViewById(R.id.text_dialog_reward_reward).performClick();
        waitForResult(topic);
        assertEquals(66, lastReward("topics", "ftid", "2").get("num").getAsInt());

        // Preset one is worth 80 beans. Server state carries over within the test, so after both
        // rewards the payer holds 1280 − 66 − 80 = 1134.
        RewardActivity feed = reward("10003", "2", RewardActivity.FEED);
        ((RadioGroup) feed.findViewById(R.id.rg_act_reward)).check(R.id.rb_act_reward_one);
        click(feed, R.id.text_act_reward_reward);
        waitForResult(feed);
        // A feed reward hands back the position extra it was started with, here 4.
        assertEquals(4, shadowOf(feed).getResultIntent().getIntExtra("position", 0));
        assertEquals(80, lastReward("feeds", "ufid", "2").get("num").getAsInt());
        assertEquals(1280 - 66 - 80, beans("10001"));
    }

    @Test
    public void noAmountOrTooManyBeansAreRefused() {
        RewardActivity activity = reward("10003", "2", RewardActivity.ARTICLE);
        // Tapping reward with neither a preset nor a typed amount is refused with a toast.
        click(activity, R.id.text_act_reward_reward);
        waitFor(() -> "请选择打赏额度".equals(toast()));

        click(activity, R.id.text_act_reward_other);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // 5000 exceeds the 1280 beans held, so the reward is refused; the screen stays open and
        // the balance is untouched.
        type(dialog, R.id.edit_dialog_reward, "5000");
        dialog.findViewById(R.id.text_dialog_reward_reward).performClick();
        waitFor(() -> "你的豆币不够".equals(toast()));
        assertFalse(activity.isFinishing());
        assertEquals(1280, beans("10001"));
    }
}
