package com.brarira.relentlessundead.mixin;

import com.brarira.relentlessundead.common.config.RelentlessUndeadConfig;

import net.minecraft.world.entity.monster.Zombie;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Zombie.class)
public abstract class ZombieSunBurnMixin {

    /**
     * While zombiesBurnInSun is false a zombie is not sun sensitive, so it does not catch fire in
     * daylight.
     */
    @Inject(method = "isSunSensitive", at = @At("HEAD"), cancellable = true)
    private void relentlessUndead_preventSunBurn(CallbackInfoReturnable<Boolean> cir) {
        // The check is cancelled at HEAD, so the zombie's own check never runs; while the option
        // is true the original answer stands.
        if (!RelentlessUndeadConfig.COMMON.zombiesBurnInSun.get()) {
            cir.setReturnValue(false);
        }
    }
}
