// Stand-in for Minecraft's Zombie: a baby flag, the baby roll in finalizeSpawn, and burning in daylight.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Zombie extends Mob {
    private boolean baby;

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    /**
     * Registers no goals, unlike Minecraft's zombie, which adds its attack, wander and look-around
     * goals.
     */
    @Override
    protected void m_8099_() {
    }

    public static boolean m_219162_(RandomSource random) {
        return random.nextFloat() < 0.05F;
    }

    public boolean m_6162_() {
        return baby;
    }

    public void m_6863_(boolean baby) {
        this.baby = baby;
    }

    protected boolean m_7593_() {
        return true;
    }

    /** Without group data the baby odds are rolled; baby group data makes a baby. */
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            SpawnGroupData spawnData, CompoundTag spawnTag) {
        if (spawnData == null) {
            spawnData = new ZombieGroupData(m_219162_(random), true);
        }
        if (spawnData instanceof ZombieGroupData group && group.f_34354_) {
            m_6863_(true);
        }
        return spawnData;
    }

    /** Host: a sun-sensitive zombie catches fire in daylight. */
    @Override
    public void tick() {
        // Burns all day whatever the shade, water, rain or helmet, each of which can stop the
        // burning in Minecraft.
        if (level.day && m_7593_()) {
            remainingFireTicks = 160;
        }
        super.tick();
    }

    public static class ZombieGroupData implements SpawnGroupData {
        public final boolean f_34354_;
        public final boolean f_34355_;

        public ZombieGroupData(boolean isBaby, boolean canSpawnJockey) {
            this.f_34354_ = isBaby;
            this.f_34355_ = canSpawnJockey;
        }
    }
}
