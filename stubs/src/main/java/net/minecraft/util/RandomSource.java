// Stand-in for Minecraft's RandomSource.
package net.minecraft.util;

import java.util.Random;

/**
 * Unlike Minecraft's RandomSource, this stub has nextFloat as its only method, so a lambda can
 * serve as one.
 */
public interface RandomSource {
    float nextFloat();

    static RandomSource create() {
        return new Random()::nextFloat;
    }
}
