// Stand-in for Minecraft's FloatGoal: a mob in water rises instead of sinking.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        return mob.m_20069_();
    }

    @Override
    public void m_8037_() {
        Vec3 velocity = mob.m_20184_();
        // Lifts the mob directly, where Minecraft's goal makes it jump at random.
        mob.m_20334_(velocity.f_82479_, Math.max(velocity.f_82480_, 0.04), velocity.f_82481_);
    }
}
