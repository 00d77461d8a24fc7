/*
 * Plays against the computer through board taps, and checks `rival_computer.chooseCell` on
 * hand-built matrices. The paused executor holds the end-of-game dialog until
 * `finishDialog(timer)` releases it.
 */
package com.belrelix.caroforhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.belrelix.caroforhd.rival_humanTest.finishDialog;
import static com.belrelix.caroforhd.rival_humanTest.tap;
import static com.belrelix.caroforhd.rival_humanTest.toastText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class rival_computerTest {
    final PausedExecutorService timer = new PausedExecutorService();

    @Before
    public void holdClock() {
        ShadowPausedAsyncTask.overrideExecutor(timer);
    }

    private static int stones(BanCo board, int player) {
        int count = 0;
        for (int[] row : board.m_matrixState) {
            for (int cell : row) {
                count += cell == player ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * A second tap on an occupied cell places nothing, so each side has exactly one stone and the
     * turn is back to X.
     */
    @Test
    public void computerAnswersBlocksAnOpenFourAndCompletesItsFive() {
        rival_computer game = Robolectric.setupActivity(rival_computer.class);
        BanCo board = game.findViewById(R.id.banco);
        tap(board, 7, 7);
        tap(board, 7, 7);
        assertEquals(1, stones(board, 1));
        assertEquals(1, stones(board, 2));
        assertEquals(1, board.m_nCurrentPlayer);

        // Writes three X stones straight into the matrix. The tap at (10,6) then makes an open
        // four from (10,3) to (10,6), which the computer must block at either end.
        board.m_matrixState[10][3] = board.m_matrixState[10][4] = board.m_matrixState[10][5] = 1;
        tap(board, 10, 6);
        assertTrue(board.m_matrixState[10][2] == 2 || board.m_matrixState[10][7] == 2);

        // Four O stones in row 0 make (0,4) worth 2 × 100000 for O. Any human move then lets the
        // computer finish five and win, which disables the board and queues the dialog.
        board.m_matrixState[0][0] = board.m_matrixState[0][1] = board.m_matrixState[0][2] = 2;
        board.m_matrixState[0][3] = 2;
        tap(board, 14, 14);
        assertEquals(2, board.m_matrixState[0][4]);
        assertEquals("Quân O thắng", toastText());
        assertFalse(board.isEnabled());
        assertTrue(finishDialog(timer).isShowing());
    }

    /**
     * Maps '.' to 0, 'X' to 1 and 'O' to 2. Short or empty rows leave the remaining cells 0.
     */
    private static int[][] board(String... rows) {
        int[][] matrix = new int[15][15];
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < rows[row].length(); col++) {
                matrix[row][col] = ".XO".indexOf(rows[row].charAt(col));
            }
        }
        return matrix;
    }

    @Test
    public void computerWinsBeforeBlockingAndBlocksFoursAndOpenThrees() {
        // At (1,4), O completes five for 2 × 100000. At (0,4), blocking X scores 100000 plus 20
        // for a short O diagonal. So winning comes before blocking.
        assertArrayEquals(new int[]{1, 4}, rival_computer.chooseCell(board(
                "XXXX", "OOOO")));
        // At (0,4), blocking X's four scores 100000. O's own open four at (2,4) or (2,0) scores 2
        // × 1000 × 2 = 4000, so the block wins.
        assertArrayEquals(new int[]{0, 4}, rival_computer.chooseCell(board(
                "XXXX", "", ".OOO")));
        // Blocking X's open three at either (0,2) or (0,6) scores 1000 × 2 = 2000, against 200 for
        // extending O. The tie goes to (0,2) because the row-major scan only replaces the best on
        // a strictly higher score.
        assertArrayEquals(new int[]{0, 2}, rival_computer.chooseCell(board(
                "...XXX", "", "", "OO")));
    }
}
