/*
 * Exercises the feed-posting screen against the stub server: text entry, pictures returned as a
 * picker result, a voice clip, and the title bar's finish button, which uploads and posts. The
 * helpers build the screen, hand it two real PNG files through the picker result, and put an AMR
 * file where the screen takes its recording, because Robolectric's recorder writes nothing. Each
 * test then checks the last entry in the server's feeds list, or that none was added when a post
 * is refused.
 */
package com.britetor.kkpsy.find;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.ReleaseDynamicActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Posting a feed (发布动态): text, pictures from the picker, a voice clip, the uploads and
 * releaseDynamic.
 */
public class ReleaseDynamicTest extends AppTestCase {

    /**
     * Runs the activity through setup so that its views and grid adapter exist before a test
     * touches them.
     */
    private ReleaseDynamicActivity open() {
        return Robolectric.buildActivity(ReleaseDynamicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReleaseDynamicActivity.class)).setup().get();
    }

    /** Picks two pictures: the picker hands back their paths under "select_result". */
    private void pickTwoPictures(ReleaseDynamicActivity screen) throws IOException {
        // Writes two 40 by 30 PNG files into the cache, so the screen gets paths to images that
        // really decode.
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            File file = new File(screen.getCacheDir(), "shot" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        GridView grid = (GridView) screen.findViewById(R.id.grid_view_release_dynamic_image);
        // With nothing picked, cell 0 of the grid opens the picker for a result, with a limit of
        // nine pictures.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_view_release_dynamic_image).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(9, picker.getIntExtra("max_select_count", 0));
        // Hands both paths back as the picker's result; the grid then holds three cells, one more
        // than the two pictures.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        assertEquals(3, grid.getAdapter().getCount());
    }

    /**
     * Holds the record button while the microphone fills the file with 150 AMR frames (3 s);
     * Robolectric's MediaRecorder records nothing, so the test writes what it would have.
     */
    private byte[] recordThreeSeconds(ReleaseDynamicActivity screen) throws IOException {
        View record = screen.findViewById(R.id.image_view_release_dynamic_record);
        // Pressing down starts the take; the file is written between down and up, so the recording
        // the screen uploads after release holds exactly these bytes.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // 6 header bytes plus 150 blocks of 32 make 4,806 bytes; the loop sets the first byte of
        // each block, at offsets 6, 38, 70 and so on.
        byte[] amr = new byte[6 + 150 * 32];
        System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
        for (int i = 6; i < amr.length; i += 32) {
            amr[i] = 0x3C;
        }
        // Written to the external cache folder under the name the screen uses for its recording.
        Files.write(new File(screen.getExternalCacheDir(), "user_decorde_dynamic.amr").toPath(), amr);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The screen's 61 s limit also ends the take; Robolectric's clock lets that pass at once.
        settle();
        return amr;
    }

    private JsonObject lastFeed() {
        // Reads the last element of the server's feeds list, the one the tests treat as just
        // posted; it throws on an empty list.
        JsonElement last = server.list("feeds").get(server.list("feeds").size() - 1);
        return last.getAsJsonObject();
    }

    @Test
    public void aFeedWithTextTwoPicturesAndAVoiceClipIsUploadedAndPosted() throws IOException {
        // Every media source reports 3000 ms, so the voice length label reads 3'.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        loginAs("10006");
        ReleaseDynamicActivity screen = open();
        ((TextView) screen.findViewById(R.id.edit_text_release_dynamic_input)).setText("今晚一起开黑");
        pickTwoPictures(screen);
        byte[] amr = recordThreeSeconds(screen);
        TextView length = (TextView) screen.findViewById(R.id.text_view_release_dynamic_voice_length);
        assertEquals("3'", length.getText().toString());
        screen.findViewById(R.id.image_view_release_dynamic_voice_line).performClick();

        // Waiting for isFinishing lets the uploads and the post finish before the server is read.
        screen.findViewById(R.id.text_titlebar_modify_name_and_sub_finish).performClick();
        waitFor(screen::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject feed = lastFeed();
        assertEquals("10006", feed.get("uid").getAsString());
        assertEquals("今晚一起开黑", feed.get("content").getAsString());
        // A post with text, pictures and voice is type 9; the second test shows that text and
        // pictures without voice give type 8.
        assertEquals(9, feed.get("type").getAsInt());
        assertEquals(2, feed.getAsJsonArray("images").size());
        assertEquals(3, feed.get("second").getAsInt());
        // The sound on the server, looked up by the file name stored in the feed, must match the
        // recorded bytes exactly.
        assertArrayEquals(amr, server.file(feed.getAsJsonObject("sound").get("file").getAsString()));
    }

    @Test
    public void emptyTextIsRefusedAndARefusedPostCanBeSentAgainWithoutDoublePictures() throws IOException {
        loginAs("10006");
        ReleaseDynamicActivity screen = open();
        int feeds = server.list("feeds").size();
        // With the input empty, the finish button only shows a toast and posts nothing.
        screen.findViewById(R.id.text_titlebar_modify_name_and_sub_finish).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        ((TextView) screen.findViewById(R.id.edit_text_release_dynamic_input)).setText("晒图");
        pickTwoPictures(screen);
        // Ending 10006's sessions makes the post fail with a login prompt; the progress dialog
        // must be closed and the feed count unchanged.
        server.endSessions("10006");
        screen.findViewById(R.id.text_titlebar_modify_name_and_sub_finish).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(feeds, server.list("feeds").size());

        // After a new login the same screen posts again; the feed holds two images, not four, so
        // the refused attempt must not leave its pictures queued a second time.
        loginAs("10006");
        screen.findViewById(R.id.text_titlebar_modify_name_and_sub_finish).performClick();
        waitFor(screen::isFinishing);
        assertEquals(feeds + 1, server.list("feeds").size());
        assertEquals(8, lastFeed().get("type").getAsInt());
        assertEquals(2, lastFeed().getAsJsonArray("images").size());
        // With no recording, the feed's sound file name is empty.
        assertTrue(lastFeed().getAsJsonObject("sound").get("file").getAsString().isEmpty());
    }

    @Test
    public void aPickedFileThatIsNotAPictureStopsTheUploadWithAMessage() throws IOException {
        // As on a device, a file that is no picture decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        loginAs("10006");
        ReleaseDynamicActivity screen = open();
        int feeds = server.list("feeds").size();
        ((TextView) screen.findViewById(R.id.edit_text_release_dynamic_input)).setText("晒图");
        // A text file is returned as the picked picture; since invalid image data no longer
        // decode, the picture upload fails before any post is made.
        File note = new File(screen.getCacheDir(), "note.txt");
        Files.write(note.toPath(), "not a picture".getBytes());
        GridView grid = (GridView) screen.findViewById(R.id.grid_view_release_dynamic_image);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_view_release_dynamic_image).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(note.getPath());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        screen.findViewById(R.id.text_titlebar_modify_name_and_sub_finish).performClick();
        // No finishing screen marks the end of a failed attempt, so settle runs the pending work
        // before the checks.
        settle();
        // The failure must show the picture-upload toast, close the dialog and leave the feeds
        // untouched.
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(feeds, server.list("feeds").size());
    }
}
