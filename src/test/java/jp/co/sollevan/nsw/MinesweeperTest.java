/*
 * Unit tests of the Minesweeper model on a 10 × 15 board without Android, plus the find and around
 * helpers that MinesweeperActivityTest imports statically. Each test places bombs with setBomb(x,
 * y, divisor), giving cells / divisor bombs away from (x, y), then checks numbers, flood fill,
 * chording through openCellmkII, flags and the clear state. Cells are (x, y) with x in 0..9 and y
 * in 0..14; BOMB is the value a bomb cell reports, below every count.
 */
package jp.co.sollevan.nsw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import org.junit.Test;

public class MinesweeperTest {
    /**
     * JUnit builds a new instance per test, so every test gets a fresh board.
     */
    private final Minesweeper board = new Minesweeper(10, 15);

    /** 条件に合う最初のセル（なければnull） */
    static int[] find(BiPredicate<Integer, Integer> wanted) {
        // x is the outer loop, so the result has the smallest x, then the smallest y.
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 15; y++) {
                if (wanted.test(x, y)) {
                    return new int[] {x, y};
                }
            }
        }
        return null;
    }

    /** 盤面内の周囲8セル */
    static List<int[]> around(int x, int y) {
        List<int[]> cells = new ArrayList<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                // Skips the centre and clips at the edges: corner (0, 0) yields 3 cells, an edge
                // cell 5, an inner cell 8.
                if ((dx != 0 || dy != 0) && x + dx >= 0 && x + dx < 10 && y + dy >= 0 && y + dy < 15) {
                    cells.add(new int[] {x + dx, y + dy});
                }
            }
        }
        return cells;
    }

    private long bombsAround(int x, int y) {
        return around(x, y).stream().filter(c -> board.getCellNumber(c[0], c[1]) == Minesweeper.BOMB).count();
    }

    /** 周囲に爆弾と安全なセルの両方がある数字セル */
    private int[] numberWithSafeNeighbour() {
        return find((x, y) -> board.getCellNumber(x, y) > 0
                && around(x, y).stream().anyMatch(c -> board.getCellNumber(c[0], c[1]) >= 0));
    }

    @Test
    public void setBombPlacesCountedBombsAwayFromFirstCellAndNumbersCountThem() {
        // Divisor 2 must place 150 / 2 = 75 bombs and keep (3, 4) safe.
        board.setBomb(3, 4, 2);
        int bombs = 0;
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 15; y++) {
                if (board.getCellNumber(x, y) == Minesweeper.BOMB) {
                    bombs++;
                } else {
                    // Each safe cell holds exactly the number of bombs among its neighbours.
                    assertEquals(bombsAround(x, y), board.getCellNumber(x, y));
                }
            }
        }
        assertEquals(150 / 2, bombs);
        assertNotEquals(Minesweeper.BOMB, board.getCellNumber(3, 4));
    }

    @Test
    public void openingZeroOpensItsRegionAndTheNumbersAroundIt() {
        board.setBomb(0, 0, 10);
        int[] zero = find((x, y) -> board.getCellNumber(x, y) == 0);
        board.openCell(zero[0], zero[1]);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 15; y++) {
                if (!board.isCellOpen(x, y)) {
                    continue;
                }
                assertNotEquals(Minesweeper.BOMB, board.getCellNumber(x, y));
                boolean zeroAround = board.getCellNumber(x, y) == 0; // 周りに0のない0セルもある
                // Only open zeros require all neighbours open; an open number must touch an open
                // zero, the cell the fill came from.
                for (int[] c : around(x, y)) {
                    if (board.getCellNumber(x, y) == 0) {
                        assertTrue(board.isCellOpen(c[0], c[1]));
                    }
                    zeroAround |= board.isCellOpen(c[0], c[1]) && board.getCellNumber(c[0], c[1]) == 0;
                }
                // So the fill never jumps past a number into unconnected cells.
                assertTrue(zeroAround);
            }
        }
    }

    @Test
    public void chordOpensNeighboursOnlyWhenFlagsMatch() {
        board.setBomb(0, 0, 5);
        int[] n = numberWithSafeNeighbour();
        board.openCell(n[0], n[1]);
        // With too few flags the chord returns false and opens nothing, as the loop checks.
        assertFalse(board.openCellmkII(n[0], n[1])); // 目印が足りない
        for (int[] c : around(n[0], n[1])) {
            assertFalse(board.isCellOpen(c[0], c[1]));
            if (board.getCellNumber(c[0], c[1]) == Minesweeper.BOMB) {
                board.flipMark(c[0], c[1]);
            }
        }
        // With each neighbouring bomb flagged it returns true and opens only the safe neighbours.
        assertTrue(board.openCellmkII(n[0], n[1]));
        for (int[] c : around(n[0], n[1])) {
            assertEquals(board.getCellNumber(c[0], c[1]) != Minesweeper.BOMB, board.isCellOpen(c[0], c[1]));
        }
        assertFalse(board.isGameover());
    }

    @Test
    public void chordWithWrongFlagNextToBombIsGameOver() {
        board.setBomb(0, 0, 5);
        int[] n = numberWithSafeNeighbour();
        board.openCell(n[0], n[1]);
        // 爆弾の一つの代わりに安全なセルに目印を立てる
        boolean bombLeft = false;
        boolean safeFlagged = false;
        for (int[] c : around(n[0], n[1])) {
            boolean bomb = board.getCellNumber(c[0], c[1]) == Minesweeper.BOMB;
            // One pass leaves the first bomb unflagged, flags the later bombs and the first safe
            // cell, so the flag count equals the number but one flag is wrong.
            if ((bomb && bombLeft) || (!bomb && !safeFlagged)) {
                board.flipMark(c[0], c[1]);
                safeFlagged |= !bomb;
            }
            bombLeft |= bomb;
        }
        // The chord then opens the unflagged bomb, returns true and ends the game.
        assertTrue(board.openCellmkII(n[0], n[1]));
        assertTrue(board.isGameover());
    }

    @Test
    public void chordDoesNotCountFlagHiddenByFloodFill() {
        board.setBomb(0, 0, 10);
        // 0セルにも数字セルにも隣り合う0セル
        int[] z = find((x, y) -> board.getCellNumber(x, y) == 0
                && around(x, y).stream().anyMatch(c -> board.getCellNumber(c[0], c[1]) == 0)
                && around(x, y).stream().anyMatch(c -> board.getCellNumber(c[0], c[1]) > 0));
        int[] zero = around(z[0], z[1]).stream().filter(c -> board.getCellNumber(c[0], c[1]) == 0).findFirst().get();
        int[] n = around(z[0], z[1]).stream().filter(c -> board.getCellNumber(c[0], c[1]) > 0).findFirst().get();
        board.flipMark(z[0], z[1]); // 安全なセルへの誤った目印
        board.openCell(zero[0], zero[1]); // 目印のセルごと開く
        // 爆弾を一つだけ残して目印を立てる
        around(n[0], n[1]).stream().filter(c -> board.getCellNumber(c[0], c[1]) == Minesweeper.BOMB).skip(1)
                .forEach(c -> board.flipMark(c[0], c[1]));
        // The chord must refuse, showing that flags on open cells do not count.
        assertFalse(board.openCellmkII(n[0], n[1]));
        assertFalse(board.isGameover());
    }

    @Test
    public void flagsToggleOnlyOnCoveredCells() {
        board.setBomb(0, 0, 5);
        board.openCell(0, 0);
        // Flagging an open cell is ignored.
        board.flipMark(0, 0);
        assertFalse(board.isMark(0, 0));
        int[] covered = find((x, y) -> !board.isCellOpen(x, y));
        board.flipMark(covered[0], covered[1]);
        assertTrue(board.isMark(covered[0], covered[1]));
        board.flipMark(covered[0], covered[1]);
        assertFalse(board.isMark(covered[0], covered[1]));
    }

    @Test
    public void clearOnlyOnceEverySafeCellIsOpen() {
        // Before bombs are placed every cell is covered, so clear is false.
        assertFalse(board.isClear()); // 爆弾配置前
        board.setBomb(0, 0, 5);
        int[] safe;
        while ((safe = find((x, y) -> !board.isCellOpen(x, y) && board.getCellNumber(x, y) >= 0)) != null) {
            // Clear stays false while any safe cell is covered.
            assertFalse(board.isClear());
            board.openCell(safe[0], safe[1]);
        }
        assertTrue(board.isClear());
        assertFalse(board.isGameover());
        // After clearTable the board is no longer clear.
        board.clearTable();
        assertFalse(board.isClear());
    }
}
