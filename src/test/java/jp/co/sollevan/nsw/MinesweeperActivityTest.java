/*
 * Drives the real game screen, opened through the menu, with synthetic touches and inspects the
 * Minesweeper model read out of the view by reflection. The tests cover opening, long-press
 * flagging and chording, game-over feedback, the clear message and the reset back to the menu.
 * Each test starts from the menu button with its default Easy choice, so the static difficulty is
 * set as in the app. The helpers assume 48-pixel cells on a 10 × 15 grid from the view's top-left
 * corner, one pixel per dp under the mdpi qualifier.
 */
package jp.co.sollevan.nsw;

import static jp.co.sollevan.nsw.MinesweeperTest.around;
import static jp.co.sollevan.nsw.MinesweeperTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MinesweeperActivityTest {
    private ActivityController<MinesweeperActivity> game;
    private View view;
    private Minesweeper board;

    @Before
    public void startFromMenu() throws Exception {
        // 効果音の長さをRobolectricに教える
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.Button).performClick();
        // The game is built from the very intent the menu fired.
        game = Robolectric.buildActivity(MinesweeperActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        // The content view's first child is the game view; its private msweeper field is read so
        // the assertions see the model the screen draws.
        view = ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        Field model = MinesweeperView.class.getDeclaredField("msweeper");
        model.setAccessible(true);
        board = (Minesweeper) model.get(view);
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Aims at a cell's centre, e.g. cell (4, 7) becomes (4*48+24, 7*48+24) = (216, 360).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * 48 + 24, y * 48 + 24, 0));
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void longPress(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Advances the paused main looper past the long-press timeout so any long-press callback
        // posted on touch down runs before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private long vibration() {
        // Duration in milliseconds of the latest vibration the shadow vibrator recorded.
        return shadowOf(game.get().getSystemService(Vibrator.class)).getMilliseconds();
    }

    private int[] tapBomb() {
        // Bombs exist only after the first tap, so the bomb is searched for afterwards.
        tap(4, 7);
        int[] bomb = find((x, y) -> board.getCellNumber(x, y) == Minesweeper.BOMB);
        tap(bomb[0], bomb[1]);
        return bomb;
    }

    @Test
    public void tapOpensCellAndZeroRegion() {
        // Row 15 is one past the last row (pixel y 744), so nothing may open.
        tap(0, 15); // 盤面の外
        assertNull(find(board::isCellOpen));
        tap(4, 7);
        assertTrue(board.isCellOpen(4, 7));
        assertFalse(board.isGameover());
        // The zero cell may or may not be open yet; either way tapping it must leave every
        // neighbour open.
        int[] zero = find((x, y) -> board.getCellNumber(x, y) == 0);
        tap(zero[0], zero[1]);
        for (int[] c : around(zero[0], zero[1])) {
            assertTrue(board.isCellOpen(c[0], c[1]));
        }
    }

    @Test
    public void longPressFlagsAndChords() {
        tap(4, 7);
        // An open number cell with a covered safe neighbour, so a chord has something to open;
        // BOMB is below zero, which the >= 0 safe tests rely on.
        int[] n = find((x, y) -> board.isCellOpen(x, y) && board.getCellNumber(x, y) > 0
                && around(x, y).stream().anyMatch(c -> !board.isCellOpen(c[0], c[1]) && board.getCellNumber(c[0], c[1]) >= 0));
        longPress(n[0], n[1]); // 目印が足りない
        // A long press on a number lacking flags vibrates 100 ms, against 500 ms for a bomb.
        assertEquals(100, vibration());
        for (int[] c : around(n[0], n[1])) {
            if (board.getCellNumber(c[0], c[1]) == Minesweeper.BOMB) {
                longPress(c[0], c[1]);
                assertTrue(board.isMark(c[0], c[1]));
            }
        }
        // With every neighbouring bomb flagged the same long press chords, opening exactly the
        // safe neighbours.
        longPress(n[0], n[1]);
        for (int[] c : around(n[0], n[1])) {
            assertEquals(board.getCellNumber(c[0], c[1]) != Minesweeper.BOMB, board.isCellOpen(c[0], c[1]));
        }
        assertFalse(board.isGameover());
    }

    @Test
    public void bombEndsGame() throws Exception {
        tapBomb();
        assertEquals(500, vibration());
        Field player = MinesweeperActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        // player is a static field, hence get(null); the sound must be playing.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) player.get(null)).getState());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("ゲームオーバー", shadowOf(dialog).getMessage().toString());
        // 480 × 720 covers the 10 × 15 grid of 48-pixel cells; a cell centre must be black exactly
        // where a bomb lies.
        Bitmap screen = Bitmap.createBitmap(480, 720, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 15; y++) {
                assertEquals(board.getCellNumber(x, y) == Minesweeper.BOMB, screen.getPixel(x * 48 + 24, y * 48 + 24) == Color.BLACK);
            }
        }
    }

    @Test
    public void openingEverySafeCellClears() throws Exception {
        // 画面の開始を83秒前にずらす（currentTimeMillisは実時間）
        Field start = MinesweeperActivity.class.getDeclaredField("start_time");
        start.setAccessible(true);
        // Moving the static start back 83 000 ms makes the elapsed time 83 s plus the test's real
        // run time, hence 83 or 84 in the message.
        start.set(null, (long) start.get(null) - 83000);
        tap(4, 7);
        int[] safe;
        // Taps covered safe cells until none remain; one tap may flood-open several.
        while ((safe = find((x, y) -> !board.isCellOpen(x, y) && board.getCellNumber(x, y) >= 0)) != null) {
            tap(safe[0], safe[1]);
        }
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.matches("クリア！ 8[34]秒でクリアです"));
    }

    @Test
    public void dialogButtonResetsBoardAndOpensMenu() {
        tapBomb();
        // Idling the looper lets work posted by the button run before the model is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A reset board is all covered zeros, with no bombs placed.
        assertNull(find((x, y) -> board.isCellOpen(x, y) || board.getCellNumber(x, y) != 0));
        assertFalse(board.isGameover());
        assertEquals(MenuActivity.class.getName(),
                shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());
        game.pause(); // メニューが前面に出る
        // Pausing the game is expected to finish it.
        assertTrue(game.get().isFinishing());
    }
}
