// Stand-in for Minecraft's PathNavigation. A path walks from the mob's block straight toward the
// target and stops before a block that is solid or whose path type the navigation refuses; the
// mob then walks from node to node at the given speed.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    /** Blocks a tick at speed 1. */
    private static final double WALK_SPEED = 0.1;

    protected final Mob f_26494_;
    protected final Level level;
    private Path path;
    private int nextNode;
    private double speed;

    protected PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.level = level;
    }

    protected abstract boolean m_7367_(BlockPathTypes pathType);

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.path = m_7864_(BlockPos.m_274446_(new Vec3(x, y, z)), 1);
        this.nextNode = 0;
        this.speed = speed;
        // Always true, unlike Minecraft, which returns false when no path can be made.
        return true;
    }

    public boolean m_26571_() {
        return path == null || nextNode >= path.m_77398_();
    }

    public boolean m_26572_() {
        return !m_26571_();
    }

    public void m_26573_() {
        path = null;
    }

    public Path m_7864_(BlockPos target, int accuracy) {
        BlockPos start = f_26494_.m_20183_();
        int dx = target.x() - start.x();
        int dy = target.y() - start.y();
        int dz = target.z() - start.z();
        int steps = Math.max(1, Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz))));
        List<Node> nodes = new ArrayList<>(List.of(new Node(start)));
        for (int step = 1; step <= steps; step++) {
            BlockPos pos = new BlockPos(start.x() + Math.round((float) dx * step / steps),
                    start.y() + Math.round((float) dy * step / steps), start.z() + Math.round((float) dz * step / steps));
            BlockState state = level.m_8055_(pos);
            if (state.m_280555_() || !m_7367_(state.pathType)) {
                break;
            }
            nodes.add(new Node(pos));
        }
        // Never null, since the path holds at least the start block, unlike Minecraft, where
        // createPath can return null.
        return new Path(nodes, nodes.get(nodes.size() - 1).m_77288_().m_123331_(target) <= accuracy * accuracy);
    }

    public Path m_6570_(Entity entity, int accuracy) {
        return m_7864_(entity.m_20183_(), accuracy);
    }

    /** Host: steers the mob toward the next node of its path. */
    public void tick() {
        if (m_26571_()) {
            return;
        }
        BlockPos node = path.m_77375_(nextNode).m_77288_();
        double dx = node.x() + 0.5 - f_26494_.m_20185_();
        double dz = node.z() + 0.5 - f_26494_.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double step = speed * WALK_SPEED;
        if (distance <= step) {
            nextNode++;
        }
        double scale = distance < 1.0e-6 ? 0.0 : Math.min(distance, step) / distance;
        // Sets the velocity itself and keeps the vertical speed, where Minecraft hands the node to
        // the mob's move control.
        f_26494_.m_20334_(dx * scale, f_26494_.m_20184_().f_82480_, dz * scale);
    }
}
