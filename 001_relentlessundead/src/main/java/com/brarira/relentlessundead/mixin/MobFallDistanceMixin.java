package com.brarira.relentlessundead.mixin;

import com.brarira.relentlessundead.common.config.RelentlessUndeadConfig;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class MobFallDistanceMixin {

    /**
     * Overrides the maximum fall distance a mob will attempt to pathfind with.
     * Returning 500 (well above any real world depth) means the PathNavigation
     * treats every vertical drop as walkable.
     */
    @Inject(method = "getMaxFallDistance", at = @At("HEAD"), cancellable = true)
    private void relentlessUndead_overrideMaxFallDistance(CallbackInfoReturnable<Integer> cir) {
        // 500 is far beyond any reachable drop, so for zombies every fall height is accepted while
        // zombiesIgnoreHeight is on; other mobs keep the vanilla limit.
        if ((Object) this instanceof Zombie && RelentlessUndeadConfig.COMMON.zombiesIgnoreHeight.get()) {
            cir.setReturnValue(500);
        }
    }
}
