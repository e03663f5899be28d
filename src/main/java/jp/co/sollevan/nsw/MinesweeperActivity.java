/*
 * Hosts the game view full screen, plays the vibration and sound effects, and shows the
 * end-of-game dialog that returns to the menu. The view reports results through static methods, so
 * they rely on the static vibrator, player and dialog set in onCreate before any touch arrives.
 * Play time is measured from onStart to the clear.
 */
package jp.co.sollevan.nsw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * マインスイーパのメインクラス
 *  ユーザーインターフェースや設定を司る
 *  俗に言うMainクラス
 *  
 */
public class MinesweeperActivity extends Activity {
    private MinesweeperView minesweeperview;
    private Intent it;
    private AlertDialog.Builder alert_builder;
    private static long start_time;
    private static long end_time;
    private static Vibrator vibrator;
    private static AlertDialog alert;
    private static MediaPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        minesweeperview = new MinesweeperView(getApplication());

        /* ウインドウのタイトル・ステータスバーを非表示 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /* メインビューセット */
        setContentView(minesweeperview);

        player = MediaPlayer.create(this, R.raw.bomb);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        
        it = new Intent(this, MenuActivity.class);
        alert_builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog is left only through its button, which resets the board
        // before opening the menu.
        alert_builder.setCancelable(false);
        alert_builder.setPositiveButton("メニューに戻る",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        minesweeperview.reset();
                        startActivity(it);
                    }
                });
        
        alert = alert_builder.create();
    }

    public static void vibrate(long milliseconds) {
        vibrator.vibrate(milliseconds);
    }

    public static void gameOver() {
    	Log.d("MINE SWEEPER", "GAME OVER");
        vibrator.vibrate(500);
        player.start();
        CharSequence cs = "ゲームオーバー";
        alert.setMessage(cs);
        alert.show();
    }

    public static void gameClear() {
        end_time = System.currentTimeMillis(); 
    	Log.d("MINE SWEEPER", "CLEAR");
        // The millisecond difference divided by 1000 truncates, e.g. 83,500 ms shows as 83
        // seconds.
        Long time = (end_time - start_time) / 1000;
        CharSequence cs = "クリア！ " + time.toString() + "秒でクリアです";
        alert.setMessage(cs);
        alert.show();
    }
    @Override
        public void onDestroy() {
            super.onDestroy();
            player.release();
        }

    @Override
        public void onStart() {
            super.onStart();
            start_time = System.currentTimeMillis();  
        }
    @Override
        public void onPause() {
            super.onPause();
            // Finishing on pause ends the game whenever the activity leaves the foreground, for
            // example when the menu activity starts.
            finish();
        }
}
