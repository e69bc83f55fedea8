/*
 * Drives HiMemeberActivity's member list, and the older MemberAndManageListActivity reached
 * through an ad record. Rows are read through the adapter with row and nicks, and manage taps an
 * option in the latest popup window. The king's test changes a role, kicks a member for good and
 * searches by nick. It checks the count text, the rows and the forum record; a plain member sees
 * no management controls.
 */
package com.britetor.kkpsy.hi;

import static com.britetor.kkpsy.hi.HiTabTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.Global;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.HiMemeberActivity;
import com.britetor.kkpsy.activity.MemberAndManageListActivity;
import com.britetor.kkpsy.model.Adv;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A forum's members (HiMemeberActivity): the list by role, the search by nick and, for the forum's
 * king, the popup that changes a member's role or kicks them out.
 */
public class HiMemberTest extends AppTestCase {

    static HiMemeberActivity openMembers(int fid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HiMemeberActivity.class).putExtra("forumid", fid);
        return Robolectric.buildActivity(HiMemeberActivity.class, intent).setup().get();
    }

    static View row(ListView list, int i) {
        // Offsets by the list's header count, so row 0 is the first member whatever headers are
        // added.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static List<String> nicks(ListView list) {
        List<String> nicks = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            // Each row is built fresh from the adapter, so the names reflect its current data.
            nicks.add(((TextView) row(list, i).findViewById(R.id.tv_hi_member_item_user_name)).getText().toString());
        }
        return nicks;
    }

    /** Opens the row's management popup and taps the option. */
    static void manage(ListView list, int i, int option) {
        row(list, i).findViewById(R.id.image_view_hi_member_item_setting).performClick();
        // The popup is found as the application's latest popup window, so it must be the one the
        // setting tap just opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
    }

    @Test
    public void theKingPromotesAndKicksMembersAndSearchesThem() {
        loginAs("10001");
        HiMemeberActivity members = openMembers(1);
        TextView count = (TextView) members.findViewById(R.id.text_view_hi_member_count);
        waitFor(() -> "(12)".equals(count.getText().toString()));
        ListView list = (ListView) members.findViewById(R.id.list_view_hi_member);
        assertEquals(View.VISIBLE, members.findViewById(R.id.text_view_member_title).getVisibility());
        assertEquals("游戏达人阿杰", nicks(list).get(4));
        // Row 4 is a member the king may manage, so its setting icon shows.
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.image_view_hi_member_item_setting).getVisibility());

        // 设为大神 stores the god's type; the list reloads and the popup no longer offers it.
        manage(list, 4, R.id.text_view_member_manager_god);
        JsonObject promoted = server.find("forums", "fid", "1").getAsJsonArray("members").get(4).getAsJsonObject();
        // Polls the stored member's type until it equals Global.ROLE_GOD.
        waitFor(() -> promoted.get("type").getAsInt() == Global.ROLE_GOD);
        // settle lets the reload finish; a role change keeps the count at 12.
        settle();
        assertEquals("(12)", count.getText().toString());
        row(list, 4).findViewById(R.id.image_view_hi_member_item_setting).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Once a god, the member no longer gets the make-god option, while the circle option still
        // shows.
        assertEquals(View.GONE, popup.findViewById(R.id.text_view_member_manager_god).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.text_view_member_manager_circle).getVisibility());

        // Kicking row 11 for good drops it from the list and puts uid 10012 in the forum's banned
        // field.
        manage(list, 11, R.id.text_view_member_manager_kick_forever);
        waitFor(() -> "(11)".equals(count.getText().toString()));
        assertTrue(!nicks(list).contains("彩虹棉花糖"));
        assertTrue(server.find("forums", "fid", "1").get("banned").toString().contains("10012"));

        type(members.getWindow().getDecorView(), R.id.edit_text_hi_member_search, "小");
        // The search "小" matches three nicks, in list order.
        waitFor(() -> rows(list) == 3);
        assertEquals(List.of("酷跑小王子", "萌萌哒小仙女", "小鹿乱撞"), nicks(list));
        type(members.getWindow().getDecorView(), R.id.edit_text_hi_member_search, "");
        waitFor(() -> rows(list) == 11);
        // Clearing the search brings back all 11 with no duplicates.
        assertEquals(11, nicks(list).stream().distinct().count());
    }

    @Test
    public void theOldMemberListOpensFromItsAd() {
        JsonElement ad = null;
        for (JsonElement e : server.list("adv")) {
            // Keeps the last ad whose JSON names MemberAndManageListActivity.
            ad = e.toString().contains("MemberAndManageListActivity") ? e : ad;
        }
        Adv adv = new Gson().fromJson(ad, Adv.class);
        // The ad's content is the class to start and its extras are what the screen gets, as an ad
        // tap would pass them.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), adv.getContent()).putExtras(adv.getExtras());
        MemberAndManageListActivity old = Robolectric.buildActivity(MemberAndManageListActivity.class, intent).setup().get();
        ListView list = (ListView) old.findViewById(R.id.listview_act_member_and_manage_list);
        waitFor(() -> rows(list) == 12);
        assertEquals("共有成员12", ((TextView) old.findViewById(R.id.text_act_member_and_manage_list_member)).getText().toString());
        // The old screen shows the same 12 members in its body and its title.
        assertEquals("成员管理(12)", ((TextView) old.findViewById(R.id.text_titlebar_member_and_manage_title)).getText().toString());
    }

    @Test
    public void aPlainMemberCannotManage() {
        loginAs("10007");
        HiMemeberActivity members = openMembers(1);
        ListView list = (ListView) members.findViewById(R.id.list_view_hi_member);
        waitFor(() -> rows(list) == 12);
        // For a plain member both the member title and the setting icons are hidden.
        assertEquals(View.GONE, members.findViewById(R.id.text_view_member_title).getVisibility());
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.image_view_hi_member_item_setting).getVisibility());
    }
}
