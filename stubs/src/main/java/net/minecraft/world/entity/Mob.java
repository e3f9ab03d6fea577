// Stand-in for Minecraft's Mob: goals, navigation, sensing, a target and finalizeSpawn.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

public class Mob extends LivingEntity {
    /** Host: the damage of one hit. */
    private static final float ATTACK_DAMAGE = 3.0F;

    public final GoalSelector f_21345_ = new GoalSelector();
    private final PathNavigation navigation;
    private final Sensing sensing;
    private LivingEntity target;
    private boolean spawnCancelled;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new GroundPathNavigation(this, level);
        this.sensing = new Sensing(this);
        m_8099_();
    }

    protected void m_8099_() {
    }

    public LivingEntity m_5448_() {
        return target;
    }

    /** Host: sets the target. */
    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public Sensing m_21574_() {
        return sensing;
    }

    /**
     * Always lands for a fixed 3 health, unlike Minecraft, which uses the attack damage attribute
     * and returns the target's hurt result.
     */
    public boolean m_7327_(Entity target) {
        if (!(target instanceof LivingEntity living)) {
            return false;
        }
        living.health -= ATTACK_DAMAGE;
        return true;
    }

    public void setSpawnCancelled(boolean cancel) {
        this.spawnCancelled = cancel;
    }

    /** Host: whether finalizeSpawn cancelled the spawn. */
    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }

    /**
     * Always 3, unlike Minecraft, where a mob with a target and health to spare may fall further.
     */
    public int m_6056_() {
        return 3;
    }

    public float m_21439_(BlockPathTypes pathType) {
        return pathType.malus;
    }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            SpawnGroupData spawnData, CompoundTag spawnTag) {
        return spawnData;
    }

    /** Host: runs the goals and the navigation, then moves. */
    @Override
    public void tick() {
        f_21345_.tick();
        navigation.tick();
        super.tick();
    }
}
