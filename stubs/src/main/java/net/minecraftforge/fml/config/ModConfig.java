// Stand-in for Forge's ModConfig: a registered config spec and the file it is kept in.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public record ModConfig(Type type, ForgeConfigSpec spec, String fileName) {
    public enum Type {
        /**
         * Forge also has CLIENT and SERVER; only COMMON exists here.
         */
        COMMON
    }
}
