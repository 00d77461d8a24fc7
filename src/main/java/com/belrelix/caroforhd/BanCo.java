/*
 * A custom Android view that holds a 15 by 15 caro board as two int matrices, decides whether any
 * five equal stones stand in a row, and paints the grid and stones. `m_matrixState`, `m_flag`,
 * `m_nCurrentPlayer` and `m_nCellSize` are package fields that other classes read and write
 * directly. `onSizeChanged` must run before a useful `onDraw`, because it turns the view size into
 * the cell size that drawing and touch coordinates share. `initTable` replaces both matrices, so
 * code still holding the old arrays sees stale data afterwards.
 */
package com.belrelix.caroforhd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

/* Bàn cờ: ma trận trạng thái, kiểm tra thắng và vẽ */
public class BanCo extends View {
    /**
     * Static, so every board instance in the process shares this one value.
     */
    static int countDownSeconds = 15; // thời gian một lượt mà Progress_bar đếm ngược
    /**
     * Each pair is {row step, column step}, and the row step is never negative. `TestGameFinish`
     * can look only forward because it starts a scan from every stone, and `rival_computer` reuses
     * this array.
     */
    static final int[][] DIRECTIONS = {{0, 1}, {1, 0}, {1, 1}, {1, -1}}; // ngang, dọc, hai đường chéo
    int m_nRow = 15;
    int m_nCol = 15;
    /**
     * Stays 30 until the first layout calls `onSizeChanged`.
     */
    int m_nCellSize = 30; // số pixel một ô, tính lại theo kích thước view
    int m_nCurrentPlayer;
    int[][] m_matrixState; // 0 trống, 1 quân X, 2 quân O
    int[][] m_flag; // 1 đánh dấu quân vừa đánh
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BanCo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTable();
    }

    /**
     * Allocates fresh zeroed arrays and gives the turn back to player 1. It does not redraw, so
     * callers must `invalidate()` themselves.
     */
    public void initTable() {
        m_matrixState = new int[m_nRow][m_nCol];
        m_flag = new int[m_nRow][m_nCol];
        m_nCurrentPlayer = 1;
    }

    /**
     * Zeroes the existing flag rows in place, so the arrays keep their identity and the stones are
     * untouched.
     */
    public void resetFlag() {
        for (int[] row : m_flag) {
            Arrays.fill(row, 0);
        }
    }

    /* true khi có 5 quân giống nhau liền nhau theo hàng ngang, dọc hoặc chéo */
    public boolean TestGameFinish(int[][] matrix, int nRow, int nCol) {
        // Every non-empty cell is treated as the start of a run, and `k` counts matching stones
        // from it, itself included, stopping at 5. For example, X stones at (7,3) through (7,7)
        // give `k` = 5 from (7,3) in direction {0,1}, so the method returns true. Six in a row
        // also returns true, from its first stone. The row is only bounded above because no
        // direction steps upward.
        for (int row = 0; row < nRow; row++) {
            for (int col = 0; col < nCol; col++) {
                if (matrix[row][col] == 0) {
                    continue;
                }
                for (int[] d : DIRECTIONS) {
                    int k = 1;
                    while (k < 5 && row + k * d[0] < nRow && col + k * d[1] >= 0 && col + k * d[1] < nCol
                            && matrix[row + k * d[0]][col + k * d[1]] == matrix[row][col]) {
                        k++;
                    }
                    if (k == 5) {
                        return true;
                    }
                }
            }
        }
        // Also the result for an empty board or a full board with no run of five.
        return false;
    }

    /**
     * The cell size is the smaller of the two axes after an 8 px margin on each side. For example,
     * a 720x1280 view gives min(704/15, 1264/15) = min(46, 84) = 46 px. `Math.max(1, …)` keeps it
     * positive on a tiny view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // lề 8 px mỗi bên, phần còn lại chia đều cho các ô
        m_nCellSize = Math.max(1, Math.min((w - 16) / m_nCol, (h - 16) / m_nRow));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = m_nCellSize;
        canvas.drawColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.GRAY);
        // Draws m_nRow+1 horizontal and m_nCol+1 vertical lines to close the outer border, all
        // offset by the same 8 px origin used in `onSizeChanged`.
        for (int i = 0; i <= m_nRow; i++) {
            canvas.drawLine(8, 8 + i * size, 8 + m_nCol * size, 8 + i * size, paint);
        }
        for (int j = 0; j <= m_nCol; j++) {
            canvas.drawLine(8 + j * size, 8, 8 + j * size, 8 + m_nRow * size, paint);
        }
        paint.setStrokeWidth(3);
        // Insets each mark by a fifth of the cell, for example 9.2 px when the cell is 46 px.
        float pad = size / 5f;
        for (int row = 0; row < m_nRow; row++) {
            for (int col = 0; col < m_nCol; col++) {
                float left = 8 + col * size, top = 8 + row * size;
                // The highlight is filled before the mark so the mark lands on top, and the style
                // is reset to STROKE so the X and O outlines stay unfilled.
                if (m_flag[row][col] == 1) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.YELLOW);
                    canvas.drawRect(left + 1, top + 1, left + size - 1, top + size - 1, paint);
                    paint.setStyle(Paint.Style.STROKE);
                }
                if (m_matrixState[row][col] == 1) {
                    paint.setColor(Color.RED);
                    canvas.drawLine(left + pad, top + pad, left + size - pad, top + size - pad, paint);
                    canvas.drawLine(left + size - pad, top + pad, left + pad, top + size - pad, paint);
                } else if (m_matrixState[row][col] == 2) {
                    paint.setColor(Color.BLUE);
                    canvas.drawCircle(left + size / 2f, top + size / 2f, size / 2f - pad, paint);
                }
            }
        }
    }
}
