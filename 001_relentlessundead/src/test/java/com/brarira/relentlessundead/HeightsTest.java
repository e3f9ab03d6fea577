/*
 * Checks that zombiesIgnoreHeight changes two values for zombies only: m_6056_ gives 500 instead
 * of 3, and the DANGER_OTHER malus becomes 0. The water malus and every villager value stay plain.
 * Switching the option off afterwards restores the plain values on the same zombie, so they are
 * read from config on each call and are not fixed when the zombie is created.
 */
package com.brarira.relentlessundead;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

import org.junit.jupiter.api.Test;

class HeightsTest {
    @Test
    void zombiesIgnoreHeightsAndOtherMobsKeepThePlainValues() {
        Host.config("zombiesIgnoreHeight = true");
        Level level = Host.world();
        Zombie zombie = Host.zombie(level, 0.5, 0.5);
        Mob villager = Host.villager(level, 2.5, 0.5);
        assertEquals(500, zombie.m_6056_());
        assertEquals(0.0F, zombie.m_21439_(BlockPathTypes.DANGER_OTHER));
        assertEquals(BlockPathTypes.WATER.malus, zombie.m_21439_(BlockPathTypes.WATER));
        assertEquals(3, villager.m_6056_());
        assertEquals(BlockPathTypes.DANGER_OTHER.malus, villager.m_21439_(BlockPathTypes.DANGER_OTHER));

        Host.config("zombiesIgnoreHeight = false");
        assertEquals(3, zombie.m_6056_());
        assertEquals(BlockPathTypes.DANGER_OTHER.malus, zombie.m_21439_(BlockPathTypes.DANGER_OTHER));
    }
}
