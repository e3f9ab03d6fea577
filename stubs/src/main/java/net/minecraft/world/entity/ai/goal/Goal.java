// Stand-in for Minecraft's Goal: what a goal selector runs, with the flags it holds.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean m_8036_();

    public boolean m_8045_() {
        return m_8036_();
    }

    public boolean m_6767_() {
        return true;
    }

    public void m_8056_() {
    }

    public void m_8041_() {
    }

    public void m_8037_() {
    }

    public void m_7021_(EnumSet<Flag> flags) {
        this.flags = flags;
    }

    /** Host: the flags this goal holds while it runs. */
    public EnumSet<Flag> getFlags() {
        return flags;
    }

    public enum Flag {
        MOVE, JUMP
    }
}
