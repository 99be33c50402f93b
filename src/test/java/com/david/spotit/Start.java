/*
 * Drives GameActivity in Robolectric and dumps its first screen as indented text. start builds
 * either a launcher intent or an invite view intent from the code property, sets up the activity,
 * drains the main looper and passes the fragment container to print, which walks the view tree
 * depth first and writes one line per visible text or identified image.
 */
package com.david.spotit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.spotit.ui.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README's start command, not a test: launches GameActivity under Robolectric as the launcher does
 * (or, given -Dcode=CODE, as an invite link does) and prints what its first screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // An empty default selects the plain launch; any other code is appended to the website
        // link string to form the invite URI.
        String code = System.getProperty("code", "");
        Intent intent = code.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.website_link) + code));
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // Runs work posted to the main looper during setup, such as fragment transactions, so the
        // dump shows the settled screen rather than a half-built one.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("---- " + activity.getString(R.string.app_name) + " ----");
        print(activity.findViewById(R.id.fragment_container), "");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree, because the
        // recursion below is never reached.
        if (view.getVisibility() != View.VISIBLE) return;
        String line = null;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // CompoundButton is tested first since checkboxes and radio buttons are also Buttons,
            // and EditText and Button are both TextViews; a plain TextView gets no prefix.
            String kind = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "(*) " : "( ) ")
                    : view instanceof EditText ? "[edit] " : view instanceof Button ? "[button] " : "";
            // Empty text leaves line null, so that view prints nothing.
            if (text.length() > 0) line = kind + text;
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // A null drawable, or one whose source resource is unknown, gives no image name, so
            // only the id prints as [id_name]; otherwise it reads [id_name: drawable_name].
            int image = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
            line = "[" + view.getResources().getResourceEntryName(view.getId())
                    + (image > 0 ? ": " + view.getResources().getResourceEntryName(image) : "") + "]";
        }
        // Inserting the indent after every newline keeps multi-line text aligned under its first
        // line.
        if (line != null) System.out.println(indent + line.replace("\n", "\n" + indent));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of nesting adds two spaces of indent.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
