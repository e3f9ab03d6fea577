/*
 * Replaces the ordinary entity-to-entity push with a much weaker horizontal push whenever
 * ClimbStackGoal.dampensPush accepts the pair. Every other pair gets the normal push untouched.
 */
package com.brarira.relentlessundead.mixin;

import com.brarira.relentlessundead.ai.ClimbStackGoal;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Softens collisions between stacked climbing zombies so they can actually tile up.
 */
@Mixin(Entity.class)
public abstract class EntityClimbPushMixin {

    private static final double VANILLA_PUSH_STRENGTH = 0.05D;
    private static final double FORMATION_PUSH_SCALE = 0.25D;

    @Inject(method = "push(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private void relentlessUndead_keepClimbFormation(Entity other, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;

        if (!ClimbStackGoal.dampensPush(self, other)) {
            return;
        }

        // Cancelling at HEAD skips the normal push entirely, so the weakened push below is the
        // only one applied to this pair.
        ci.cancel();
        relentlessUndead_applyWeakenedPush(self, other);
    }

    private static void relentlessUndead_applyWeakenedPush(Entity self, Entity other) {
        if (self.m_20365_(other) || other.f_19794_ || self.f_19794_) {
            return;
        }

        double dx = other.m_20185_() - self.m_20185_();
        double dz = other.m_20189_() - self.m_20189_();
        double spread = Mth.m_14005_(dx, dz);

        // Pairs this close get no push at all, which also keeps the divisions below away from a
        // near-zero divisor.
        if (spread < 0.01D) {
            return;
        }

        spread = Math.sqrt(spread);
        dx /= spread;
        dz /= spread;

        // Strength is 0.05 * 0.25 = 0.0125. With spread 4 after the square root, falloff is 0.25,
        // so each component is scaled by 0.003125. Any spread under 1 caps falloff at 1.
        double falloff = Math.min(1.0D, 1.0D / spread);
        double strength = VANILLA_PUSH_STRENGTH * FORMATION_PUSH_SCALE;

        dx *= falloff * strength;
        dz *= falloff * strength;

        if (!self.m_20160_() && self.m_6094_()) {
            self.m_5997_(-dx, 0.0D, -dz);
        }

        if (!other.m_20160_() && other.m_6094_()) {
            other.m_5997_(dx, 0.0D, dz);
        }
    }
}
