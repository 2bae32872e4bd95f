/*
 * Draws random ints from one shared Random; nextInt(3, 5) draws nextInt(3) and adds 3.
 */
package utils;

import java.util.Random;

public class RandomUtils {
    private static final Random RANDOM = new Random();

    // Uniform in [min, max], both ends included.
    public static int nextInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
