/*
 * Robolectric tests that play two-player caro on the BanCo board with simulated taps, then check
 * the win toast, the disabled board, the finish dialog's play-again and quit buttons, and the
 * five-in-a-row rule itself. AsyncTask work goes to a paused executor, so the turn countdown and
 * the dialog's wait run only when a test calls runAll() and then idles the main looper.
 */
package com.belrelix.caroforhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class rival_humanTest {
    // holds the turn countdown and the finish dialog's wait until runAll()
    final PausedExecutorService timer = new PausedExecutorService();

    /**
     * Runs before setupActivity in each test, so the activity's AsyncTasks land on the paused
     * executor.
     */
    @Before
    public void holdClock() {
        ShadowPausedAsyncTask.overrideExecutor(timer);
    }

    static void tap(BanCo board, int row, int col) {
        // Assumes the grid begins 8 pixels in, and the extra pixel keeps the touch inside the
        // cell; e.g. row 3, col 0 with 40-pixel cells gives (9, 129).
        float x = 8 + col * board.m_nCellSize + 1, y = 8 + row * board.m_nCellSize + 1;
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_message))
                .getText().toString();
    }

    static Dialog finishDialog(PausedExecutorService timer) {
        // Releases the held tasks, then idles the main looper so their results reach the UI thread
        // and the dialog appears.
        timer.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /* X on row xRow from fromCol, O on the row below, until X has five */
    private static void xWinsOnRow(BanCo board, int xRow, int fromCol) {
        // X must be to move; e.g. fromCol 1 on row 3 puts X at (3,1)..(3,3) and O at (4,1)..(4,3),
        // then X at (3,4), completing five with X at (3,0).
        for (int col = fromCol; col < 4; col++) {
            tap(board, xRow, col);
            tap(board, xRow + 1, col);
        }
        tap(board, xRow, 4);
    }

    @Test
    public void twoPlayersAlternateUntilFiveThenPlayAgainOrQuit() {
        rival_human game = Robolectric.setupActivity(rival_human.class);
        BanCo board = game.findViewById(R.id.banco);
        tap(board, 3, 0);
        tap(board, 3, 0); // taken: ignored, O still to move
        assertEquals(2, board.m_nCurrentPlayer);
        tap(board, 4, 0);
        assertEquals(2, board.m_matrixState[4][0]);
        xWinsOnRow(board, 3, 1);
        assertEquals("Quân X thắng", toastText());
        assertFalse(board.isEnabled());
        Dialog dialog = finishDialog(timer);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes).performClick();
        assertTrue(board.isEnabled());
        assertEquals(0, board.m_matrixState[3][0]);
        assertEquals(1, board.m_nCurrentPlayer);

        // After the reset X moves first on an empty board, so fromCol 0 lays X at (10,0)..(10,4).
        xWinsOnRow(board, 10, 0);
        Dialog again = finishDialog(timer);
        assertTrue(again.isShowing());
        again.findViewById(R.id.no).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void playerWhoseTurnRunsOutLoses() {
        rival_human game = Robolectric.setupActivity(rival_human.class);
        BanCo board = game.findViewById(R.id.banco);
        tap(board, 7, 7);
        tap(board, 7, 8);
        // After two taps X is to move, so letting the held countdown expire makes O the winner.
        timer.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Quân O thắng", toastText());
        assertFalse(board.isEnabled());
        // After the timeout the label and the bar are expected back at the full countDownSeconds.
        assertEquals(BanCo.countDownSeconds + "s", ((TextView) game.findViewById(R.id.textView1)).getText().toString());
        assertEquals(BanCo.countDownSeconds, ((ProgressBar) game.findViewById(R.id.progressBar1)).getProgress());
        assertTrue(finishDialog(timer).isShowing());
    }

    private static boolean fiveWins(int... cells) {
        BanCo board = new BanCo(RuntimeEnvironment.getApplication(), null);
        for (int i = 0; i < cells.length; i += 2) {
            // Arguments are row, column pairs, each marked as O (player 2).
            board.m_matrixState[cells[i]][cells[i + 1]] = 2;
        }
        return board.TestGameFinish(board.m_matrixState, board.m_nRow, board.m_nCol);
    }

    @Test
    public void fiveInARowWinsInEachDirectionUpToTheEdges() {
        assertTrue(fiveWins(14, 10, 14, 11, 14, 12, 14, 13, 14, 14));
        assertTrue(fiveWins(10, 14, 11, 14, 12, 14, 13, 14, 14, 14));
        assertTrue(fiveWins(10, 10, 11, 11, 12, 12, 13, 13, 14, 14));
        assertTrue(fiveWins(10, 4, 11, 3, 12, 2, 13, 1, 14, 0));
        // Four alone is not enough, and (1,0) does not extend a row ending at (0,14), nor (4,14)
        // an anti-diagonal ending at (3,0), so lines do not wrap.
        assertFalse(fiveWins(0, 11, 0, 12, 0, 13, 0, 14));
        assertFalse(fiveWins(0, 11, 0, 12, 0, 13, 0, 14, 1, 0));
        assertFalse(fiveWins(0, 3, 1, 2, 2, 1, 3, 0, 4, 14));
    }
}
