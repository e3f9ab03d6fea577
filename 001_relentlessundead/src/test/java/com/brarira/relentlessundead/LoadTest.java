/*
 * Tests mod loading end to end. A fresh load into an empty temp folder logs the startup messages
 * and writes a default config file. The settings read back what Host writes, with out-of-range
 * numbers corrected. Each mixin target gains the woven methods.
 */
package com.brarira.relentlessundead;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.brarira.relentlessundead.common.config.RelentlessUndeadConfig;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadTest {
    @Test
    void loadingRegistersTheConfigAndRunsTheQueuedSetupWork(@TempDir Path configDir) throws Exception {
        PrintStream stderr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // stderr is swapped for a buffer during loading so the log lines can be searched; the
        // finally block restores it even if loading throws.
        System.setErr(new PrintStream(log, true));
        try {
            ModLoader.load(RelentlessUndead.class, configDir);
        } finally {
            System.setErr(stderr);
        }
        assertTrue(log.toString().contains("Relentless Undead initialized!"), log::toString);
        // The folder starts empty, so the defaults are written, and the logged true shows that
        // swimming defaults to on.
        assertTrue(log.toString().contains("Common setup complete - Zombies can swim: true"), log::toString);
        String file = Files.readString(configDir.resolve("relentlessundead-common.toml"));
        assertTrue(file.contains("[zombie_settings]"), file);
        assertTrue(file.contains("Allow zombies to swim instead of sinking"), file);
    }

    @Test
    void theFileIsWhatTheModReadsWithNumbersCorrectedToTheirRange() throws Exception {
        // Climb speed 9.0 and multiplier -1 lie outside their ranges and come back as 0.5 and 0.0,
        // the top of one range and the bottom of the other.
        Host.config("zombiesCanSwim = false\nzombieClimbSpeed = 9.0\nzombieFallDamageMultiplier = -1");
        RelentlessUndeadConfig.Common config = RelentlessUndeadConfig.COMMON;
        assertFalse(config.zombiesCanSwim.get());
        assertEquals(0.5, config.zombieClimbSpeed.get());
        assertEquals(0.0, config.zombieFallDamageMultiplier.get());
        // An entry left out of the file takes its default, which is true here.
        assertTrue(config.zombiesIgnoreHeight.get());
        String file = Files.readString(Host.CONFIG_DIR.resolve("relentlessundead-common.toml"));
        // The corrected value is written back to the file, and the entries that were left out are
        // filled in.
        assertTrue(file.contains("zombieClimbSpeed = 0.5"), file);
        assertTrue(file.contains("replaceBabyZombieSpawnsWithAdults = false"), file);
    }

    @Test
    void theMixinsAreWovenIntoTheirTargets() {
        for (Class<?> target : new Class<?>[] {Entity.class, LivingEntity.class, Mob.class, Zombie.class, GroundPathNavigation.class}) {
            // A method passes if its name holds either the relentlessUndead_ prefix or
            // allowWaterPathType; each of the five classes needs at least one such method.
            assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(method -> method.getName().contains("relentlessUndead_")
                    || method.getName().contains("allowWaterPathType")), target::getName);
        }
    }
}
