/*
 * Runs a short countdown before play resumes. The background fades from black to clear over four
 * seconds while a sound plays and a number ticks down; then the host GameActivity resumes the game
 * and the fragment removes itself. The ticks are four delayed messages to the fragment's own
 * Handler, and handleMessage turns each into a number or the exit. The finished flag, set by the
 * last tick, onStop or onDestroyView, makes a later onStart remove the fragment at once.
 */
package app.welcome;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.david.spotit.R;
import com.david.spotit.ui.BaseFragment;
import com.david.spotit.ui.GameActivity;

import java.util.concurrent.TimeUnit;

import app.sound.SoundPlayer;

public class CountdownFragment extends BaseFragment implements Handler.Callback {
    public static final String TAG = CountdownFragment.class.getSimpleName();

    private Handler handler;
    private boolean finished;
    private TextView counterView;

    public CountdownFragment() {
        handler = new Handler(this);
        finished = false;
    }

    /**
     * Casts the host to GameActivity. Any exception, including a failed cast, is printed and the
     * fragment stays in place.
     */
    private void exitCountdown(boolean animate) {
        try {
            var activity = (GameActivity) getActivity();
            if (activity == null) return;
            activity.resumeGame();
            var res = activity.getSupportFragmentManager().beginTransaction();
            if (animate) {
                res.setCustomAnimations(R.anim.exit_to_bottom, R.anim.exit_to_bottom);
            }
            res.remove(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_countdown, container, false);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView() called");
        super.onDestroyView();
        finished = true;
        // Drops the pending ticks so handleMessage never touches the views after they are gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Once finished is set by onDestroyView, onStop or the last tick, the fragment is removed without
        // animation instead of restarting the count.
        if (finished)
            exitCountdown(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        finished = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        counterView = view.findViewById(R.id.counter);

        final Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digital.ttf");

        counterView.setTypeface(tf);

        // 4000 ms, the same as the delay of the final message.
        final long duration = TimeUnit.MILLISECONDS.convert(4, TimeUnit.SECONDS);

        ObjectAnimator anim = ObjectAnimator.ofObject(view, "backgroundColor",
                new ArgbEvaluator(),
                0xFF000000,
                0x00000000);

        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();

        SoundPlayer.getInstance().play(R.raw.notice);

        // Message i arrives after 4 - i seconds; message 0 ends the countdown.
        for (int i = 0; i < 4; i++) {
            // Delays are 4000, 3000, 2000 and 1000 ms. The screen shows 2 at one second, 1 at two,
            // 0 at three, and message 0 exits at four.
            handler.sendEmptyMessageDelayed(i, TimeUnit.MILLISECONDS.convert(4 - i, TimeUnit.SECONDS));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.d(TAG, "handleMessage() called with: msg = [" + msg + "]");
        // Displays what minus one: message 3 shows 2, message 1 shows 0, and message 0 gives -1,
        // which means exit.
        var num = msg.what - 1;
        if (num < 0) {
            finished = true;
            exitCountdown(true);
        } else {
            counterView.setText(Integer.toString(num));
            SoundPlayer.getInstance().play(R.raw.notice);
        }

        return true;
    }

    @Override
    public boolean handleBackPress() {
        // Returns true for every back press while the countdown is on screen.
        return true;
    }
}
