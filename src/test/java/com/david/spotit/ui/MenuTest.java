/*
 * Robolectric tests of the game setup menu. They cover the restored mode, which seats show per
 * mode, how a click cycles a seat's icon, long-press toasts, the guide toggle and back. start()
 * builds GameActivity from an ACTION_MAIN intent and idles so the setup fragment is shown. icon()
 * reads which drawable resource an ImageView was built from, and click() idles after each tap so
 * the menu's handlers have run before anything is checked. PlayGamesTest reuses start() and
 * icon().
 */
package com.david.spotit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.david.spotit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.Preferences;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Ordered down, up, left, right. A mode's visible seats are always the first ones in this
     * order.
     */
    private static final int[] SEATS = {R.id.player_down, R.id.player_up, R.id.player_left, R.id.player_right};

    static GameActivity start() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static int icon(Activity activity, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupWindow popup(Activity activity) {
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void startShowsSavedModeAndItsSeats() {
        // Each row holds the saved game_mode value (-1 leaves it unset), the radio button expected
        // checked, and the number of visible seats. The unset row comes first, so it checks the
        // default is one-on-one.
        int[][] modes = {{-1, R.id.game_mode_1on1_radiobutton, 2}, {0, R.id.game_mode_single_radiobutton, 1},
                {2, R.id.game_mode_multiplayer_radiobutton, 4}, {3, R.id.game_mode_remote_radiobutton, 1}};
        for (int[] mode : modes) {
            if (mode[0] >= 0) Preferences.putInt("game_mode", mode[0]);
            GameActivity activity = start();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GameSetupFragment);
            assertEquals(mode[1], ((RadioGroup) activity.findViewById(R.id.game_mode_radiogroup)).getCheckedRadioButtonId());
            for (int i = 0; i < SEATS.length; i++) {
                // Only the first mode[2] seats are visible. Multiplayer shows all 4; single and
                // remote show just the lower seat.
                assertEquals(i < mode[2], activity.findViewById(SEATS[i]).getVisibility() == View.VISIBLE);
                // Every seat, visible or not, starts with the dancer icon.
                assertEquals(R.drawable.game_icon_dancer, icon(activity, SEATS[i]));
            }
        }
    }

    @Test
    public void modeChangeIsSavedAndSurvivesRestart() {
        click(start(), R.id.game_mode_multiplayer_radiobutton);
        // The default passed is 1, so reading 2 proves multiplayer was written, matching the row
        // for mode 2.
        assertEquals(2, Preferences.getInt("game_mode", 1));
        GameActivity activity = start();
        assertEquals(R.id.game_mode_multiplayer_radiobutton, ((RadioGroup) activity.findViewById(R.id.game_mode_radiogroup)).getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_right).getVisibility());
    }

    @Test
    public void backOnMenuLeavesTheApp() {
        GameActivity activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void seatsCycleByMode() {
        GameActivity activity = start();
        click(activity, R.id.game_mode_multiplayer_radiobutton);
        // In multiplayer each click on a seat steps dancer → robot → question → dancer.
        int[] cycle = {R.drawable.game_icon_robot, R.drawable.game_icon_question, R.drawable.game_icon_dancer};
        for (int expected : cycle) {
            click(activity, R.id.player_left);
            assertEquals(expected, icon(activity, R.id.player_left));
        }
        click(activity, R.id.player_up);
        click(activity, R.id.player_up);
        assertEquals(R.drawable.game_icon_question, icon(activity, R.id.player_up));
        // The upper seat was left on question. Switching to one-on-one shows it as robot, since
        // that state isn't kept there.
        click(activity, R.id.game_mode_1on1_radiobutton);
        assertEquals(R.drawable.game_icon_robot, icon(activity, R.id.player_up));
        // In one-on-one the upper seat toggles between robot and dancer, so two more clicks land
        // back on dancer.
        click(activity, R.id.player_up);
        assertEquals(R.drawable.game_icon_dancer, icon(activity, R.id.player_up));
        click(activity, R.id.player_up);
        click(activity, R.id.player_up);
        assertEquals(R.drawable.game_icon_dancer, icon(activity, R.id.player_up));
        // The lower seat doesn't change on click.
        click(activity, R.id.player_down);
        assertEquals(R.drawable.game_icon_dancer, icon(activity, R.id.player_down));
    }

    @Test
    public void longPressDescribesSeatsAndGuide() {
        GameActivity activity = start();
        click(activity, R.id.game_mode_multiplayer_radiobutton);
        // The long-press texts follow the same cycle as the icons: playing, simulated, then
        // disabled. A true return means the long click was handled.
        int[] descriptions = {R.string.description_playing_player, R.string.description_simulated_player, R.string.description_disabled_player};
        for (int description : descriptions) {
            assertTrue(activity.findViewById(R.id.player_right).performLongClick());
            assertEquals(activity.getString(description), ShadowToast.getTextOfLatestToast());
            click(activity, R.id.player_right);
        }
        activity.findViewById(R.id.player_down).performLongClick();
        assertEquals(activity.getString(R.string.description_playing_player), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.show_guide).performLongClick();
        assertEquals(activity.getString(R.string.description_guide), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideTogglesAndShowsTooltipWhenOn() {
        GameActivity activity = start();
        View guide = activity.findViewById(R.id.show_guide);
        // The guide starts off, at half alpha and with no popup shown.
        assertEquals(0.5f, guide.getAlpha(), 0);
        assertNull(popup(activity));
        click(activity, R.id.show_guide);
        assertEquals(1f, guide.getAlpha(), 0);
        assertNull(((ImageView) guide).getColorFilter());
        PopupWindow tooltip = popup(activity);
        assertTrue(tooltip.isShowing());
        assertEquals(activity.getString(R.string.guide_on_text), ((TextView) tooltip.getContentView()).getText().toString());
        click(activity, R.id.show_guide);
        assertEquals(0.5f, guide.getAlpha(), 0);
        assertNotNull(((ImageView) guide).getColorFilter());
        // Turning it off again restores half alpha and a color filter, and no new popup is
        // created.
        assertSame(tooltip, popup(activity));
    }
}
