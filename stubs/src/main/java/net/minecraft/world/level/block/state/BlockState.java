// Stand-in for Minecraft's BlockState: the stand-in world knows air, stone and water.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.pathfinder.BlockPathTypes;

public enum BlockState {
    AIR(false, BlockPathTypes.OPEN), STONE(true, BlockPathTypes.BLOCKED), WATER(false, BlockPathTypes.WATER);

    private final boolean solid;
    /** Host: how a path sees this block. */
    public final BlockPathTypes pathType;

    BlockState(boolean solid, BlockPathTypes pathType) {
        this.solid = solid;
        this.pathType = pathType;
    }

    public boolean m_280555_() {
        return solid;
    }
}
