// Stand-in for Minecraft's Sensing: sight is a straight line from eye to eye that no solid block cuts.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class Sensing {
    private static final double STEP = 0.25;

    private final Mob mob;

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    /**
     * Checked afresh on each call with no distance limit, unlike Minecraft, which caches per tick
     * and sees nothing past 128 blocks.
     */
    public boolean m_148306_(Entity other) {
        Vec3 from = eye(mob);
        Vec3 line = eye(other).m_82549_(from.m_82490_(-1.0));
        int steps = (int) Math.ceil(Math.sqrt(line.m_82556_()) / STEP);
        for (int step = 1; step < steps; step++) {
            Vec3 point = from.m_82549_(line.m_82490_((double) step / steps));
            if (mob.m_9236_().m_8055_(BlockPos.m_274446_(point)).m_280555_()) {
                return false;
            }
        }
        return true;
    }

    private static Vec3 eye(Entity entity) {
        return entity.m_20182_().m_82549_(new Vec3(0.0, entity.m_6095_().height * 0.85, 0.0));
    }
}
