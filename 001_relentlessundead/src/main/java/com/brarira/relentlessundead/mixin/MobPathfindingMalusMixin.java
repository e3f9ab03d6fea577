/*
 * Lets zombies path through DANGER_OTHER nodes at no cost when zombiesIgnoreHeight is on. The
 * fall-distance override reads the same setting.
 */
package com.brarira.relentlessundead.mixin;

import com.brarira.relentlessundead.common.config.RelentlessUndeadConfig;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class MobPathfindingMalusMixin {

    /**
     * Removes the DANGER_OTHER path penalty for zombies when zombiesIgnoreHeight is true.
     */
    @Inject(method = "getPathfindingMalus", at = @At("HEAD"), cancellable = true)
    private void relentlessUndead_ignoreDangerPenalty(BlockPathTypes pPathType, CallbackInfoReturnable<Float> cir) {
        // The instanceof check also matches zombie subclasses. For other mobs, other path types,
        // or the setting off, the callback is left alone and the original method computes the
        // malus.
        if ((Object) this instanceof Zombie && RelentlessUndeadConfig.COMMON.zombiesIgnoreHeight.get()) {
            if (pPathType == BlockPathTypes.DANGER_OTHER) {
                cir.setReturnValue(0.0F);
            }
        }
    }
}
