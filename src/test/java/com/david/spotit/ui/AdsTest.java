/*
 * Tests the interstitial ad flow on the game setup screen and the ad loading helpers under
 * Robolectric. GameSetupFragment keeps a static ask counter that says due on one ask in every
 * four; since its value persists between tests, nextAsk first steps it to a known point.
 * pressStart then clicks start and reports whether the wait text appeared before GameFragment was
 * added.
 */
package com.david.spotit.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.david.spotit.R;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

import app.ads.AdLoadCallback;
import app.ads.AdLoader;
import app.errors.ThrowableSuppressor;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /** Advances the shared counter so that the next ask says {@code due}. */
    private static void nextAsk(boolean due) {
        while (!GameSetupFragment.shouldShowInterstitial()) ;
        for (int i = 0; due && i < 3; i++) GameSetupFragment.shouldShowInterstitial();
    }

    /** Presses start; returns whether the wait text showed. */
    private static boolean pressStart(GameActivity activity) {
        activity.findViewById(R.id.start_button).performClick();
        // Visibility is read before idling, while only the click's immediate effect is on screen;
        // idling then lets GameFragment be added in both cases.
        boolean waiting = activity.findViewById(R.id.wait_textview).getVisibility() == View.VISIBLE;
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(GameFragment.FRAGMENT_TAG));
        return waiting;
    }

    @Test
    public void interstitialShowsBeforeDueGameAndIsReplaced() {
        GameActivity activity = MenuTest.start();
        for (int round = 0; round < 2; round++) {
            // Two rounds check that after one interstitial the next due game shows one again, so a
            // new ad must have been loaded to replace the shown one.
            nextAsk(true);
            assertTrue(pressStart(activity));
            activity.getSupportFragmentManager().popBackStack();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void gameStartsAtOnceWhenNotDue() {
        nextAsk(false);
        assertFalse(pressStart(MenuTest.start()));
    }

    @Test
    public void gameStartsAtOnceWhenNoAdLoadedYet() {
        // The looper is not idled after the activity resumes, so no ad load has completed when
        // start is pressed and the game starts at once even though an ad is due.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).create().start().resume().get();
        nextAsk(true);
        assertFalse(pressStart(activity));
    }

    @Test
    public void interstitialIsDueOnThirdOfEveryFourAsks() {
        // Reads the private counter so the expected pattern holds wherever earlier tests left it:
        // an ask is due when the count before it leaves remainder 2 mod 4, e.g. from 5 the asks go
        // false, true, false, false, false, true.
        int count = ReflectionHelpers.getStaticField(GameSetupFragment.class, "callCount");
        for (int i = 0; i < 8; i++) assertEquals((count + i) % 4 == 2, GameSetupFragment.shouldShowInterstitial());
    }

    @Test
    public void adLoaderChecksAndLoadsOnMainLooper() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdRequest request = new AdRequest.Builder().build();
        AtomicReference<AdLoader> loaded = new AtomicReference<>();
        AdLoadCallback callback = new AdLoadCallback() {
            @Override
            public void onAdLoaded(AdLoader ad) {
                loaded.set(ad);
            }
        };
        // Each null argument is rejected with its own NullPointerException message, checked in
        // argument order.
        assertEquals("Context cannot be null.", assertThrows(NullPointerException.class, () -> AdLoader.load(null, "u", request, callback)).getMessage());
        assertEquals("AdUnitId cannot be null.", assertThrows(NullPointerException.class, () -> AdLoader.load(context, null, request, callback)).getMessage());
        assertEquals("AdRequest cannot be null.", assertThrows(NullPointerException.class, () -> AdLoader.load(context, "u", null, callback)).getMessage());
        assertEquals("LoadCallback cannot be null.", assertThrows(NullPointerException.class, () -> AdLoader.load(context, "u", request, null)).getMessage());
        AtomicReference<Throwable> offMain = new AtomicReference<>();
        // A call off the main thread throws IllegalStateException; the thread catches it so the
        // test thread can assert on it after join.
        Thread thread = new Thread(() -> {
            try {
                AdLoader.load(context, "u", request, callback);
            } catch (Throwable t) {
                offMain.set(t);
            }
        });
        thread.start();
        thread.join();
        assertTrue(offMain.get() instanceof IllegalStateException);
        assertEquals("#008 Must be called on the main UI thread.", offMain.get().getMessage());
        // On the main thread load returns before the callback runs, and onAdLoaded fires only once
        // the looper is idled.
        AdLoader.load(context, "u", request, callback);
        assertNull(loaded.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(loaded.get());
    }

    @Test
    public void suppressorAttachesToCause() {
        Throwable cause = new Exception();
        Throwable exception = new RuntimeException();
        // The exception must end up as the only entry in the cause's suppressed list.
        new ThrowableSuppressor().addSuppressed(cause, exception);
        assertArrayEquals(new Throwable[]{exception}, cause.getSuppressed());
    }
}
