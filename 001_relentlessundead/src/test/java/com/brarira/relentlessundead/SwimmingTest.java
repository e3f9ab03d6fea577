/*
 * Checks zombiesCanSwim using a strip of water at x 3 on the zombie's way. With swimming on, a
 * zombie gets a priority-0 FloatGoal, its path to x 6 crosses the water, and its path to a
 * villager standing in the water ends at y 65 above it. With swimming off, none of these hold. A
 * Drowned and villagers are controls that never float or cross, whatever the config.
 */
package com.brarira.relentlessundead;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class SwimmingTest {
    private static boolean floats(Mob mob) {
        // Only a FloatGoal registered at priority 0 counts.
        return mob.f_21345_.entries.stream().anyMatch(entry -> entry.priority == 0 && entry.goal instanceof FloatGoal);
    }

    /** Checks a zombie in a world with a water block at x 3: its float goal, a path across the water, and a path to a villager in it; a villager never gets either. */
    private static void check(boolean floats, boolean crossesWater, BlockPos pathEnd) {
        Level level = Host.world();
        level.fill(3, 64, -1, 3, 64, 1, BlockState.WATER);
        Zombie zombie = Host.zombie(level, 0.5, 0.5);
        assertEquals(floats, floats(zombie));
        // A new Drowned, never added to the level, must lack the float goal under both configs.
        assertFalse(floats(new Drowned(EntityType.DROWNED, level)));
        assertEquals(crossesWater, zombie.m_21573_().m_7864_(new BlockPos(6, 64, 0), 0).m_77403_());
        Mob swimmer = Host.villager(level, 3.5, 0.5);
        // With swimming on, the path ends at (3, 65, 0), above the water block; with it off, it
        // stops at (2, 64, 0), the last dry block before the water.
        assertEquals(pathEnd, zombie.m_21573_().m_6570_(swimmer, 0).m_77395_().m_77288_());
        Mob walker = Host.villager(level, 0.5, 0.5);
        assertFalse(walker.m_21573_().m_7864_(new BlockPos(6, 64, 0), 0).m_77403_());
        // Villagers reach only (2, 64, 0) under either config, so the change is limited to
        // zombies.
        assertEquals(new BlockPos(2, 64, 0), walker.m_21573_().m_6570_(swimmer, 0).m_77395_().m_77288_());
    }

    @Test
    void zombiesFloatAndPathThroughWaterOnlyWhenSwimmingIsOn() {
        Host.config("zombiesCanSwim = true");
        check(true, true, new BlockPos(3, 65, 0));
        Host.config("zombiesCanSwim = false");
        check(false, false, new BlockPos(2, 64, 0));
    }
}
