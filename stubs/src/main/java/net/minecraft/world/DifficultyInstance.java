// Stand-in for Minecraft's DifficultyInstance: the stand-in host has one difficulty.
package net.minecraft.world;

public class DifficultyInstance {
}
