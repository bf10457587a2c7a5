/*
 * Drives HomeActivity under Robolectric against a local PushServer that accepts only KEY and is
 * built fresh for each test. The helpers open the activity, type into its fields by view id, and
 * tap Send through the menu; send() then waits until a new toast appears and returns its text,
 * which is the app's verdict on the answer. The tests cover a successful send and its recorded
 * payload, refused sends, the order of empty-field errors, custom data rows, the saved-key
 * checkbox and topic suggestions across two starts.
 */
package com.melnebex.fcmpushsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static final String KEY = "good-key";
    private PushServer push;

    // Started once Robolectric is up, so that its TLS engine is made under the same providers as the app's.
    @Before
    public void startPushService() throws Exception {
        // A new server per test keeps received() empty at the start, so each test can read its own
        // first message at index 0.
        push = new PushServer(KEY);
        push.start();
    }

    @After
    public void stopPushService() {
        push.stop();
    }

    /**
     * Each call builds a new activity instance; tests that open a second one use it as the next
     * start, so whatever the first instance stored must carry over.
     */
    static HomeActivity open() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    static void type(HomeActivity home, int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    static String text(HomeActivity home, int id) {
        return ((EditText) home.findViewById(id)).getText().toString();
    }

    static void fill(HomeActivity home, String title, String body, String key, String topic) {
        type(home, R.id.edt_push_title, title);
        type(home, R.id.edt_push_body, body);
        type(home, R.id.edt_server_key, key);
        type(home, R.id.edt_push_topic, topic);
    }

    /** Taps Send and waits for the answer's message. */
    static String send(HomeActivity home) throws InterruptedException {
        // The count is taken before the tap, so a toast left over from an earlier send in the same
        // test cannot end the wait.
        int shown = ShadowToast.shownToastCount();
        shadowOf(home).clickMenuItem(R.id.ic_send);
        await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Runs up to 200 rounds of draining the main looper and sleeping 25 ms, which is about 5 s in
     * all, then asserts, so a missing answer fails the test instead of hanging it.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void sendReachesThePushServiceAndClearsTheFields() throws Exception {
        HomeActivity home = open();
        fill(home, "Hello", "World", KEY, "news");
        assertEquals("Push sent successfully", send(home));

        PushServer.Message message = push.received().get(0);
        assertEquals(KEY, message.key);
        assertEquals("news", message.topic);
        assertEquals("Hello", message.title);
        assertEquals("World", message.text);
        // No custom rows were added, so the request carries no data object.
        assertNull(message.data);
        // A successful send leaves all four fields empty, including the server key, because the
        // save box is unchecked here.
        for (int id : new int[]{R.id.edt_push_title, R.id.edt_push_body, R.id.edt_server_key, R.id.edt_push_topic}) {
            assertEquals("", text(home, id));
        }
    }

    @Test
    public void refusedSendsShowAnAlertAndKeepTheFields() throws Exception {
        HomeActivity home = open();
        fill(home, "Hello", "World", "unknown-key", "news");
        assertEquals("Something went wrong...", send(home)); // HTTP 401
        // The space is outside TOPIC's character class, so the server answers 200 with an
        // InvalidTopic error and records nothing.
        fill(home, "Hello", "World", KEY, "no spaces");
        assertEquals("Something went wrong...", send(home)); // an answer without "message_id"
        assertTrue(push.received().isEmpty());
        assertEquals("Hello", text(home, R.id.edt_push_title));
    }

    @Test
    public void emptyFieldsAreFlaggedOneAtATimeAndNothingIsSent() {
        HomeActivity home = open();
        int[] fields = {R.id.edt_push_title, R.id.edt_push_body, R.id.edt_server_key, R.id.edt_push_topic};
        // Each tap flags only the first empty field in title, body, key, topic order; filling that
        // field moves the error on to the next one.
        for (int field : fields) {
            shadowOf(home).clickMenuItem(R.id.ic_send);
            EditText edit = home.findViewById(field);
            assertEquals("Field is empty", String.valueOf(edit.getError()));
            edit.setText(" x ");
        }
        // Every tap in the loop still had one field empty, and the topic is filled only after the
        // last tap.
        assertNull(ShadowDialog.getLatestDialog()); // no "Sending..." dialog: no send started
    }

    @Test
    public void customRowsWithAKeyAreSentUnderDataAndRemovedRowsAreNot() throws Exception {
        HomeActivity home = open();
        LinearLayout rows = home.findViewById(R.id.ll_custom_params);
        for (String key : new String[]{"a", "b", "c"}) {
            addRow(home, key);
        }
        // A row with an empty key is left out of data, as the assertion on b and c shows.
        addRow(home, "");
        removeRow(rows, 0); // a
        addRow(home, "d");
        // Index 3 is d: removing a shifted b, c and the empty row to 0 to 2, and d was appended
        // after them.
        removeRow(rows, 3); // d, added after a removal
        // The key is typed with the "key=" prefix already on it, yet the server, which strips one
        // such prefix, must still see KEY.
        fill(home, "Hello", "World", "key=" + KEY, "news");
        assertEquals("Push sent successfully", send(home));

        PushServer.Message message = push.received().get(0);
        assertEquals(KEY, message.key);
        assertEquals("{\"b\":\"b-value\",\"c\":\"c-value\"}", message.data.toString());
        // After a successful send no custom rows are left.
        assertEquals(0, rows.getChildCount());
    }

    private static void addRow(HomeActivity home, String key) {
        home.findViewById(R.id.txt_add_custom_param).performClick();
        LinearLayout rows = home.findViewById(R.id.ll_custom_params);
        // Add always appends, so the new row is the last child.
        LinearLayout row = (LinearLayout) rows.getChildAt(rows.getChildCount() - 1);
        ((EditText) row.findViewById(R.id.edt_custom_key)).setText(key);
        ((EditText) row.findViewById(R.id.edt_key_value)).setText(key + "-value");
    }

    private static void removeRow(LinearLayout rows, int index) {
        rows.getChildAt(index).findViewById(R.id.ic_remove_param).performClick();
    }

    @Test
    public void checkedBoxStoresTheKeyForTheNextStartAndKeepsItAfterASend() throws Exception {
        HomeActivity home = open();
        type(home, R.id.edt_server_key, KEY);
        ((CheckBox) home.findViewById(R.id.chk_save_key)).setChecked(true);

        HomeActivity next = open();
        assertEquals(KEY, text(next, R.id.edt_server_key));
        assertTrue(((CheckBox) next.findViewById(R.id.chk_save_key)).isChecked());
        fill(next, "Hello", "World", KEY, "news");
        assertEquals("Push sent successfully", send(next));
        // Unlike a send with the box unchecked, the key stays in its field.
        assertEquals(KEY, text(next, R.id.edt_server_key));
    }

    @Test
    public void sentTopicsAreSuggestedAfterOneCharacterOnTheNextStart() throws Exception {
        HomeActivity home = open();
        fill(home, "Hello", "World", KEY, "news");
        send(home);
        fill(home, "Hello", "World", KEY, "sports");
        send(home);

        // A fresh start: "n" should match only "news" among the two sent topics.
        AutoCompleteTextView topic = open().findViewById(R.id.edt_push_topic);
        topic.setText("n");
        ListAdapter suggestions = topic.getAdapter();
        // The suggestion list fills only after filtering runs, so it waits instead of reading the
        // count at once.
        await(() -> suggestions.getCount() == 1);
        assertEquals("news", suggestions.getItem(0));
    }
}
