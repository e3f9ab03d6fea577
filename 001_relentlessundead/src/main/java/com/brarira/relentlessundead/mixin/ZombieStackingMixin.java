/*
 * When zombiesCanStack is on, adds a ClimbStackGoal at priority 1 to a zombie's goal list after
 * its normal goals are registered. The setting is read only at that moment, so toggling it affects
 * only zombies whose goals are registered afterwards.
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
        Zombie zombie = (Zombie) (Object) this;
        if (RelentlessUndeadConfig.COMMON.zombiesCanStack.get()) {
            zombie.f_21345_.m_25352_(1, new ClimbStackGoal(zombie));
        }
    }
}
