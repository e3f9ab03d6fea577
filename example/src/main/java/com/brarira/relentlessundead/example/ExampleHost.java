package com.brarira.relentlessundead.example;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.brarira.relentlessundead.RelentlessUndead;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModLoader;

/**
 * Plays the host's part for Relentless Undead in the stand-in world: loads the mod with its config
 * folder (the first argument, default run/config), then lets three zombies go after a villager
 * behind a wall two blocks high, and prints what each zombie does.
 */
public class ExampleHost {
    private static final int WALL_X = 10;
    private static final int TICKS = 300;

    public static void main(String[] args) throws Exception {
        // With no argument, the config folder is run/config, relative to the working directory.
        Path configDir = Path.of(args.length > 0 ? args[0] : "run/config");
        ModLoader.load(RelentlessUndead.class, configDir);
        System.out.println("Config: " + configDir.toAbsolutePath().resolve("relentlessundead-common.toml"));

        Level level = new Level();
        level.fill(-4, 63, -4, 20, 63, 4, BlockState.STONE);
        // The wall is one block thick at x 10 and fills y 64 and 65, so it is two blocks high.
        level.fill(WALL_X, 64, -4, WALL_X, 65, 4, BlockState.STONE);
        Mob villager = new Mob(EntityType.VILLAGER, level);
        villager.setPos(14.5, 64.0, 0.5);
        level.add(villager);

        List<Zombie> zombies = new ArrayList<>();
        // Two zombies pressed against the wall, and one further back with no wall of its own.
        double[][] spots = {{9.4, 0.2}, {9.4, 0.8}, {5.5, 1.5}};
        for (double[] spot : spots) {
            Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
            zombie.setPos(spot[0], 64.0, spot[1]);
            // Null group data leaves the baby roll to the zombie. A baby spawn is cancelled while
            // disableBabyZombieSpawns is on.
            if (!level.spawn(zombie, null)) {
                System.out.println("A baby zombie's spawn was cancelled");
                // A skipped zombie is not listed, so the tracking arrays below are sized to the
                // zombies that did spawn.
                continue;
            }
            zombie.setTarget(villager);
            zombies.add(zombie);
            System.out.printf("Zombie %d%s at %s, goals: %s%n", zombie.m_19879_(), zombie.m_6162_() ? " (baby)" : "",
                    zombie.m_20182_(), zombie.f_21345_.entries.stream()
                            .map(entry -> entry.priority + " " + entry.goal.getClass().getSimpleName())
                            .collect(Collectors.joining(", ")));
        }

        // A line for a zombie whenever its running goals change or it rises half a block.
        String[] lastSeen = new String[zombies.size()];
        // A line is printed only after a rise of more than half a block over the last printed
        // height.
        double[] highest = new double[zombies.size()];
        for (int tick = 1; tick <= TICKS; tick++) {
            level.tick();
            for (int i = 0; i < zombies.size(); i++) {
                Zombie zombie = zombies.get(i);
                String seen = zombie.f_21345_.entries.stream().filter(entry -> entry.running)
                        .map(entry -> entry.goal.getClass().getSimpleName()).collect(Collectors.joining(", ", "running [", "]"));
                // Null at first, so the first tick always prints a line.
                if (!seen.equals(lastSeen[i]) || zombie.m_20186_() > highest[i] + 0.5) {
                    lastSeen[i] = seen;
                    highest[i] = zombie.m_20186_();
                    System.out.printf("tick %3d: zombie %d at %s, %s%n", tick, zombie.m_19879_(), zombie.m_20182_(), seen);
                }
            }
        }
        for (Zombie zombie : zombies) {
            // && binds before ||, so this means: at or beyond x 10 at y 65 or higher, or past x
            // 11.
            boolean over = zombie.m_20185_() >= WALL_X && zombie.m_20186_() >= 65.0 || zombie.m_20185_() > WALL_X + 1;
            System.out.printf("Zombie %d %s%n", zombie.m_19879_(), over ? "got over the wall" : "stayed before the wall");
        }
    }
}
