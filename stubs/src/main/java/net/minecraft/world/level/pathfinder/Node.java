// Stand-in for Minecraft's pathfinder Node: one block of a path.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Node {
    private final BlockPos pos;

    public Node(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos m_77288_() {
        return pos;
    }
}
