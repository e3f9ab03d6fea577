// Stand-in for Minecraft's Entity: a box in the level that moves by its delta movement, falls,
// stands on solid blocks, is in water inside a water block, and pushes others.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int lastId;

    private final int id = ++lastId;
    private final EntityType<?> type;
    protected final Level level;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean onGround;
    private float yRot;
    public float f_19859_;
    public boolean f_19794_;
    public float f_19789_;
    public int f_19797_;
    /** Host: the entity's random source. */
    public RandomSource random = RandomSource.create();
    /** Host: ticks left to burn. */
    public int remainingFireTicks;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int m_19879_() {
        return id;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(m_20182_());
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public int m_146903_() {
        return (int) Math.floor(x);
    }

    public int m_146904_() {
        return (int) Math.floor(y);
    }

    public int m_146907_() {
        return (int) Math.floor(z);
    }

    public AABB m_20191_() {
        double half = type.width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.height, z + half);
    }

    public float m_20205_() {
        return type.width;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public boolean m_20069_() {
        return level.m_8055_(m_20183_()) == BlockState.WATER;
    }

    public boolean m_20077_() {
        return false;
    }

    /**
     * Forge counts any fluid here; this stub counts only a water block at the entity's block
     * position.
     */
    public boolean isInFluidType() {
        return m_20069_();
    }

    public boolean m_20159_() {
        return false;
    }

    public boolean m_20160_() {
        return false;
    }

    public boolean m_20365_(Entity other) {
        return false;
    }

    public boolean m_6094_() {
        return m_6084_();
    }

    public void m_5997_(double x, double y, double z) {
        deltaMovement = deltaMovement.m_82549_(new Vec3(x, y, z));
    }

    public boolean m_6084_() {
        return true;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public double m_20238_(Vec3 position) {
        return m_20182_().m_82557_(position);
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.m_20182_());
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /** Pushes both entities apart with the plain strength, weaker with distance. */
    public void m_7334_(Entity other) {
        if (m_20365_(other) || other.f_19794_ || f_19794_) {
            return;
        }
        double dx = other.x - x;
        double dz = other.z - z;
        double spread = Math.max(Math.abs(dx), Math.abs(dz));
        if (spread < 0.01) {
            return;
        }
        spread = Math.sqrt(spread);
        double scale = 0.05 * Math.min(1.0, 1.0 / spread) / spread;
        if (!m_20160_() && m_6094_()) {
            m_5997_(-dx * scale, 0.0, -dz * scale);
        }
        if (!other.m_20160_() && other.m_6094_()) {
            other.m_5997_(dx * scale, 0.0, dz * scale);
        }
    }

    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /** Host: places the entity. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Host: burns down the fire and moves by the delta movement under gravity, landing on solid blocks. */
    public void tick() {
        f_19797_++;
        // Fire only counts down here; in Minecraft, a burning entity that is not fire immune also
        // takes damage.
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        double dx = deltaMovement.f_82479_;
        double dy = deltaMovement.f_82480_;
        double dz = deltaMovement.f_82481_;
        onGround = false;
        if (collides(x, y + dy, z)) {
            if (dy < 0.0) {
                f_19789_ += (float) (y - Math.floor(y + dy) - 1.0);
                y = Math.floor(y + dy) + 1.0;
                onGround = true;
            }
            dy = 0.0;
        } else {
            y += dy;
            if (dy < 0.0) {
                f_19789_ -= (float) dy;
            }
        }
        if (collides(x + dx, y, z)) {
            dx = 0.0;
        } else {
            x += dx;
        }
        if (collides(x, y, z + dz)) {
            dz = 0.0;
        } else {
            z += dz;
        }
        if (onGround && f_19789_ > 0.0F) {
            m_142535_(f_19789_, 1.0F, new DamageSource());
            f_19789_ = 0.0F;
        }
        double friction = onGround ? 0.546 : 0.91;
        deltaMovement = new Vec3(dx * friction, (dy - 0.08) * 0.98, dz * friction);
    }

    private boolean collides(double atX, double atY, double atZ) {
        double half = type.width / 2.0;
        for (int bx = (int) Math.floor(atX - half); bx <= (int) Math.floor(atX + half - 1.0e-7); bx++) {
            for (int by = (int) Math.floor(atY); by <= (int) Math.floor(atY + type.height - 1.0e-7); by++) {
                for (int bz = (int) Math.floor(atZ - half); bz <= (int) Math.floor(atZ + half - 1.0e-7); bz++) {
                    if (level.m_8055_(new BlockPos(bx, by, bz)).m_280555_()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
