/*
 * Two `WiFiServiceDiscoveryActivity` instances in one process act as two phones. The
 * `ShadowWifiDirect` shadow pairs them, and they talk over a real loopback socket. The test then
 * swaps names, plays a five-in-a-row game, sends a chat line and has one side quit. AsyncTasks go
 * to a paused executor, so the end-of-game dialogs appear only after `timer.runAll()`. Because the
 * socket threads are real, every cross-phone check polls with `waitFor`.
 */
package com.belrelix.caroforhd;

import static com.belrelix.caroforhd.rival_humanTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiDirect.class)
public class WiFiServiceDiscoveryActivityTest {

    /**
     * Polls up to 1000 times, 10 ms apart (about 10 s). Each round idles the main looper, so
     * handler messages posted by the socket threads get processed. The final assert fails if the
     * condition never became true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /* the dialog that the phone showed last */
    private static Dialog dialogOf(Activity phone) {
        // Searches from the newest dialog and matches by base context, because a dialog's context
        // wraps the activity. It assumes such a dialog exists, and an index of -1 throws
        // otherwise.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; ; i--) {
            if (((ContextWrapper) dialogs.get(i).getContext()).getBaseContext() == phone) {
                return dialogs.get(i);
            }
        }
    }

    private static String text(Activity phone, int id) {
        return ((TextView) phone.findViewById(id)).getText().toString();
    }

    @Test
    public void twoPhonesConnectPlayChatAndQuit() throws Exception {
        PausedExecutorService timer = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(timer);
        final Activity a = Robolectric.setupActivity(WiFiServiceDiscoveryActivity.class);
        final Activity b = Robolectric.setupActivity(WiFiServiceDiscoveryActivity.class);
        // The board exists only after `MY_HANDLE` adds the chat fragment, so this waits until both
        // sockets are up.
        waitFor(() -> a.findViewById(R.id.banco) != null && b.findViewById(R.id.banco) != null);

        ((TextView) dialogOf(a).findViewById(R.id.txtUsername)).setText("An");
        // Phone a logs in as "An", while phone b clears the name. Each phone then shows the
        // other's name, with "Ẩn Danh" for b.
        dialogOf(a).findViewById(R.id.btnLoginLL).performClick();
        dialogOf(b).findViewById(R.id.btnClearLL).performClick();
        waitFor(() -> text(a, R.id.name2).equals("Ẩn Danh") && text(b, R.id.name2).equals("An"));

        /* ten seconds left on the timer label does not end the game */
        ((WiFiChatFragment) a.getFragmentManager().findFragmentById(android.R.id.content))
                .handler.obtainMessage(0, 10, 0).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        // The label is expected to read the arg1 value followed by "s".
        assertEquals("10s", text(a, R.id.textView1));

        final BanCo boardA = a.findViewById(R.id.banco), boardB = b.findViewById(R.id.banco);
        // Phone a plays row 7 and phone b plays row 9, columns 0 to 3. Each move is awaited on the
        // other board, where the opponent's stone shows as 2. After four moves each, a's tap at
        // (7,4) completes five.
        for (int col = 0; col < 4; col++) {
            final int placed = col;
            tap(boardA, 7, col);
            waitFor(() -> boardB.m_matrixState[7][placed] == 2);
            tap(boardB, 9, col);
            waitFor(() -> boardA.m_matrixState[9][placed] == 2);
        }
        tap(boardA, 7, 4);
        // Phone a's toast comes from its own move, while b's comes only after the remote move
        // arrives.
        assertEquals("You Win", rival_humanTest.toastText());
        waitFor(() -> boardB.m_matrixState[7][4] == 2);
        assertEquals("You Lose", rival_humanTest.toastText());

        ((TextView) b.findViewById(R.id.txtChatLine)).setText("chào");
        b.findViewById(R.id.button1).performClick();
        final ListView chatA = a.findViewById(R.id.listview);
        // The sender's list shows the line as "Me: …" at once. The receiver's list shows it later,
        // under the sender's name.
        assertEquals("Me: chào", ((ListView) b.findViewById(R.id.listview)).getAdapter().getItem(0));
        waitFor(() -> chatA.getCount() == 1);
        assertEquals("Ẩn Danh: chào", chatA.getAdapter().getItem(0));

        // Releases the one-second wait in `Finish_AsyncTask`, and idling then runs `onPostExecute`
        // to show the dialogs.
        timer.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogOf(b).isShowing());
        // Saying "no" on phone a finishes it and sends the quit text. Phone b is expected to open
        // the menu and toast a's name.
        dialogOf(a).findViewById(R.id.no).performClick();
        assertTrue(a.isFinishing());
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        assertEquals(Main2Activity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertEquals("An đã thoát", ShadowToast.getTextOfLatestToast());
    }
}
