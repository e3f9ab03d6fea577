/*
 * Hooks Zombie's goal registration so each zombie also gets a ClimbStackGoal, but only while the
 * zombiesCanStack config option is on.
 */
package com.brarira.relentlessundead.mixin;

import com.brarira.relentlessundead.ai.ClimbStackGoal;
import com.brarira.relentlessundead.common.config.RelentlessUndeadConfig;

import net.minecraft.world.entity.monster.Zombie;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Zombie.class)
public abstract class ZombieStackingMixin {
    @Inject(method = "registerGoals", at = @At("TAIL"))
    private void relentlessUndead_addClimbStackGoal(CallbackInfo ci) {
        // The cast goes through Object because the compiler does not treat this abstract mixin
        // class as a Zombie.
        Zombie zombie = (Zombie)(Object)this;
        if (RelentlessUndeadConfig.COMMON.zombiesCanStack.get()) {
            zombie.f_21345_.m_25352_(0, new ClimbStackGoal(zombie));
        }
    }
}
