/*
 * Keeps one shared player whose map from raw resource to pool sound id decides, on each play,
 * between loading the sound and playing it at once; vibration is a separate static helper that
 * needs no instance.
 */
package app.sound;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

import com.david.spotit.managers.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the res/raw sounds through one SoundPool. A sound is loaded on its first play and starts
 * once loaded; later plays start at once.
 */
public class SoundPlayer {
    private static SoundPlayer instance;

    private final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(4).build();
    private final Map<Integer, Integer> soundIds = new HashMap<>();

    private SoundPlayer() {
        soundPool.setOnLoadCompleteListener((pool, soundId, status) -> {
            // Status 0 means the load succeeded, so a failed load plays nothing, though its id is
            // already stored in soundIds and later plays go to play rather than load.
            if (status == 0) pool.play(soundId, 1f, 1f, 1, 0, 1f);
        });
    }

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) instance = new SoundPlayer();
        return instance;
    }

    public void play(int rawRes) {
        Integer soundId = soundIds.get(rawRes);
        if (soundId == null) {
            // The id is stored as soon as load returns, so a second play while that load is
            // pending calls play on the pending id instead of loading the sound twice.
            soundIds.put(rawRes, soundPool.load(MyApplication.getAppContext(), rawRes, 1));
        } else {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    public static void vibrate(long milliseconds) {
        Vibrator vibrator = (Vibrator) MyApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService may return null for the vibrator service, and then no vibration
        // happens.
        if (vibrator != null) vibrator.vibrate(milliseconds);
    }
}
