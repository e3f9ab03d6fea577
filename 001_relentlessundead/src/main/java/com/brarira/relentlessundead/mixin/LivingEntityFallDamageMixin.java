/*
 * Rescales, at method entry, the damage multiplier that LivingEntity's fall-damage method
 * receives, for zombies only; the config value is read on every call, so a reloaded config applies
 * at once.
 */
package com.brarira.relentlessundead.mixin;

import com.brarira.relentlessundead.common.config.RelentlessUndeadConfig;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityFallDamageMixin {

    /**
     * Scales the damage multiplier of a zombie's fall by zombieFallDamageMultiplier; other mobs
     * keep theirs.
     */
    @ModifyVariable(method = "causeFallDamage", at = @At("HEAD"), ordinal = 1, argsOnly = true)
    private float relentlessUndead_scaleZombieFallDamage(float multiplier) {
        // Since the fall distance is float argument 0, ordinal 1 binds the multiplier. The cast to
        // Object lets the mixin test the runtime type of the entity it is woven into.
        if ((Object) this instanceof Zombie) {
            return multiplier * RelentlessUndeadConfig.COMMON.zombieFallDamageMultiplier.get().floatValue();
        }
        return multiplier;
    }
}
