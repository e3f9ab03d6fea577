/*
 * When zombiesCanSwim is on, gives zombies a FloatGoal at priority 0 at the start of goal
 * registration, skipping Drowned. The setting is read once per zombie during registerGoals, so
 * later changes do not reach existing zombies.
 */
package com.brarira.relentlessundead.mixin;

import com.brarira.relentlessundead.common.config.RelentlessUndeadConfig;

import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Zombie;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Zombie.class)
public class ZombieSwimMixin {
    @Inject(method = "registerGoals", at = @At("HEAD"))
    private void onRegisterGoals(CallbackInfo ci) {
        Zombie zombie = (Zombie)(Object)this;
        if (RelentlessUndeadConfig.COMMON.zombiesCanSwim.get() && !(zombie instanceof Drowned)) {
            zombie.f_21345_.m_25352_(0, new FloatGoal(zombie));
        }
    }
}
