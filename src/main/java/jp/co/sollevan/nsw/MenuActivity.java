/*
 * Shows the menu layout and, when its button is pressed, turns the checked radio button into a
 * bomb divisor, stores it in the static MinesweeperView.difficulty and starts MinesweeperActivity.
 * The value travels through that static field, not the Intent, so it is written before
 * startActivity.
 */
package jp.co.sollevan.nsw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

/**
 * メニュー画面
 *  難易度を選んでゲームを開始する
 */
public class MenuActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);

        findViewById(R.id.Button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                /* 難易度 = 爆弾数を決めるセル数の除数（小さいほど爆弾が多い） */
                switch (((RadioGroup) findViewById(R.id.RadioGroup)).getCheckedRadioButtonId()) {
                    case R.id.RadioButton_Hard:
                        MinesweeperView.difficulty = 4;
                        break;
                    case R.id.RadioButton_Middle:
                        MinesweeperView.difficulty = 6;
                        break;
                    // Easy and an empty group (id -1) both land here and get 10, the fewest bombs;
                    // on a 10 × 15 board with bombs = cells / divisor, as MinesweeperTest checks,
                    // that is 150 / 10 = 15 bombs.
                    default:
                        MinesweeperView.difficulty = 10;
                }
                startActivity(new Intent(MenuActivity.this, MinesweeperActivity.class));
            }
        });
    }
}
