/*
 * Checks the sun and fall options against the host's simple physics. A zombie in daylight catches
 * fire only when zombiesBurnInSun is on. A zombie and a villager dropped together from y 74.5 show
 * that only the zombie's fall damage follows the multiplier.
 */
package com.brarira.relentlessundead;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class SunAndFallDamageTest {
    @Test
    void zombiesBurnInDaylightOnlyWhenTheOptionSaysSo() {
        for (boolean burns : new boolean[] {true, false}) {
            Host.config("zombiesBurnInSun = " + burns);
            Level level = Host.world();
            level.day = true;
            Zombie zombie = Host.zombie(level, 0.5, 0.5);
            level.tick();
            // One tick of daylight is given; remainingFireTicks above 0 means the zombie caught
            // fire.
            assertEquals(burns, zombie.remainingFireTicks > 0);
        }
    }

    /** Drops both from 10.5 blocks, which is 7.5 blocks of damage at multiplier 1; returns the health each lost. */
    private static float[] fallDamage() {
        Level level = Host.world();
        LivingEntity[] fallers = {Host.zombie(level, 0.5, 0.5), Host.villager(level, 4.5, 0.5)};
        for (LivingEntity faller : fallers) {
            // The host adds up the drop as the entity falls and lands, so the fall distance is
            // 74.5 - 64 = 10.5.
            faller.setPos(faller.m_20185_(), 74.5, faller.m_20189_());
        }
        for (int tick = 0; tick < 40; tick++) {
            level.tick();
        }
        return new float[] {20.0F - fallers[0].health, 20.0F - fallers[1].health};
    }

    @Test
    void zombieFallDamageIsScaledAndOtherMobsTakeThePlainDamage() {
        Host.config("zombieFallDamageMultiplier = 0.2");
        float[] damage = fallDamage();
        // Both numbers fit 7.5 times the multiplier rounded up: 0.2 turns 7.5 into 1.5, which
        // gives 2, while the villager loses 8.
        assertEquals(2.0F, damage[0]);
        assertEquals(8.0F, damage[1]);

        Host.config("zombieFallDamageMultiplier = 0.0");
        damage = fallDamage();
        // Multiplier 0 leaves the zombie unhurt, and the villager's 8 shows that the fall still
        // happened.
        assertEquals(0.0F, damage[0]);
        assertEquals(8.0F, damage[1]);
    }
}
