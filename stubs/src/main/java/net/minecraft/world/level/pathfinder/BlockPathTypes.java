// Stand-in for Minecraft's BlockPathTypes: the kinds of node a path can cross, with their malus.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    BLOCKED(-1.0F), OPEN(0.0F), WATER(8.0F), DANGER_OTHER(8.0F);

    /** Host: the plain pathfinding malus of this type. */
    public final float malus;

    BlockPathTypes(float malus) {
        this.malus = malus;
    }
}
