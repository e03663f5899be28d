/*
 * Robolectric tests of the menu. The package's launcher intent must open MenuActivity with Easy
 * preselected and all choices visible, and each radio choice followed by the button must write a
 * strictly decreasing divisor and start MinesweeperActivity.
 */
package jp.co.sollevan.nsw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    @Test
    public void launcherOpensMenu() {
        // Reads the launcher entry from the manifest, so this fails if another activity is
        // declared as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("jp.co.sollevan.nsw");
        assertEquals(MenuActivity.class.getName(), launch.getComponent().getClassName());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
        assertEquals("難易度を選んでください", ((TextView) menu.findViewById(R.id.TextView)).getText().toString());
        // The layout itself must check Easy, because the click handler would also map an unchecked
        // group to Easy's divisor.
        assertEquals(R.id.RadioButton_Easy, ((RadioGroup) menu.findViewById(R.id.RadioGroup)).getCheckedRadioButtonId());
        for (int id : new int[] {R.id.RadioButton_Middle, R.id.RadioButton_Hard, R.id.Button}) {
            assertTrue(menu.findViewById(id).isShown());
        }
    }

    @Test
    public void buttonSetsCheckedDifficultyAndStartsGame() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        int[] levels = {R.id.RadioButton_Easy, R.id.RadioButton_Middle, R.id.RadioButton_Hard};
        int[] divisors = new int[levels.length];
        for (int i = 0; i < levels.length; i++) {
            menu.findViewById(levels[i]).performClick();
            menu.findViewById(R.id.Button).performClick();
            // Read right after each click, since the next iteration overwrites the static field.
            divisors[i] = MinesweeperView.difficulty;
            // getNextStartedActivity takes the recorded intent off the queue, so each iteration
            // checks only its own launch.
            assertEquals(MinesweeperActivity.class.getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // 難しいほど除数が小さく（爆弾が多く）、1では爆弾配置が終わらない
        assertTrue(divisors[0] > divisors[1] && divisors[1] > divisors[2] && divisors[2] >= 2);
    }
}
