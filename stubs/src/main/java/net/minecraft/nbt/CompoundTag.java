// Stand-in for Minecraft's CompoundTag: the stand-in host saves no data.
package net.minecraft.nbt;

/**
 * Empty here, unlike Minecraft's CompoundTag, which holds named tags.
 */
public class CompoundTag {
}
