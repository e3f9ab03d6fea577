// Stand-in for Minecraft's LivingEntity: health, rotations, fall damage and pushing others.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float yBodyRot;
    private float yHeadRot;
    public float f_20884_;
    public float f_20886_;
    /** Host: the entity's health; it dies at 0. */
    public float health = 20.0F;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void m_5618_(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public void m_5616_(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /**
     * Does nothing in this stub. In Minecraft it starts the arm swing.
     */
    public void m_6674_(InteractionHand hand) {
    }

    @Override
    public boolean m_6084_() {
        return health > 0.0F;
    }

    /** The damage is the fall distance less 3, times the multiplier, rounded up. */
    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        int damage = (int) Math.ceil((fallDistance - 3.0F) * multiplier);
        if (damage <= 0) {
            return false;
        }
        health -= damage;
        return true;
    }

    /** Host: moves, then pushes every entity it touches. */
    @Override
    public void tick() {
        super.tick();
        for (Entity other : level.m_6443_(Entity.class, m_20191_(), other -> other != this)) {
            m_7334_(other);
        }
    }
}
