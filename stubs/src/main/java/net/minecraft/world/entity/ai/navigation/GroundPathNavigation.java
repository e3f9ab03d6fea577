// Stand-in for Minecraft's GroundPathNavigation: a walking mob's paths do not cross water.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Path;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected boolean m_7367_(BlockPathTypes pathType) {
        return pathType != BlockPathTypes.WATER;
    }

    /** Declared here as well, where the mod's mixin targets it. */
    @Override
    public Path m_6570_(Entity entity, int accuracy) {
        return super.m_6570_(entity, accuracy);
    }
}
