package util;

import java.util.Random;

public class RandomUtil {
    private static final Random RANDOM = new Random();

    /** A number from 0 to n - 1. */
    public static int randomInt(int n) {
        return RANDOM.nextInt(n);
    }

    /** A number from min to max, both included. */
    public static int randomInRange(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** A tilt in degrees, from 0 up to 360. */
    public static float randomRotation() {
        return RANDOM.nextFloat() * 360f;
    }
}
