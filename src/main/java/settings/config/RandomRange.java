package settings.config;

public class RandomRange {
    private static final int SHOW_INTERVAL = 4;

    /** The number of game starts per interstitial ad. */
    public static int getShowInterval() {
        return SHOW_INTERVAL;
    }
}
