// Stand-in for Minecraft's Mth: the math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    public static double m_14005_(double a, double b) {
        return Math.max(Math.abs(a), Math.abs(b));
    }

    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /**
     * Exact Math.atan2 here; Minecraft's Mth uses a table approximation.
     */
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }
}
