/*
 * Tests the one-to-one chat in ConversationActivity. open() starts the chat with a stub-server
 * user, content() reads a row as its adapter draws it, and pullDown() fires the refresh listener
 * directly to load older history. The first test loads 10 messages, pages back to 12 and sends a
 * thirteenth. It then logs in as the partner and uses ApiProvider with a Recorder to find the
 * message first in both the session list and the chat history. The second test checks that empty
 * input only shows a toast, and that a send refused after the server ends the session keeps the
 * text and stores nothing.
 */
package com.britetor.kkpsy.notify;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.ConversationActivity;
import com.britetor.kkpsy.model.GetMessageInfoList;
import com.britetor.kkpsy.model.GetMessageList;
import com.britetor.kkpsy.model.MessageInfoItem;
import com.britetor.kkpsy.model.MessageItem;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.provider.ApiProvider;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import stubserver.StubServer;

/**
 * The chat with one user: its history paged back by pulling down, and sending, after which the
 * other user reads the message in their session list and chat.
 */
public class ConversationTest extends AppTestCase {

    @Test
    public void historyPagesBackAndASentMessageReachesTheOtherUser() throws Exception {
        loginAs("10001");
        ConversationActivity chat = open(server, "10002");
        ListView list = (ListView) chat.findViewById(R.id.listview_act_conversation);
        // The first page holds 10 messages. Row 0 is the oldest, and row 9 is the user's own
        // latest message.
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("萌萌哒小仙女", ((TextView) chat.findViewById(R.id.textview_titlebar_title)).getText().toString());
        assertEquals("晚上一起跑酷吗", content(list, 0));
        assertEquals("right:不见不散", content(list, 9));

        pullDown((SwipeRefreshLayout) chat.findViewById(R.id.swipeRefreshlayout_act_conversation));
        // Pulling down puts the 2 older messages in front, so the former row 0 moves to index 2.
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("在吗？", content(list, 0));
        assertEquals("right:在的，怎么了", content(list, 1));

        EditText input = (EditText) chat.findViewById(R.id.edit_act_conversation_input);
        input.setText("今晚八点见");
        chat.findViewById(R.id.btn_act_conversation_send).performClick();
        // The sent message is appended at index 12, and the input is cleared.
        waitFor(() -> list.getAdapter().getCount() == 13);
        assertEquals("right:今晚八点见", content(list, 12));
        assertEquals("", input.getText().toString());

        loginAs("10002");
        Recorder recorder = new Recorder();
        // From here on the server's view is checked through the partner's login and ApiProvider,
        // not through the UI.
        ApiProvider provider = new ApiProvider(RuntimeEnvironment.getApplication(), recorder);
        provider.getMessageList(1);
        waitFor(recorder::finished);
        // Recorder objects line up with events, so index 1 is the success payload that follows
        // start at 0. The newest session comes first and is still unread (unsealed 0).
        MessageItem session = ((GetMessageList) recorder.objects.get(1)).getMessage().get(0);
        assertEquals("10001", session.getUser().getUid());
        assertEquals("今晚八点见", session.getContent());
        assertEquals(0, session.getUnSealed());
        provider.getMessageInfo("10001", 1);
        // Six events are start, success and finish for both calls, so objects.get(4) is the second
        // call's success payload; its first entry is the newest message.
        waitFor(() -> recorder.events.size() == 6 && recorder.finished());
        MessageInfoItem last = ((GetMessageInfoList) recorder.objects.get(4)).getList().get(0);
        assertEquals("10001", last.getFromUser());
        assertEquals("今晚八点见", last.getContent());
    }

    @Test
    public void emptyTextIsNotSentAndARefusedSendKeepsTheText() {
        loginAs("10001");
        ConversationActivity chat = open(server, "10002");
        ListView list = (ListView) chat.findViewById(R.id.listview_act_conversation);
        waitFor(() -> list.getAdapter().getCount() == 10);
        // Server-side message count before the refused send, used to show that nothing was stored.
        int messages = server.list("messages").size();

        chat.findViewById(R.id.btn_act_conversation_send).performClick();
        assertEquals("请输入信息", ShadowToast.getTextOfLatestToast());

        // Ending the user's server sessions makes the next send come back as not logged in.
        server.endSessions("10001");
        EditText input = (EditText) chat.findViewById(R.id.edit_act_conversation_input);
        input.setText("还在吗");
        chat.findViewById(R.id.btn_act_conversation_send).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // Lets the remaining callbacks run before checking that neither the list nor the server
        // gained a message.
        settle();
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("还在吗", input.getText().toString());
        assertEquals(messages, server.list("messages").size());
    }

    /** Opens the chat with uid as a session row, a profile or the older profile page starts it. */
    static ConversationActivity open(StubServer server, String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class);
        // The chat takes its partner as a serialized User under "user_info", parsed from the stub
        // server's record.
        intent.putExtra("user_info", new Gson().fromJson(server.user(uid), User.class));
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
    }

    /** A row's text, "right:" before one's own messages. */
    static String content(ListView list, int i) {
        // A null convertView makes the adapter draw a fresh row, independent of what the list has
        // laid out.
        View row = list.getAdapter().getView(i, null, list);
        TextView left = (TextView) row.findViewById(R.id.text_item_conversation_left_content);
        TextView right = (TextView) row.findViewById(R.id.text_item_conversation_right_content);
        // Each row shows one side. When the left text is hidden, the right text is returned with
        // the prefix.
        return left.getVisibility() == View.VISIBLE ? left.getText().toString() : "right:" + right.getText();
    }

    /** The user pulls the list down: the layout calls its refresh listener. */
    static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read reflectively. This depends on that field name in the support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
