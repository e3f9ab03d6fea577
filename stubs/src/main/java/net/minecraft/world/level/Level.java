// Stand-in for Minecraft's Level: a map of blocks and a list of entities that it ticks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Implements ServerLevelAccessor itself. In Minecraft, Level does not, and server-side levels do.
 */
public class Level implements ServerLevelAccessor {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;
    /** Host: daylight, in which sun-sensitive mobs catch fire. */
    public boolean day;

    public long m_46467_() {
        return gameTime;
    }

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, BlockState.AIR);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.m_6084_() && entity.m_20191_().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** Host: sets every block of the box between the two corners. */
    public void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    blocks.put(new BlockPos(x, y, z), state);
                }
            }
        }
    }

    /** Host: puts an entity into the world as it is. */
    public void add(Entity entity) {
        entities.add(entity);
    }

    /** Host: a natural spawn; finalizeSpawn runs first, and a mob whose spawn was cancelled is left out. */
    public boolean spawn(Mob mob, SpawnGroupData groupData) {
        mob.m_6518_(this, new DifficultyInstance(), MobSpawnType.NATURAL, groupData, null);
        if (mob.isSpawnCancelled()) {
            return false;
        }
        add(mob);
        return true;
    }

    /** Host: one game tick. */
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (entity.m_6084_()) {
                entity.tick();
            }
        }
    }
}
