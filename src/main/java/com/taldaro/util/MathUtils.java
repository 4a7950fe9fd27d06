/*
 * Provides small numeric helpers for magnitude differences, truncated distance, clamping and
 * inclusive range checks, with overloads for int, float and long.
 */
package com.taldaro.util;

public class MathUtils {

    public static int absDiff(int num1, int num2) {
        int abs1 = Math.abs(num1);
        int abs2 = Math.abs(num2);
        // Compares magnitudes, not signed values: absDiff(-5, 3) gives 5 - 3 = 2.
        return (abs1 > abs2 ? abs1 - abs2 : abs2 - abs1);
    }

    public static float absDiff(float num1, float num2) {
        float abs1 = Math.abs(num1);
        float abs2 = Math.abs(num2);
        return (abs1 > abs2 ? abs1 - abs2 : abs2 - abs1);
    }

    public static int getDistance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // The cast truncates toward zero: (0,0) to (3,4) gives 5, but (0,0) to (1,1) gives 1
        // instead of about 1.41.
        return (int) Math.sqrt((Math.pow(dx, 2) + Math.pow(dy, 2)));
    }

    public static int range(int min, int value, int max) {
        // Clamps into [min, max]: range(0, 15, 10) gives 10 and range(0, -3, 10) gives 0; when min
        // exceeds max, max wins.
        return Math.min(Math.max(min, value), max);
    }

    public static float range(float min, float value, float max) {
        return Math.min(Math.max(min, value), max);
    }

    public static long range(long min, long value, long max) {
        return Math.min(Math.max(min, value), max);
    }

    public static boolean inRange(int min, int value, int max) {
        // Both bounds count as inside.
        return value >= min && value <= max;
    }

    public static boolean inRange(float min, float value, float max) {
        return value >= min && value <= max;
    }

    public static boolean inRange(long min, long value, long max) {
        return value >= min && value <= max;
    }
}
