/*
 * Tests how the two baby-zombie options change Level.spawn, which either yields the zombie or
 * gives null when its spawn is cancelled. Each zombie's random source always returns 0.0, so every
 * age roll comes out the same way. Each case is run with null group data, where the zombie rolls
 * its own age, and with group data that already asks for a baby.
 */
package com.brarira.relentlessundead;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class BabySpawnTest {
    /**
     * Null group data leaves the age to the zombie's own roll, which the fixed random makes a
     * baby.
     */
    private static final SpawnGroupData ROLLED = null;
    private static final SpawnGroupData BABY_GROUP = new Zombie.ZombieGroupData(true, false);

    /** Spawns a zombie whose baby roll comes up baby; returns it, or null when its spawn was cancelled. */
    private static Zombie spawn(SpawnGroupData groupData) {
        Level level = Host.world();
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        zombie.random = () -> 0.0F;
        return level.spawn(zombie, groupData) ? zombie : null;
    }

    @Test
    void replaceTurnsBabiesIntoAdultsAndWinsOverDisable() {
        // Both entry sets must give adults: replace alone, and replace with disable also on.
        for (String entries : new String[] {"replaceBabyZombieSpawnsWithAdults = true",
                "replaceBabyZombieSpawnsWithAdults = true\ndisableBabyZombieSpawns = true"}) {
            Host.config(entries);
            for (SpawnGroupData groupData : new SpawnGroupData[] {ROLLED, BABY_GROUP}) {
                Zombie zombie = spawn(groupData);
                // A cancelled spawn would give null here and fail with an exception, so this also
                // checks that replace keeps the spawn rather than letting disable cancel it.
                assertFalse(zombie.m_6162_(), entries);
            }
        }
    }

    @Test
    void disableCancelsBabySpawnsAndAdultsStillSpawn() {
        Host.config("disableBabyZombieSpawns = true");
        assertNull(spawn(ROLLED));
        assertNull(spawn(BABY_GROUP));
        // A group with the baby flag false still spawns under disable and stays an adult.
        assertFalse(spawn(new Zombie.ZombieGroupData(false, false)).m_6162_());
    }

    @Test
    void babiesStayWhenBothOptionsAreOff() {
        Host.config("");
        assertTrue(spawn(ROLLED).m_6162_());
        assertTrue(spawn(BABY_GROUP).m_6162_());
    }
}
