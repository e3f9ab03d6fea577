package com.brarira.relentlessundead;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModLoader;

/** The host's part for the tests: the mod loaded once, its config set from TOML, and a small world. */
final class Host {
    /**
     * Static setup loads the mod once per test run; every test class shares this folder and
     * config.
     */
    static final Path CONFIG_DIR;

    static {
        try {
            CONFIG_DIR = Files.createTempDirectory("relentlessundead-config");
            ModLoader.load(RelentlessUndead.class, CONFIG_DIR);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the [zombie_settings] entries given (the rest take their defaults) and has the host load them. */
    static void config(String entries) {
        try {
            // The whole file is overwritten, so entries from an earlier call fall back to their
            // defaults.
            Files.writeString(CONFIG_DIR.resolve("relentlessundead-common.toml"), "[zombie_settings]\n" + entries + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A reload also changes zombies that already exist, as HeightsTest relies on.
        ModLoader.loadConfigs(CONFIG_DIR);
    }

    /** A level with stone ground under y 64 from x -8 to 24 and z -8 to 8. */
    static Level world() {
        Level level = new Level();
        // The ground is the layer at y 63, so entities placed at y 64 stand on it.
        level.fill(-8, 63, -8, 24, 63, 8, BlockState.STONE);
        return level;
    }

    static Zombie zombie(Level level, double x, double z) {
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        zombie.setPos(x, 64.0, z);
        level.add(zombie);
        return zombie;
    }

    static Mob villager(Level level, double x, double z) {
        Mob villager = new Mob(EntityType.VILLAGER, level);
        villager.setPos(x, 64.0, z);
        level.add(villager);
        return villager;
    }
}
