// Stand-in for Minecraft's SpawnGroupData: what one spawn hands on to the next of its group.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
