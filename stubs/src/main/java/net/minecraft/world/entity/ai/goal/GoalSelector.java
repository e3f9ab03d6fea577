// Stand-in for Minecraft's GoalSelector: each tick it stops goals that cannot continue, starts
// those that can be used where their flags are free or held by an interruptable goal of lower
// priority, and ticks the running ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    /** Host: the goals by priority, lowest number first. */
    public final List<Entry> entries = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        entries.sort(Comparator.comparingInt(entry -> entry.priority));
    }

    /** Host: one tick of the goals. */
    public void tick() {
        for (Entry entry : entries) {
            if (entry.running && !entry.goal.m_8045_()) {
                entry.stop();
            }
        }
        for (Entry entry : entries) {
            if (entry.running) {
                continue;
            }
            List<Entry> rivals = entries.stream()
                    .filter(other -> other.running && !Collections.disjoint(other.goal.getFlags(), entry.goal.getFlags()))
                    .toList();
            if (rivals.stream().anyMatch(other -> other.priority <= entry.priority || !other.goal.m_6767_())
                    || !entry.goal.m_8036_()) {
                continue;
            }
            rivals.forEach(Entry::stop);
            entry.running = true;
            entry.goal.m_8056_();
        }
        for (Entry entry : entries) {
            if (entry.running) {
                entry.goal.m_8037_();
            }
        }
    }

    /** Host: a goal with its priority, and whether it runs. */
    public static final class Entry {
        public final int priority;
        public final Goal goal;
        public boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        void stop() {
            running = false;
            goal.m_8041_();
        }
    }
}
