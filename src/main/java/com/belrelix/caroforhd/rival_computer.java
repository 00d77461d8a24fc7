package com.belrelix.caroforhd;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/* Chơi với máy: người đi quân X, máy trả lời ngay bằng quân O qua cùng đường chạm bàn cờ của rival_human */
public class rival_computer extends rival_human {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final BanCo banCo = findViewById(R.id.banco);
        final View.OnTouchListener humanTouch = touchListener;
        banCo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = humanTouch.onTouch(v, event);
                // người vừa đánh xong mà chưa thắng: máy đánh ngay
                if (event.getAction() == MotionEvent.ACTION_UP && banCo.m_nCurrentPlayer == 2) {
                    int[] cell = chooseCell(banCo.m_matrixState);
                    if (cell != null) {
                        float half = banCo.m_nCellSize / 2f;
                        MotionEvent move = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                                MotionEvent.ACTION_UP, 8 + cell[1] * banCo.m_nCellSize + half,
                                8 + cell[0] * banCo.m_nCellSize + half, 0);
                        humanTouch.onTouch(v, move);
                        move.recycle();
                    }
                }
                return handled;
            }
        });
    }

    /* ô trống có điểm cao nhất: điểm tấn công (quân O) nhân đôi cộng điểm chặn (quân X) trên bốn hướng */
    static int[] chooseCell(int[][] matrix) {
        int[] best = null;
        long bestScore = -1;
        for (int row = 0; row < matrix.length; row++) {
            for (int col = 0; col < matrix[row].length; col++) {
                if (matrix[row][col] != 0) {
                    continue;
                }
                long score = 0;
                for (int[] d : BanCo.DIRECTIONS) {
                    score += 2 * lineScore(matrix, row, col, d, 2) + lineScore(matrix, row, col, d, 1);
                }
                if (score > bestScore) {
                    bestScore = score;
                    best = new int[]{row, col};
                }
            }
        }
        return best;
    }

    /* điểm của dãy quân player qua ô (row, col) nếu player đặt quân vào đó: dài hơn và ít bị chặn đầu thì cao hơn */
    private static long lineScore(int[][] matrix, int row, int col, int[] d, int player) {
        int length = 1, open = 0;
        for (int sign = -1; sign <= 1; sign += 2) {
            int r = row + sign * d[0], c = col + sign * d[1];
            while (inside(matrix, r, c) && matrix[r][c] == player) {
                length++;
                r += sign * d[0];
                c += sign * d[1];
            }
            if (inside(matrix, r, c) && matrix[r][c] == 0) {
                open++;
            }
        }
        if (length >= 5) {
            return 100000;
        }
        return length == 1 ? 0 : (long) Math.pow(10, length - 1) * open;
    }

    private static boolean inside(int[][] matrix, int row, int col) {
        return row >= 0 && row < matrix.length && col >= 0 && col < matrix[row].length;
    }
}
