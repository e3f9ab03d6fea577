/*
 * Lets zombies treat water as walkable when the zombiesCanSwim config option is on, and redirects
 * their paths toward targets that are in water. Both injections run at the head of
 * GroundPathNavigation methods and set a return value only when the navigating mob is a Zombie and
 * the option is enabled; in every other case the original method runs unchanged.
 */
package com.brarira.relentlessundead.mixin;

import com.brarira.relentlessundead.common.config.RelentlessUndeadConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Path;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Widens a zombie's ground navigation so that, when the swim option is enabled, water counts as a
 * valid path type and targets in water can still be reached.
 */
@Mixin(GroundPathNavigation.class)
public abstract class GroundPathNavigationMixin extends PathNavigation {
    protected GroundPathNavigationMixin(Mob mob, Level level) {
        super(mob, level);
    }

    /**
     * Setting a return value cancels hasValidPathType, so WATER is accepted here without the
     * vanilla check; other path types still fall through to it.
     */
    @Inject(method = "hasValidPathType", at = @At("HEAD"), cancellable = true)
    private void allowWaterPathType(BlockPathTypes pathType, CallbackInfoReturnable<Boolean> cir) {
        if (this.f_26494_ instanceof Zombie && RelentlessUndeadConfig.COMMON.zombiesCanSwim.get() && pathType == BlockPathTypes.WATER) {
            cir.setReturnValue(true);
        }
    }

    /**
     * When the target is in water, the path is built to a raised block position instead, passing
     * the same accuracy.
     */
    @Inject(method = "createPath(Lnet/minecraft/world/entity/Entity;I)Lnet/minecraft/world/level/pathfinder/Path;", at = @At("HEAD"), cancellable = true)
    private void fixSwimmingTargetPath(Entity entity, int accuracy, CallbackInfoReturnable<Path> cir) {
        if (this.f_26494_ instanceof Zombie && RelentlessUndeadConfig.COMMON.zombiesCanSwim.get() && entity.m_20069_()) {
            // Target the block above a target that is in water
            BlockPos targetPos = new BlockPos(entity.m_146903_(), entity.m_146904_() + 1, entity.m_146907_());
            // Example: a target at x 10, y 62, z -5 gives a path to 10, 63, -5.
            cir.setReturnValue(this.m_7864_(targetPos, accuracy));
        }
    }
}
