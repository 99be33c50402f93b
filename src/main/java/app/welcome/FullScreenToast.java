/*
 * Shows a title and text over the screen, plays one move-up-and-fade animation, and removes itself
 * from the host GameActivity when that animation ends. newInstance puts both strings in the
 * argument bundle, which onCreate reads back.
 */
package app.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.TextView;

import com.david.spotit.R;
import com.david.spotit.ui.BaseFragment;
import com.david.spotit.ui.GameActivity;

public class FullScreenToast extends BaseFragment implements Animation.AnimationListener {
    public static final String TAG = FullScreenToast.class.getSimpleName();

    private String text;
    private String title;

    /**
     * An empty public constructor lets the framework recreate the fragment, with its arguments
     * restored from the bundle.
     */
    public FullScreenToast() {
    }

    public static FullScreenToast newInstance(String title, String text) {
        FullScreenToast fragment = new FullScreenToast();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        // Title and text travel in the argument bundle and are read back in onCreate.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, title and text stay null.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            text = getArguments().getString("text");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_full_screen_toast, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.text)).setText(text);

        // The cast requires the animation resource to be a set.
        AnimationSet revealAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(getActivity(), R.anim.move_up_fade_in_out);

        revealAnimationSet.setAnimationListener(this);
        // CycleInterpolator(0.5) runs half a sine wave. The first child animation therefore
        // reaches its end value at the midpoint and returns to its start by the end.
        revealAnimationSet.getAnimations().get(0).setInterpolator(new CycleInterpolator(.5f));
        view.startAnimation(revealAnimationSet);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A detached fragment has no activity and is left as it is.
        var activity = (GameActivity) getActivity();
        if (activity == null) return;

        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public boolean handleBackPress() {
        // Returns true for every back press while the toast is on screen.
        return true;
    }
}
