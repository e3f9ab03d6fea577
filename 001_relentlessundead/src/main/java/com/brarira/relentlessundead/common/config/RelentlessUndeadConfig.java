/*
 * Declares the tunable zombie settings in one Forge config spec and registers it as a common
 * config. A static block builds the Common holder and the spec from the same builder, so COMMON's
 * value handles and COMMON_SPEC describe the same entries. The mixins read those handles through
 * get() when their hooks run.
 */
package com.brarira.relentlessundead.common.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public class RelentlessUndeadConfig {

    public static final ForgeConfigSpec COMMON_SPEC;
    public static final Common COMMON;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Common's constructor must run before builder.build(), because only entries defined on
        // the builder before build end up in COMMON_SPEC.
        COMMON = new Common(builder);
        COMMON_SPEC = builder.build();
    }

    /**
     * The handles in COMMON exist from the static block onward whether or not this runs. Only this
     * call hands COMMON_SPEC to the mod loading context as a COMMON config.
     */
    public static void register() {
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                COMMON_SPEC
        );
    }

    public static class Common {
        public final ForgeConfigSpec.BooleanValue zombiesCanSwim;
        public final ForgeConfigSpec.BooleanValue zombiesBurnInSun;
        public final ForgeConfigSpec.BooleanValue zombiesIgnoreHeight;

        public final ForgeConfigSpec.DoubleValue zombieFallDamageMultiplier;

        public final ForgeConfigSpec.BooleanValue zombiesCanStack;
        public final ForgeConfigSpec.DoubleValue  zombieClimbSpeed;

        public final ForgeConfigSpec.BooleanValue disableBabyZombieSpawns;
        public final ForgeConfigSpec.BooleanValue replaceBabyZombieSpawnsWithAdults;

        public Common(ForgeConfigSpec.Builder builder) {
            // Every entry below sits under the zombie_settings section until the matching pop at
            // the end of the constructor.
            builder.push("zombie_settings");

            zombiesCanSwim = builder
                    .comment("Allow zombies to swim instead of sinking")
                    .define("zombiesCanSwim", true);

            zombiesBurnInSun = builder
                    .comment("If set to false, zombies will not burn in direct sunlight.")
                    .define("zombiesBurnInSun", false);

            zombiesIgnoreHeight = builder
                    .comment("If true, zombies will ignore height differences and walk off cliffs to reach a target. Warning: May cause unexpected pathfinding issues.")
                    .define("zombiesIgnoreHeight", true);

            // Accepted range is 0.0 to 1.0 with a default of 0.2, and values outside it fail the
            // spec's range check.
            zombieFallDamageMultiplier = builder
                    .defineInRange("zombieFallDamageMultiplier", 0.2, 0.0, 1.0);

            zombiesCanStack = builder
                    .define("zombiesCanStack", true);

            // Defaults to 0.14 and is limited to 0.01 through 0.5.
            zombieClimbSpeed = builder
                    .comment("Vertical speed used while zombies climb a horde pile. Vanilla movement values are measured in blocks per tick.")
                    .defineInRange("zombieClimbSpeed", 0.14, 0.01, 0.5);

            disableBabyZombieSpawns = builder
                    .comment("Prevent baby zombies from entering the world. Ignored when replaceBabyZombieSpawnsWithAdults is enabled.")
                    .define("disableBabyZombieSpawns", false);

            replaceBabyZombieSpawnsWithAdults = builder
                    .comment("Convert newly spawned baby zombies into normal adult zombies.")
                    .define("replaceBabyZombieSpawnsWithAdults", false);

            builder.pop();
        }
    }
}
