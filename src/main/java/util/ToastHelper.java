package util;

import android.app.Activity;
import android.widget.Toast;

import com.david.spotit.R;

public class ToastHelper {
    /** Tells the player that a game already started is being rejoined. */
    public static void show(Activity activity) {
        Toast.makeText(activity, R.string.rejoining_game_toast, Toast.LENGTH_SHORT).show();
    }
}
