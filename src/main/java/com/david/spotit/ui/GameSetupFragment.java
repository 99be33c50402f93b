/*
 * Setup screen where the player picks a game mode and sets the type of each player seat before
 * starting. onViewCreated wires the buttons and restores the saved mode, which checks a radio
 * button and so runs onCheckedChanged; that method saves the mode and shows only the seats the
 * mode uses. Clicking a seat cycles its entry in playerTypes, and the start button runs
 * tryStartGame, which may show an interstitial ad before startSelectedMode builds the game
 * fragment or opens the remote welcome screen.
 */
package com.david.spotit.ui;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.david.spotit.R;
import com.david.spotit.managers.MyApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.welcome.WelcomeRemoteFragment;
import app.util.Preferences;
import settings.config.RandomRange;
import widget.tooltip.TooltipBuilder;

public class GameSetupFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnLongClickListener {
    private RadioGroup gameModeGroup;
    /**
     * Built in the constructor with zero saturation, so the guide button shows in gray while the
     * guide is off.
     */
    private final ColorMatrixColorFilter grayscaleFilter;
    private View waitText;
    /**
     * 0 single, 1 one-on-one, 2 multiplayer, 3 remote; saved under "game_mode" by
     * onCheckedChanged.
     */
    int gameMode;
    private ImageButton guideButton;
    /**
     * One entry per id in playerButtonIds, in the same order: down, up, left, right.
     */
    private ImageButton[] playerButtons = new ImageButton[playerButtonIds.length];
    private boolean guideEnabled = false;
    /**
     * Type per seat: 0 playing (dancer icon), 1 simulated (robot), 2 disabled (question mark). It
     * lives on the fragment, so it survives view recreation.
     */
    private int[] playerTypes = {0, 0, 0, 0};
    private static final int[] playerButtonIds = {R.id.player_down, R.id.player_up, R.id.player_left, R.id.player_right};
    /**
     * Static, so the interstitial cadence is shared by every instance and kept across fragment
     * recreation.
     */
    private static int callCount = 0;

    public GameSetupFragment() {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        grayscaleFilter = new ColorMatrixColorFilter(colorMatrix);
    }

    @Override
    public boolean handleBackPress() {
        // Returning false leaves the back press to the default handling.
        return false;
    }

    private void launchSelectedMode() {
        // Passed as the callback that runs once the interstitial ad is done.
        startSelectedMode();
    }

    public static GameSetupFragment newInstance() {
        return new GameSetupFragment();
    }

    private void selectSavedGameMode() {
        // With nothing saved, one-on-one (1) is the default.
        gameMode = Preferences.getInt("game_mode", 1);
        int modeId = R.id.game_mode_1on1_radiobutton;
        switch (gameMode) {
            case 0:
                modeId = R.id.game_mode_single_radiobutton;
                break;
            case 1:
                modeId = R.id.game_mode_1on1_radiobutton;
                break;
            case 2:
                modeId = R.id.game_mode_multiplayer_radiobutton;
                break;

            case 3:
                modeId = R.id.game_mode_remote_radiobutton;
                break;
            default:
                // An unknown saved value leaves the group as it is, and gameMode keeps that value
                // until the user picks a mode.
                return;
        }
        RadioButton selectedButton = gameModeGroup.findViewById(modeId);
        // Checking the button fires onCheckedChanged, which saves the mode again and sets which
        // seats are visible.
        selectedButton.setChecked(true);


    }

    // True once per interval of calls, in the middle of each interval
    public static boolean shouldShowInterstitial() {
        // The interval must be positive, since a zero interval makes the modulo throw
        // ArithmeticException.
        long g = RandomRange.getShowInterval();
        long mod = 0;
        if (callCount % g == g / 2) {
            mod = (callCount % g);
        }
        callCount++;
        // True exactly when callCount % g equals g / 2 before the increment. With g = 4, calls 0
        // to 6 give false, false, true, false, false, false, true. With g = 1, every call returns
        // true.
        return mod == g / 2;
    }

    private void startSelectedMode() {
        GameFragment fragment = null;
        // With no button checked, the default case falls back to one-on-one.
        switch (gameModeGroup.getCheckedRadioButtonId()) {
            case R.id.game_mode_single_radiobutton: {
                MyApplication.getAnalytics().logEvent("single_mode_selected", null);
                fragment = SingleGameFragment.newInstance();
                break;
            }

            case R.id.game_mode_multiplayer_radiobutton: {
                MyApplication.getAnalytics().logEvent("multiplayer_mode_selected", null);
                fragment = MultiplayerGameFragment.newInstance(playerTypes);
                break;
            }

            case R.id.game_mode_remote_radiobutton:
                MyApplication.getAnalytics().logEvent("remote_mode_selected", null);
                // Remote mode replaces the container with a back stack entry and returns without
                // calling showGame.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, WelcomeRemoteFragment.newInstance(), "WelcomeRemoteFragment").addToBackStack(null).commit();
                return;

            case R.id.game_mode_1on1_radiobutton: {
                MyApplication.getAnalytics().logEvent("one_on_one_mode_selected", null);
                // One-on-one uses only the first two seats: down and up.
                fragment = OneOnOneGameFragment.newInstance(new int[]{playerTypes[0], playerTypes[1]});
                break;
            }
            default: {
                fragment = OneOnOneGameFragment.newInstance(new int[]{playerTypes[0], playerTypes[1]});
                break;
            }
        }
        listener.showGame(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager attaches the view itself.
        return layoutInflater.inflate(R.layout.fragment_welcome, viewGroup, false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references so a destroyed layout is not held. onClick checks waitText for
        // null for this reason.
        waitText = null;
        for (int i = 0; i < playerButtonIds.length; i++) {
            playerButtons[i] = null;
        }
    }

    public void tryStartGame() {
        // The counter advances on every start attempt, even when no ad is shown.
        boolean shouldShowInterstitial = shouldShowInterstitial();
        // Needs a GameActivity host. If it reports the ad as shown, the game starts from the
        // callback, and the visible wait text blocks further clicks until then.
        if (shouldShowInterstitial && ((GameActivity) getActivity()).showInterstitialAd(() -> launchSelectedMode())) {
            waitText.setVisibility(View.VISIBLE);
        } else {
            startSelectedMode();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        AdView adView = view.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        // Sets the banner to the standard banner height in pixels for this device.
        adView.getLayoutParams().height = AdSize.BANNER.getHeightInPixels(getActivity());
        for (int i = 0; i < playerButtonIds.length; i++) {
            playerButtons[i] = view.findViewById(playerButtonIds[i]);
            // Seat icons come from playerTypes, so settings made before a view rebuild are shown
            // again.
            playerButtons[i].setImageResource(getPlayerIcon(playerTypes[i]));
            // The bottom seat gets no click listener, so its type stays 0. It still answers long
            // clicks.
            if (i != 0) {
                playerButtons[i].setOnClickListener(this);
            }
            playerButtons[i].setOnLongClickListener(this);
        }
        view.findViewById(R.id.show_leaderboard).setOnClickListener(this);
        waitText = view.findViewById(R.id.wait_textview);
        ((TextView) view.findViewById(R.id.welcome_title)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/motion_control_bold.otf"));
        view.findViewById(R.id.start_button).setOnClickListener(this);
        gameModeGroup = view.findViewById(R.id.game_mode_radiogroup);
        gameModeGroup.setOnCheckedChangeListener(this);
        // Runs after the change listener is set, so restoring the mode also updates seat
        // visibility.
        selectSavedGameMode();
        guideButton = view.findViewById(R.id.show_guide);
        guideButton.setOnClickListener(this);
        guideButton.setOnLongClickListener(this);
        // Applies the stored guide state to the newly inflated button.
        setGuideEnabled(guideEnabled);
    }

    /**
     * Only valid after onViewCreated has set guideButton. When off, the button is gray at half
     * opacity.
     */
    public void setGuideEnabled(boolean enabled) {
        guideEnabled = enabled;
        if (enabled) {
            guideButton.setColorFilter(null);
            guideButton.setAlpha(1.0f);
        } else {
            guideButton.setColorFilter(grayscaleFilter);
            guideButton.setAlpha(0.5f);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int buttonId) {
        // The group's checked id is read instead of buttonId. If it matches no case, numPlayers
        // stays 0 and gameMode 1, which hides every seat but the first.
        int numPlayers = 0;
        gameMode = 1;
        switch (gameModeGroup.getCheckedRadioButtonId()) {
            case R.id.game_mode_single_radiobutton:
                numPlayers = 1;
                gameMode = 0;
                break;
            case R.id.game_mode_multiplayer_radiobutton:
                numPlayers = 4;
                gameMode = 2;
                break;
            case R.id.game_mode_1on1_radiobutton: {
                numPlayers = 2;
                gameMode = 1;
                // One-on-one does not allow a disabled opponent, so a disabled up seat becomes
                // simulated.
                if (playerTypes[1] == 2) {
                    playerTypes[1] = 1;
                    playerButtons[1].setImageResource(getPlayerIcon(1));
                }
                break;
            }
            case R.id.game_mode_remote_radiobutton: {
                numPlayers = 1;
                gameMode = 3;
                break;
            }
        }
        Preferences.putInt("game_mode", gameMode);
        // Seat 0 is never hidden. Example: one-on-one (2 players) shows only up; multiplayer shows
        // all; single and remote hide seats 1 to 3.
        for (int i = 1; i < playerButtons.length; i++) {
            playerButtons[i].setVisibility(i < numPlayers ? View.VISIBLE : View.INVISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        //Ignore clicks while the wait message is shown
        if (waitText != null && waitText.getVisibility() == View.VISIBLE) {
            return;
        }
        switch (view.getId()) {
            case R.id.player_down:
            case R.id.player_left:
            case R.id.player_right:
            case R.id.player_up:
                int playerIdx = 0;
                // Finds which seat was clicked by matching the view id against playerButtonIds.
                while (playerIdx < playerButtonIds.length && playerButtonIds[playerIdx] != view.getId()) {
                    playerIdx++;
                }
                // Cycles the seat type: 0 to 1, 2 to 0, and 1 to 2, or 1 back to 0 in one-on-one.
                // Multiplayer goes 0, 1, 2, 0; one-on-one goes 0, 1, 0.
                playerTypes[playerIdx] = playerTypes[playerIdx] == 1 ? gameMode == 1 ? 0 : 2 : playerTypes[playerIdx] == 0 ? 1 : 0;
                playerButtons[playerIdx].setImageResource(getPlayerIcon(playerTypes[playerIdx]));
                break;
            case R.id.show_guide: {
                // The tooltip appears only when the guide is switched on.
                setGuideEnabled(!guideEnabled);
                if (guideEnabled) {
                    new TooltipBuilder(guideButton)
                            .setText(R.string.guide_on_text)
                            .setCancelable(true).setDismissOnClick(true).setGravity(Gravity.TOP).setTextSize(R.dimen.welcome_subtitle_size).show();
                }
                break;
            }
            case R.id.show_leaderboard: {
                // The leaderboard button leaves the setup screen through the listener's exit
                // callback.
                listener.onGameExit();
                break;
            }
            case R.id.start_button:
                tryStartGame();
                break;


        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Holds the string resource for the toast. -1 is never shown, because every path that
        // shows a toast sets it first.
        int description = -1;
        switch (v.getId()) {
            case R.id.player_down:
            case R.id.player_left:
            case R.id.player_right:
            case R.id.player_up:
                int playerIdx = 0;
                while (playerIdx < playerButtonIds.length && playerButtonIds[playerIdx] != v.getId()) {
                    playerIdx++;
                }
                // An id not in playerButtonIds reports the long press as not handled.
                if (playerIdx >= playerButtonIds.length) {
                    return false;
                }
                switch (playerTypes[playerIdx]) {
                    case 0:
                        description = R.string.description_playing_player;
                        break;
                    case 1:
                        description = R.string.description_simulated_player;
                        break;
                    case 2:
                        description = R.string.description_disabled_player;
                        break;
                    default:
                        // An unknown type consumes the long press without showing a toast.
                        return true;
                }
                Toast toast = Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return true;
            case R.id.show_guide:
                Toast.makeText(getActivity(), R.string.description_guide, Toast.LENGTH_SHORT).show();
                return true;

        }
        // Views other than the seats and the guide button leave the long press unhandled.
        return false;
    }

    private int getPlayerIcon(int playerType) {
        switch (playerType) {
            case 0:
                return R.drawable.game_icon_dancer;
            case 1:
                return R.drawable.game_icon_robot;
            case 2:
                return R.drawable.game_icon_question;
        }
        // Types outside 0..2 give resource id 0.
        return 0;
    }
}
