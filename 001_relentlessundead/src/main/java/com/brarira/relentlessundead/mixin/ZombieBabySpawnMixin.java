/*
 * Keeps baby zombies out of the world through three hooks on finalizeSpawn: one rewrites incoming
 * group data, one filters the random baby roll, and one checks the finished zombie at return. In
 * each hook replaceBabyZombieSpawnsWithAdults is checked before disableBabyZombieSpawns, so with
 * both on the zombie is kept as an adult rather than cancelled.
 */
package com.brarira.relentlessundead.mixin;

import com.brarira.relentlessundead.common.config.RelentlessUndeadConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Zombie.class)
public abstract class ZombieBabySpawnMixin {

    @ModifyVariable(
            method = "finalizeSpawn",
            at = @At(value = "HEAD"),
            argsOnly = true
    )
    private SpawnGroupData relentlessUndead_handleBabyGroupData(@Nullable SpawnGroupData spawnData) {
        // Only ZombieGroupData with f_34354_ set is rewritten, and null or any other group data
        // passes through unchanged.
        if (spawnData instanceof Zombie.ZombieGroupData zombieGroupData && zombieGroupData.f_34354_) {
            if (RelentlessUndeadConfig.COMMON.replaceBabyZombieSpawnsWithAdults.get()) {
                // The replacement copies f_34355_ from the incoming data and passes false as the
                // first argument.
                return new Zombie.ZombieGroupData(false, zombieGroupData.f_34355_);
            }

            if (RelentlessUndeadConfig.COMMON.disableBabyZombieSpawns.get()) {
                ((Zombie) (Object) this).setSpawnCancelled(true);
                return new Zombie.ZombieGroupData(false, zombieGroupData.f_34355_);
            }
        }

        return spawnData;
    }

    @Redirect(
            method = "finalizeSpawn",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/monster/Zombie;getSpawnAsBabyOdds(Lnet/minecraft/util/RandomSource;)Z"
            )
    )
    private boolean relentlessUndead_handleRandomBabySelection(RandomSource random) {
        // A false roll passes straight through. A true roll becomes false when either setting is
        // on, and the disable branch also cancels the spawn.
        boolean selectedBaby = Zombie.m_219162_(random);

        if (!selectedBaby) {
            return false;
        }

        if (RelentlessUndeadConfig.COMMON.replaceBabyZombieSpawnsWithAdults.get()) {
            return false;
        }

        if (RelentlessUndeadConfig.COMMON.disableBabyZombieSpawns.get()) {
            ((Zombie) (Object) this).setSpawnCancelled(true);
            return false;
        }

        return true;
    }

    @Inject(method = "finalizeSpawn", at = @At("RETURN"))
    private void relentlessUndead_handleBabySpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnData,
            @Nullable CompoundTag spawnTag,
            CallbackInfoReturnable<SpawnGroupData> cir
    ) {
        Zombie zombie = (Zombie) (Object) this;

        // Catches zombies that still satisfy m_6162_ once finalizeSpawn has finished, whatever set
        // them that way. Zombies that fail it are left untouched.
        if (!zombie.m_6162_()) {
            return;
        }

        if (RelentlessUndeadConfig.COMMON.replaceBabyZombieSpawnsWithAdults.get()) {
            // Here the zombie itself is changed through m_6863_(false) instead of being cancelled.
            zombie.m_6863_(false);
        } else if (RelentlessUndeadConfig.COMMON.disableBabyZombieSpawns.get()) {
            zombie.setSpawnCancelled(true);
        }
    }
}
