/*
 * Tests ClimbStackGoal in small worlds from Host, where two zombies are pressed against a stone
 * wall at x 10, two blocks above the ground at y 64, and a villager is their target on the far
 * side. The Field record builds this scene, and tickUntilClimbing runs the level until the younger
 * zombie has left the ground. The tests cover the climb speed and getting over the wall, the
 * weaker push of a climber, the cases where no climb starts, giving up after the support is lost
 * and then waiting out a cooldown, and which targetless zombies answer a climb call.
 */
package com.brarira.relentlessundead;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.relentlessundead.ai.ClimbStackGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class ClimbStackGoalTest {
    /** Two zombies pressed against x 10, after a villager beyond it at x 14.5. */
    private record Field(Level level, Zombie older, Zombie younger, Mob villager) {
        /** The zombies before a wall two blocks high at x 10. */
        static Field walled() {
            Level level = Host.world();
            // Fills blocks at y 64 and 65 at x 10, from z -4 to 4, on top of the ground layer at
            // 63.
            level.fill(10, 64, -4, 10, 65, 4, BlockState.STONE);
            return around(level, 0.5);
        }

        static Field around(Level level, double villagerZ) {
            Mob villager = Host.villager(level, 14.5, villagerZ);
            // Arguments are evaluated left to right, so older is created first and gets the lower
            // id; both start at the same point, x 9.4 and z 0.5.
            Field field = new Field(level, Host.zombie(level, 9.4, 0.5), Host.zombie(level, 9.4, 0.5), villager);
            field.older.setTarget(villager);
            field.younger.setTarget(villager);
            return field;
        }

        /** Ticks until the younger zombie is off the ground, at most 10 times. */
        void tickUntilClimbing() {
            // A zombie that was just placed has no downward motion, so the host's first tick
            // leaves onGround false while it still stands at 64.0; the height check keeps the loop
            // going through that case.
            for (int tick = 0; tick < 10 && (younger.m_20096_() || younger.m_20186_() == 64.0); tick++) {
                level.tick();
            }
            assertTrue(younger.m_20186_() > 64.0, "the younger zombie climbs");
        }
    }

    private static boolean climbGoalRuns(Mob mob) {
        // Counts only a ClimbStackGoal entry that is running at this moment, not one that is
        // merely registered.
        return mob.f_21345_.entries.stream().anyMatch(entry -> entry.running && entry.goal instanceof ClimbStackGoal);
    }

    @Test
    void theYoungerZombieClimbsTheOlderOneOverTheWallAndAThirdJoinsTheCall() {
        // With climb speed 0.2, the largest rise in a single tick must equal 0.2 within 1e-9, so
        // the climb moves at exactly the configured speed.
        Host.config("zombieClimbSpeed = 0.2");
        Field field = Field.walled();
        Zombie third = Host.zombie(field.level, 5.5, 1.5);
        third.setTarget(field.villager);
        double fastestRise = 0.0;
        for (int tick = 0; tick < 60; tick++) {
            double y = field.younger.m_20186_();
            field.level.tick();
            fastestRise = Math.max(fastestRise, field.younger.m_20186_() - y);
        }
        assertEquals(0.2, fastestRise, 1.0e-9);
        double x = field.younger.m_20185_();
        // Over means either past x 11, beyond the one-block-thick wall, or at x 10 or more at y 66
        // or higher, on top of the two-block wall.
        assertTrue(x > 11.0 || x >= 10.0 && field.younger.m_20186_() >= 66.0, "on or beyond the wall: " + field.younger.m_20182_());
        // The older zombie served as the step and must still stand at ground height.
        assertEquals(64.0, field.older.m_20186_());
        // Past x 8 shows that the third zombie, which started at 5.5 away from the wall, moved up
        // to it.
        assertTrue(third.m_20185_() > 8.0, "the third zombie walks to the wall: " + third.m_20182_());
    }

    @Test
    void pushesWithAClimberAreAQuarterOfThePlainPushForHordeMembersOnly() {
        Host.config("");
        Field field = Field.walled();
        field.tickUntilClimbing();
        Zombie climber = field.younger;
        Zombie plainPusher = new Zombie(EntityType.ZOMBIE, field.level);
        plainPusher.setPos(climber.m_20185_(), 64.0, climber.m_20189_());

        Zombie[] pushed = new Zombie[2];
        for (int i = 0; i < 2; i++) {
            pushed[i] = new Zombie(EntityType.ZOMBIE, field.level);
            // In the host's push, a 0.5 gap gives a scale of 0.05 / √0.5 ≈ 0.0707, so the plain x
            // push is about -0.035 and a climber's should be about -0.0088.
            pushed[i].setPos(climber.m_20185_() - 0.5, 64.0, climber.m_20189_());
        }
        climber.m_7334_(pushed[0]);
        plainPusher.m_7334_(pushed[1]);
        assertEquals(pushed[1].m_20184_().f_82479_ / 4.0, pushed[0].m_20184_().f_82479_, 1.0e-12);

        Mob villager = new Mob(EntityType.VILLAGER, field.level);
        villager.setPos(climber.m_20185_() - 0.5, 64.0, climber.m_20189_());
        climber.m_7334_(villager);
        // The villager pushed by the climber gets the full plain push, so the quarter applies to
        // the zombie only.
        assertEquals(pushed[1].m_20184_().f_82479_, villager.m_20184_().f_82479_, 1.0e-12);
    }

    @Test
    void noClimbWhenStackingIsOffOrTheTargetCanBeReached() {
        // Other tests climb with an empty config, so stacking is on by default. The off field is
        // ticked after the reset below, so it passes only if the option counts when the zombies
        // are created.
        Host.config("zombiesCanStack = false");
        Field off = Field.walled();
        Host.config("");
        // A pillar on the way that the wall probe meets, while the path passes beside it.
        Level pillar = Host.world();
        pillar.fill(10, 64, 1, 10, 65, 1, BlockState.STONE);
        Field open = Field.around(pillar, 2.9);
        for (int tick = 0; tick < 40; tick++) {
            off.level.tick();
            open.level.tick();
            for (Zombie zombie : new Zombie[] {off.older, off.younger, open.older, open.younger}) {
                // In each of 40 ticks, no zombie in either field may run the goal or rise above
                // ground height.
                assertFalse(climbGoalRuns(zombie) || zombie.m_20186_() > 64.0);
            }
        }
    }

    @Test
    void aClimberThatLosesItsSupportFallsAndWaitsOutTheGiveUpCooldown() {
        Host.config("");
        Field field = Field.walled();
        field.tickUntilClimbing();
        // With the older zombie's health at 0, the climber loses its support and must stop the
        // goal within 20 ticks.
        field.older.health = 0.0F;
        int tick = 0;
        while (climbGoalRuns(field.younger)) {
            field.level.tick();
            assertTrue(++tick < 20, "the climber gives up");
        }
        // Health is restored so that only the cooldown, and not a missing support, can hold back
        // the next attempt.
        field.older.health = 20.0F;
        int idle = 0;
        while (!climbGoalRuns(field.younger)) {
            field.level.tick();
            assertTrue(++idle < 80, "the climber tries again after the cooldown");
            if (idle == 30) {
                assertEquals(64.0, field.younger.m_20186_(), "the climber fell back to the ground");
            }
        }
        // An idle stretch of at least 60 ticks and under 80 bounds the give-up cooldown.
        assertTrue(idle >= 60, "idle for " + idle + " ticks");
    }

    @Test
    void aTargetlessZombieAnswersAClimbCallOnlyWhileWalkingSomewhere() {
        Host.config("");
        Field field = Field.walled();
        field.tickUntilClimbing();
        // Neither new zombie has a target; only walking is sent toward x 0.5, z -2.5 by its
        // navigation, away from the wall.
        Zombie walking = Host.zombie(field.level, 6.5, -2.5);
        Zombie idle = Host.zombie(field.level, 6.5, 2.5);
        walking.m_21573_().m_26519_(0.5, 64.0, -2.5, 1.0);
        for (int tick = 0; tick < 3; tick++) {
            field.level.tick();
        }
        assertTrue(climbGoalRuns(walking));
        assertFalse(climbGoalRuns(idle));
    }
}
