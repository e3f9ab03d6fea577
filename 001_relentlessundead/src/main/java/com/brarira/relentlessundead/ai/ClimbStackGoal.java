/*
 * Coordinates horde-tagged mobs so they climb walls by stacking on one another. When a mob cannot
 * engage its target directly, it finds a wall toward the target, walks to a point just outside it,
 * mounts a nearby horde member and rises. It then pushes over the crest and paths to the target's
 * last seen position. Two static, weakly keyed tables are shared across all instances: climb
 * calls, which let nearby horde mobs adopt the same wall, and the set of mobs currently climbing
 * or mantling, which dampensPush reads. Stalls, time limits or lost support end in FALLING or
 * ABANDONED, and the next 60 calls of m_8036_ then return false.
 */
package com.brarira.relentlessundead.ai;

import com.brarira.relentlessundead.common.config.RelentlessUndeadConfig;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ClimbStackGoal extends Goal {

    /**
     * Only entity types in this tag act as climbers, supports, braces or call sources.
     */
    private static final TagKey<EntityType<?>> HORDE_TAG = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge:hordes"));
    /**
     * Keyed by the broadcasting mob, so each mob has at most one call. Expired calls stay in the
     * map until replaced or removed, and findClimbCall skips them.
     */
    private static final Map<LivingEntity, ClimbCall> ACTIVE_CLIMB_CALLS = new WeakHashMap<>();
    /**
     * Holds the mobs whose state is CLIMBING or MANTLING; enterState is the only writer.
     */
    private static final Set<LivingEntity> FORMATION_LOCKED = Collections.newSetFromMap(new WeakHashMap<>());

    private static final int MAX_WALL_HEIGHT = 8;
    private static final int OBSTRUCTION_CHECK_INTERVAL = 5;
    private static final int PATH_RECALCULATION_INTERVAL = 8;
    private static final double PATH_DETOUR_FACTOR = 2.5;
    private static final double RECRUIT_RADIUS = 1.75;
    private static final double MOUNT_RADIUS = 1.15;
    private static final double CLIMB_CALL_RADIUS = 10.0;
    private static final double CLIMB_CALL_VERTICAL_RADIUS = 10.0;
    private static final int CLIMB_CALL_TTL = 100;
    /**
     * Distance limits are stored pre-squared so they compare directly with squared distances.
     */
    private static final double ANCHOR_REACHED_DISTANCE_SQ = 1.1 * 1.1;
    private static final double HORIZONTAL_SUPPORT_PADDING = 0.12;
    private static final double LEDGE_CLEARANCE = 0.25;
    private static final double FALL_SPEED_ON_SUPPORT_LOSS = -0.2;
    /**
     * The allowed gap between a climber's feet and a support's top is max(MIN_SUPPORT_GAP, climb
     * speed × GRIP_REACH_TICKS), so a faster climb tolerates a wider gap.
     */
    private static final double MIN_SUPPORT_GAP = 0.45;
    private static final double MAX_SUPPORT_OVERLAP = 0.30;
    private static final int GRIP_REACH_TICKS = 4;
    private static final int SUPPORT_GRACE_TICKS = 4;
    private static final double SLIP_KICK = -0.15;
    private static final double SLIP_CONTROL = 0.5;
    private static final double CLIMB_CENTERING_GAIN = 0.2;
    private static final double MAX_HORIZONTAL_CLIMB_SPEED = 0.12;
    private static final double MANTLE_PUSH = 0.18;
    private static final double MANTLE_LIFT = 0.02;
    private static final double MANTLE_LIP_MARGIN = 0.05;
    private static final double MANTLE_MAX_DRIFT_SQ = 1.5 * 1.5;
    private static final int MANTLE_LIMIT = 12;
    private static final double LAST_KNOWN_ARRIVAL_DISTANCE_SQ = 1.5 * 1.5;
    private static final int ATTACK_INTERVAL = 20;
    private static final int APPROACH_STALL_LIMIT = 60;
    private static final int APPROACH_TIME_LIMIT = 200;
    private static final int CLIMB_STALL_LIMIT = 30;
    private static final int PURSUE_STALL_LIMIT = 60;
    private static final int PURSUE_TIME_LIMIT = 200;
    private static final double PURSUE_PROGRESS_EPSILON = 0.04;
    private static final int GIVE_UP_COOLDOWN = 60;
    private static final double APPROACH_PROGRESS_EPSILON = 0.04;
    private static final double CLIMB_PROGRESS_EPSILON = 0.05;
    private static final int REACHABILITY_CHECK_INTERVAL = 10;
    private static final double MELEE_HANDOFF_DISTANCE_SQ = 2.0 * 2.0;
    private static final double WALL_CACHE_INVALIDATE_DISTANCE_SQ = 2.0 * 2.0;

    private final Mob mob;

    private enum ClimbState {
        APPROACHING, CLIMBING, MANTLING, PURSUING_LAST_KNOWN, FALLING, ABANDONED
    }

    private ClimbState state = ClimbState.APPROACHING;
    private LivingEntity support;
    private Vec3 wallAnchor;
    private Vec3 wallAnchorBase;
    private Vec3 wallDirection;
    private Vec3 lastKnownDestination;
    private double wallTopY;
    private double climbTargetY;
    private int wallCheckCooldown;
    private int pathRecalculationCooldown;
    private int attackCooldown;
    private WallInfo cachedWall;
    private Vec3 cachedWallPoi;
    private int giveUpCooldown;
    private int approachStallTicks;
    private int approachTicks;
    private int pursueStallTicks;
    private int pursueTicks;
    private double bestPursueDistanceSq = Double.MAX_VALUE;
    private double bestApproachDistanceSq = Double.MAX_VALUE;
    private boolean navigationOwned;
    private int climbStallTicks;
    private double lastClimbY;
    private int supportGraceTicks;
    /**
     * -1 means no grace tick has been counted since support was last held.
     */
    private int lastGraceTick = -1;
    private int mantleTicks;
    private LivingEntity reachabilityTarget;
    private int reachabilityCooldown;
    private boolean cachedReachable;

    public ClimbStackGoal(Mob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
        // Offsetting by entity id spreads wall scans and reachability checks across ticks. For
        // example, id 13 gives a wall cooldown of 3 and a reachability cooldown of 5.
        this.wallCheckCooldown = Math.floorMod(mob.m_19879_(), OBSTRUCTION_CHECK_INTERVAL);
        this.reachabilityCooldown = Math.floorMod(mob.m_19879_() + 2, REACHABILITY_CHECK_INTERVAL);
    }

    @Override
    public boolean m_8036_() {
        // giveUpCooldown is only counted down here, so it outlasts m_8041_ and blocks restarts
        // after a fall or abandonment.
        if (giveUpCooldown > 0) {
            giveUpCooldown--;
            return false;
        }
        if (!canClimbInCurrentEnvironment()) return false;

        LivingEntity target = this.mob.m_5448_();
        boolean hasOwnTarget = target != null && target.m_6084_();
        // A mob that can reach its own target never starts climbing for it.
        if (hasOwnTarget && canEngageDirectly(target)) return false;

        if (hasOwnTarget) {
            Vec3 climbPoi = target.m_20182_();
            updateWallCache(climbPoi);
            // A wall is not enough on its own: some horde mob within 1.75 must also qualify as a
            // brace.
            if (cachedWall != null && hasBrace()) {
                prepareClimb(cachedWall, climbPoi);
                return true;
            }
        }

        // Reached when there is no wall or no brace, or no target. Without a target, the mob only
        // looks for a call while the m_26571_ check on its navigation fails.
        if (!hasOwnTarget && this.mob.m_21573_().m_26571_()) return false;

        ClimbCall call = findClimbCall();
        if (call == null) return false;

        adoptClimbCall(call);
        return true;
    }

    private boolean hasBrace() {
        for (LivingEntity entity : getNearbyHorde(RECRUIT_RADIUS)) {
            // A neighbour counts as a brace if m_20096_ holds for it, it is rising, or it is
            // broadcasting a call.
            if (entity.m_20096_() || isActivelyClimbing(entity) || ACTIVE_CLIMB_CALLS.containsKey(entity)) {
                return true;
            }
        }
        return false;
    }


    private ClimbCall findClimbCall() {
        long now = this.mob.m_9236_().m_46467_();
        ClimbCall best = null;
        double bestDistanceSq = Double.MAX_VALUE;

        // Picks the live call whose base anchor is horizontally nearest. This mob's own call is
        // never a candidate, because getNearbyHorde excludes this mob.
        for (LivingEntity entity : getNearbyHorde(CLIMB_CALL_RADIUS, CLIMB_CALL_VERTICAL_RADIUS)) {
            ClimbCall call = ACTIVE_CLIMB_CALLS.get(entity);
            if (call == null || !call.isLive(now)) continue;

            double distanceSq = horizontalDistanceSq(this.mob.m_20182_(), call.anchor());
            if (distanceSq < bestDistanceSq) {
                best = call;
                bestDistanceSq = distanceSq;
            }
        }
        return best;
    }

    private void adoptClimbCall(ClimbCall call) {
        this.wallAnchorBase = call.anchor();
        // Each follower applies its own lane to the caller's unshifted anchor, which spreads
        // joiners over up to three lanes.
        this.wallAnchor = applyLane(call.anchor(), call.direction());
        this.wallDirection = call.direction();
        this.lastKnownDestination = call.poi();
        this.wallTopY = call.topY();
        // Example: with a wall top at 67 and a destination at y 64, the climb ends at 67.25.
        this.climbTargetY = Math.max(call.topY(), call.poi().f_82480_) + LEDGE_CLEARANCE;
    }

    private void broadcastClimbCall() {
        // Nothing is sent before wall data exists. The call carries the base anchor, not this
        // mob's lane-shifted anchor.
        if (wallAnchorBase == null || wallDirection == null || lastKnownDestination == null) return;
        // Re-sent every tick, so the call stays live for 100 ticks after the latest refresh.
        ACTIVE_CLIMB_CALLS.put(this.mob, new ClimbCall(lastKnownDestination, wallAnchorBase, wallDirection,
                wallTopY, this.mob.m_9236_().m_46467_() + CLIMB_CALL_TTL));
    }

    @Override
    public boolean m_8045_() {
        if (!canClimbInCurrentEnvironment()
                || this.wallAnchor == null
                || this.lastKnownDestination == null) {
            return false;
        }

        if (state == ClimbState.ABANDONED || state == ClimbState.FALLING) return false;

        LivingEntity target = this.mob.m_5448_();
        if (target != null && target.m_6084_()) {
            // refreshDestination only acts while the target passes the sight check.
            refreshDestination(target);
            // While climbing or mantling, the goal keeps control even when a direct route opens,
            // so the mob is not released mid-air.
            if (!isAirborneClimbPhase() && canEngageDirectly(target)) return false;
        }

        // Once the climb height is reached, any upward velocity is cut to zero so the mob does not
        // overshoot. Support is dropped because mantling does not use it.
        if (state == ClimbState.CLIMBING && this.mob.m_20186_() >= climbTargetY) {
            Vec3 velocity = this.mob.m_20184_();
            this.mob.m_20334_(velocity.f_82479_, Math.min(velocity.f_82480_, 0.0), velocity.f_82481_);
            this.support = null;
            enterState(ClimbState.MANTLING);
            mantleTicks = 0;
        }

        // This runs after the switch to MANTLING, so a mob that just crested is not checked for
        // support.
        if (state == ClimbState.CLIMBING && !holdsSupport()) {
            beginFalling();
            return false;
        }

        // Only PURSUING_LAST_KNOWN has an arrival condition; APPROACHING, CLIMBING and MANTLING
        // otherwise continue.
        return state != ClimbState.PURSUING_LAST_KNOWN || !hasReachedLastKnownDestination();
    }

    @Override
    public boolean m_6767_() {
        // Returns false during CLIMBING and MANTLING.
        return !isAirborneClimbPhase();
    }

    @Override
    public void m_8056_() {
        // Every start begins at APPROACHING with fresh watchdogs. The anchor data set in m_8036_
        // is kept.
        enterState(ClimbState.APPROACHING);
        this.support = null;
        this.pathRecalculationCooldown = 0;
        this.attackCooldown = 0;
        this.approachStallTicks = 0;
        this.approachTicks = 0;
        this.pursueStallTicks = 0;
        this.pursueTicks = 0;
        this.bestPursueDistanceSq = Double.MAX_VALUE;
        this.bestApproachDistanceSq = Double.MAX_VALUE;
        this.climbStallTicks = 0;
        this.supportGraceTicks = 0;
        this.mantleTicks = 0;
        this.navigationOwned = false;
        this.lastClimbY = this.mob.m_20186_();
        // Broadcasting at once lets neighbours join before the first tick.
        broadcastClimbCall();
    }

    @Override
    public void m_8041_() {
        ACTIVE_CLIMB_CALLS.remove(this.mob);
        releaseNavigation();
        // enterState also removes the mob from FORMATION_LOCKED, so dampensPush stops applying to
        // it.
        enterState(ClimbState.APPROACHING);
        this.support = null;
        this.wallAnchor = null;
        this.wallAnchorBase = null;
        this.wallDirection = null;
        this.lastKnownDestination = null;
        this.cachedWall = null;
        this.cachedWallPoi = null;
        this.approachStallTicks = 0;
        this.approachTicks = 0;
        this.pursueStallTicks = 0;
        this.pursueTicks = 0;
        this.bestPursueDistanceSq = Double.MAX_VALUE;
        this.bestApproachDistanceSq = Double.MAX_VALUE;
        this.climbStallTicks = 0;
        this.supportGraceTicks = 0;
        this.mantleTicks = 0;
    }

    /**
     * Marks the navigation order as this goal's own, so releaseNavigation leaves paths it never
     * issued running.
     */
    private void moveToOwned(double x, double y, double z, double speed) {
        this.mob.m_21573_().m_26519_(x, y, z, speed);
        this.navigationOwned = true;
    }

    private void releaseNavigation() {
        if (this.navigationOwned) {
            this.mob.m_21573_().m_26573_();
            this.navigationOwned = false;
        }
    }

    @Override
    public void m_8037_() {
        LivingEntity target = this.mob.m_5448_();

        // Without anchor data there is nothing to climb toward.
        if (this.wallAnchor == null || this.lastKnownDestination == null) {
            return;
        }

        boolean targetVisible = target != null
                && target.m_6084_()
                && this.mob.m_21574_().m_148306_(target);

        // Faces the target only while it is visible; otherwise the mob keeps facing the last known
        // spot.
        Vec3 facing = targetVisible ? target.m_20182_() : this.lastKnownDestination;
        facePosition(facing);

        if (target != null) {
            // A melee hit is tried every tick and in every state, including mid-climb.
            tryMeleeAttack(target);
        }
        broadcastClimbCall();

        // FALLING and ABANDONED have no handler, because m_8045_ ends the goal in those states.
        if (this.state == ClimbState.APPROACHING) {
            tickApproaching();
        } else if (this.state == ClimbState.CLIMBING) {
            tickClimbing();
        } else if (this.state == ClimbState.MANTLING) {
            tickMantling();
        } else if (this.state == ClimbState.PURSUING_LAST_KNOWN) {
            tickPursuingLastKnown();
        }
    }

    private boolean isAirborneClimbPhase() {
        return this.state == ClimbState.CLIMBING || this.state == ClimbState.MANTLING;
    }

    /**
     * Every state change goes through here so FORMATION_LOCKED stays in step with the state.
     */
    private void enterState(ClimbState next) {
        this.state = next;
        if (isAirborneClimbPhase()) {
            FORMATION_LOCKED.add(this.mob);
        } else {
            FORMATION_LOCKED.remove(this.mob);
        }
    }

    /**
     * Returns true only when both entities are horde-tagged LivingEntities and at least one of
     * them is climbing or mantling.
     */
    public static boolean dampensPush(Entity first, Entity second) {
        if (first instanceof LivingEntity a && second instanceof LivingEntity b) {
            if (a.m_6095_().m_204039_(HORDE_TAG) && b.m_6095_().m_204039_(HORDE_TAG)) {
                return FORMATION_LOCKED.contains(a) || FORMATION_LOCKED.contains(b);
            }
        }
        return false;
    }

    private boolean canClimbInCurrentEnvironment() {
        return RelentlessUndeadConfig.COMMON.zombiesCanStack.get()
                && !this.mob.m_20159_()
                && !this.mob.m_20069_()
                && !this.mob.m_20077_()
                && !this.mob.isInFluidType()
                && this.mob.m_6095_().m_204039_(HORDE_TAG);
    }

    // Direct engagement: grounded in melee range with sight, or a reasonably direct path to the target exists.
    private boolean canEngageDirectly(LivingEntity target) {
        if (target == null || !target.m_6084_()) return false;
        // Close range (squared distance at most 4) with sight skips the path search.
        if (this.mob.m_20096_()
                && this.mob.m_20280_(target) <= MELEE_HANDOFF_DISTANCE_SQ
                && this.mob.m_21574_().m_148306_(target)) {
            return true;
        }

        // A new target resets the cooldown to 0; the pre-decrement then yields -1, so the path
        // check runs at once.
        if (target != this.reachabilityTarget) {
            this.reachabilityTarget = target;
            this.reachabilityCooldown = 0;
            this.cachedReachable = false;
        }
        // After a check, the result is reused for the next 9 calls and recomputed on the 10th.
        if (--this.reachabilityCooldown > 0) return this.cachedReachable;
        this.reachabilityCooldown = REACHABILITY_CHECK_INTERVAL;
        this.cachedReachable = !isPathObstructed(target);
        return this.cachedReachable;
    }

    private void updateWallCache(Vec3 climbPoi) {
        // The decrement runs on every call. A rescan happens when the cooldown runs out or the
        // point moved more than 2 blocks from the last scanned one. A null result is cached too.
        boolean poiMoved = this.cachedWallPoi == null
                || this.cachedWallPoi.m_82557_(climbPoi) > WALL_CACHE_INVALIDATE_DISTANCE_SQ;
        if (--this.wallCheckCooldown > 0 && !poiMoved) return;
        this.wallCheckCooldown = OBSTRUCTION_CHECK_INTERVAL;
        this.cachedWallPoi = climbPoi;
        this.cachedWall = findWall(horizontalDirectionTo(climbPoi));
    }

    private Vec3 applyLane(Vec3 baseAnchor, Vec3 direction) {
        // sideways is direction turned 90 degrees in the horizontal plane. floorMod(id, 3) - 1
        // gives -1, 0 or 1. For example, id 5 gives +0.35 and id 7 stays on the base anchor.
        Vec3 sideways = new Vec3(-direction.f_82481_, 0.0, direction.f_82479_);
        double laneOffset = (Math.floorMod(this.mob.m_19879_(), 3) - 1) * 0.35;
        return baseAnchor.m_82549_(sideways.m_82490_(laneOffset));
    }

    private void prepareClimb(WallInfo wall, Vec3 climbPoi) {
        this.wallAnchorBase = wall.anchor();
        this.wallAnchor = applyLane(wall.anchor(), wall.direction());
        this.wallDirection = wall.direction();
        this.lastKnownDestination = climbPoi;
        this.wallTopY = wall.topY();
        this.climbTargetY = Math.max(this.wallTopY, climbPoi.f_82480_) + LEDGE_CLEARANCE;
    }

    private void refreshDestination(LivingEntity target) {
        // While the target is out of sight, the last seen position is kept.
        if (!this.mob.m_21574_().m_148306_(target)) return;
        Vec3 position = target.m_20182_();
        this.lastKnownDestination = position;
        this.climbTargetY = Math.max(this.wallTopY, position.f_82480_) + LEDGE_CLEARANCE;
        broadcastClimbCall();

        // A new destination restarts the stall watchdog. pursueTicks is kept, so the 200-tick
        // limit still applies.
        if (this.state == ClimbState.PURSUING_LAST_KNOWN) {
            this.pathRecalculationCooldown = 0;
            this.pursueStallTicks = 0;
            this.bestPursueDistanceSq = Double.MAX_VALUE;
        }
    }

    // Re-approach watchdog: abandon instead of spinning if no tighter distance is reached.
    private void tickApproaching() {
        double horizontalDistanceSq = horizontalDistanceSq(this.mob.m_20182_(), this.wallAnchor);
        // The time limit counts every approaching tick, whether or not the mob is progressing.
        if (++approachTicks > APPROACH_TIME_LIMIT) {
            abandonClimb();
            return;
        }
        // Progress must beat the best squared distance by 0.04. For example, going from 9.0 to
        // 8.97 still counts as a stall tick.
        if (horizontalDistanceSq < bestApproachDistanceSq - APPROACH_PROGRESS_EPSILON) {
            bestApproachDistanceSq = horizontalDistanceSq;
            approachStallTicks = 0;
        } else if (isBearingWeight()) {
            approachStallTicks = 0;
        } else if (++approachStallTicks > APPROACH_STALL_LIMIT) {
            abandonClimb();
            return;
        }

        // Within 1.1 blocks of the lane anchor, the mob mounts if it can. Otherwise it waits there
        // while the watchdogs keep running.
        if (horizontalDistanceSq <= ANCHOR_REACHED_DISTANCE_SQ) {
            LivingEntity candidate = findMountSupport();
            if (candidate != null) {
                this.support = candidate;
                enterState(ClimbState.CLIMBING);
                climbStallTicks = 0;
                lastClimbY = this.mob.m_20186_();
                releaseNavigation();
                // Climbing at once gives the first lift in the same tick as the mount.
                tickClimbing();
            } else {
                releaseNavigation();
            }
            return;
        }

        if (--this.pathRecalculationCooldown <= 0) {
            this.pathRecalculationCooldown = PATH_RECALCULATION_INTERVAL;
            // Repaths every 8 ticks at the mob's own Y. The first tick always paths, because
            // m_8056_ zeroes the cooldown.
            moveToOwned(this.wallAnchor.f_82479_, this.mob.m_20186_(), this.wallAnchor.f_82481_, 1.15);
        }
    }

    private void tickClimbing() {
        if (!holdsSupport()) {
            beginFalling();
            return;
        }

        // A rise of more than 0.05 since the last recorded height resets the stall count. 31 ticks
        // without such a rise cause a fall.
        if (this.mob.m_20186_() - lastClimbY > CLIMB_PROGRESS_EPSILON) {
            lastClimbY = this.mob.m_20186_();
            climbStallTicks = 0;
        } else if (++climbStallTicks > CLIMB_STALL_LIMIT) {
            beginFalling();
            return;
        }

        // The velocity set below would fight any active path, so navigation is stopped each tick.
        releaseNavigation();
        double dx = this.wallAnchor.f_82479_ - this.mob.m_20185_();
        double dz = this.wallAnchor.f_82481_ - this.mob.m_20189_();
        // Centring is proportional and clamped. For example, an offset of 0.4 gives 0.08, while an
        // offset of 1.0 gives 0.2, clamped to 0.12.
        double velocityX = Mth.m_14008_(dx * CLIMB_CENTERING_GAIN, -MAX_HORIZONTAL_CLIMB_SPEED, MAX_HORIZONTAL_CLIMB_SPEED);
        double velocityZ = Mth.m_14008_(dz * CLIMB_CENTERING_GAIN, -MAX_HORIZONTAL_CLIMB_SPEED, MAX_HORIZONTAL_CLIMB_SPEED);

        // During grace, horizontal centring is halved and vertical speed is held at -0.15 or
        // lower, so the mob slides down instead of rising.
        if (supportGraceTicks > 0) {
            Vec3 velocity = this.mob.m_20184_();
            this.mob.m_20334_(velocityX * SLIP_CONTROL, Math.min(velocity.f_82480_, SLIP_KICK), velocityZ * SLIP_CONTROL);
            return;
        }
        double velocityY = RelentlessUndeadConfig.COMMON.zombieClimbSpeed.get();
        this.mob.m_20334_(velocityX, velocityY, velocityZ);
        // f_19789_ is zeroed on each lifting tick, as in tickMantling.
        this.mob.f_19789_ = 0.0F;
    }

    // Lift + push over the crest until landing on top.
    private void tickMantling() {
        releaseNavigation();

        // Landing on top hands over to pursuit with a fresh watchdog and an immediate path order.
        if (this.mob.m_20096_()) {
            enterState(ClimbState.PURSUING_LAST_KNOWN);
            this.pathRecalculationCooldown = 0;
            this.pursueStallTicks = 0;
            this.pursueTicks = 0;
            this.bestPursueDistanceSq = Double.MAX_VALUE;
            return;
        }

        // Mantling fails after 12 ticks, or when the mob drifts more than 1.5 blocks horizontally
        // from its lane anchor.
        if (++mantleTicks > MANTLE_LIMIT
                || horizontalDistanceSq(this.mob.m_20182_(), this.wallAnchor) > MANTLE_MAX_DRIFT_SQ) {
            beginFalling();
            return;
        }

        // Horizontal velocity is replaced by a 0.18 push toward the wall.
        Vec3 push = this.wallDirection.m_82490_(MANTLE_PUSH);
        Vec3 velocity = this.mob.m_20184_();
        // Example: with a wall top at 67, a mob below 67.05 keeps at least 0.02 upward speed;
        // above that, its vertical speed is left alone.
        boolean belowLip = this.mob.m_20186_() < this.wallTopY + MANTLE_LIP_MARGIN;
        double velocityY = belowLip ? Math.max(velocity.f_82480_, MANTLE_LIFT) : velocity.f_82480_;
        this.mob.m_20334_(push.f_82479_, velocityY, push.f_82481_);
        this.mob.f_19789_ = 0.0F;
    }

    private void tickPursuingLastKnown() {
        double distanceSq = horizontalDistanceSq(this.mob.m_20182_(), this.lastKnownDestination);
        // This stall watchdog mirrors the approach watchdog but has no weight-bearing exemption.
        if (distanceSq < bestPursueDistanceSq - PURSUE_PROGRESS_EPSILON) {
            bestPursueDistanceSq = distanceSq;
            pursueStallTicks = 0;
        } else if (++pursueStallTicks > PURSUE_STALL_LIMIT) {
            abandonClimb();
            return;
        }
        if (++pursueTicks > PURSUE_TIME_LIMIT) {
            abandonClimb();
            return;
        }

        if (--this.pathRecalculationCooldown > 0) return;
        this.pathRecalculationCooldown = PATH_RECALCULATION_INTERVAL;
        moveToOwned(this.lastKnownDestination.f_82479_,
                this.lastKnownDestination.f_82480_,
                this.lastKnownDestination.f_82481_,
                1.15);
        // If the m_26571_ check holds right after a new order, the pursuit is abandoned.
        if (this.mob.m_21573_().m_26571_()) abandonClimb();
    }

    /**
     * Downward speed is forced to at least 0.2. The FALLING state makes m_8045_ return false, and
     * m_8041_ then clears the call.
     */
    private void beginFalling() {
        Vec3 velocity = this.mob.m_20184_();
        this.mob.m_20334_(velocity.f_82479_, Math.min(velocity.f_82480_, FALL_SPEED_ON_SUPPORT_LOSS), velocity.f_82481_);
        this.support = null;
        enterState(ClimbState.FALLING);
        this.giveUpCooldown = GIVE_UP_COOLDOWN;
    }

    private void abandonClimb() {
        releaseNavigation();
        this.support = null;
        enterState(ClimbState.ABANDONED);
        this.giveUpCooldown = GIVE_UP_COOLDOWN;
    }

    // Keep a lost support for a few ticks; fall only once that grace expires.
    private boolean holdsSupport() {
        // The grace counter advances once per distinct f_19797_ value, so repeated calls within
        // one tick count once. A fifth counted tick without support returns false.
        if (refreshSupport()) {
            supportGraceTicks = 0;
            lastGraceTick = -1;
            return true;
        }
        int now = this.mob.f_19797_;
        if (now != lastGraceTick) {
            lastGraceTick = now;
            supportGraceTicks++;
        }
        return supportGraceTicks <= SUPPORT_GRACE_TICKS;
    }

    private boolean refreshSupport() {
        // The current support is kept under the looser mounting gap. A replacement must sit
        // between 0.2 below and maxSupportGap above the mob's feet.
        if (isValidSupport(this.support, true)) return true;
        this.support = findBestSupport(false, false);
        return this.support != null;
    }

    private double maxSupportGap() {
        double perTick = RelentlessUndeadConfig.COMMON.zombieClimbSpeed.get();
        // Example: a climb speed of 0.2 gives max(0.45, 0.8) = 0.8.
        return Math.max(MIN_SUPPORT_GAP, perTick * GRIP_REACH_TICKS);
    }

    private LivingEntity findMountSupport() {
        return findBestSupport(true, true);
    }

    private LivingEntity findBestSupport(boolean allowMounting, boolean requireOlderBrace) {
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (LivingEntity candidate : getNearbyHorde(MOUNT_RADIUS)) {
            // Mounting needs a lower-id candidate that either passes m_20096_ or is rising.
            // Because ids are compared strictly, two mobs can never pick each other to mount.
            if (requireOlderBrace && (candidate.m_19879_() >= this.mob.m_19879_()
                    || (!candidate.m_20096_() && !isActivelyClimbing(candidate)))) {
                continue;
            }
            if (!isValidSupport(candidate, allowMounting)) continue;

            double score = supportScore(candidate);
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    private boolean isValidSupport(LivingEntity candidate, boolean allowMounting) {
        if (candidate == null || !candidate.m_6084_() || candidate == this.mob
                || !candidate.m_6095_().m_204039_(HORDE_TAG)) {
            return false;
        }

        AABB feet = this.mob.m_20191_();
        AABB base = candidate.m_20191_();
        // Bounding boxes may miss each other by up to 0.12 on each horizontal side and still count
        // as overlapping.
        boolean horizontalOverlap = feet.f_82291_ + HORIZONTAL_SUPPORT_PADDING >= base.f_82288_
                && feet.f_82288_ - HORIZONTAL_SUPPORT_PADDING <= base.f_82291_
                && feet.f_82293_ + HORIZONTAL_SUPPORT_PADDING >= base.f_82290_
                && feet.f_82290_ - HORIZONTAL_SUPPORT_PADDING <= base.f_82293_;
        if (!horizontalOverlap) return false;

        double footGap = feet.f_82289_ - base.f_82292_;
        // When mounting, the feet may be as far below the candidate's top as the candidate is
        // tall. For example, a candidate 1.95 high allows a gap from -1.95.
        double minimumGap = allowMounting ? -base.m_82376_() : FALL_SPEED_ON_SUPPORT_LOSS;
        return footGap >= minimumGap && footGap <= maxSupportGap();
    }

    private double supportScore(LivingEntity candidate) {
        double dx = candidate.m_20185_() - this.mob.m_20185_();
        double dz = candidate.m_20189_() - this.mob.m_20189_();
        double footGap = Math.abs(this.mob.m_20191_().f_82289_ - candidate.m_20191_().f_82292_);
        // The score weights horizontal offset far above the vertical gap. For example, dx 0.3, dz
        // 0.4 and a gap of 0.2 give 0.25 + 0.05 = 0.3.
        return dx * dx + dz * dz + footGap * 0.25;
    }

    private List<LivingEntity> getNearbyHorde(double radius) {
        return getNearbyHorde(radius, 1.0);
    }

    private List<LivingEntity> getNearbyHorde(double radius, double verticalRadius) {
        // Grows the mob's own bounding box by the radii, so the search reach depends on the mob's
        // size.
        AABB searchBox = this.mob.m_20191_().m_82377_(radius, verticalRadius, radius);
        return this.mob.m_9236_().m_6443_(LivingEntity.class, searchBox,
                entity -> entity != this.mob && entity.m_6095_().m_204039_(HORDE_TAG));
    }

    // True if a nearby formation-locked horde mob is resting on top of this one.
    private boolean isBearingWeight() {
        for (LivingEntity entity : getNearbyHorde(MOUNT_RADIUS)) {
            if (FORMATION_LOCKED.contains(entity)
                    && entity.m_20191_().f_82289_ >= this.mob.m_20191_().f_82292_ - MAX_SUPPORT_OVERLAP) {
                return true;
            }
        }
        return false;
    }

    private boolean isActivelyClimbing(LivingEntity entity) {
        // An upward speed above 0.06 without m_20096_ counts as climbing.
        return !entity.m_20096_() && entity.m_20184_().f_82480_ > 0.06;
    }

    private WallInfo findWall(Vec3 direction) {
        // A zero direction, when the target is almost straight above or below, yields no wall.
        if (direction.m_82556_() < 1.0e-6) return null;
        Vec3 position = this.mob.m_20182_();
        // Probes are tried nearest first, and the first column with a block at foot level wins.
        double[] probeDistances = {0.8, 1.2, 1.7};

        for (double distance : probeDistances) {
            BlockPos base = BlockPos.m_274446_(position.m_82549_(direction.m_82490_(distance)));
            int height = 0;
            // Counts consecutive blocks passing m_280555_ upward from foot level, up to 8. For
            // example, blocks at 64–66 with none at 67 give height 3 and topY 67.
            for (int offsetY = 0; offsetY < MAX_WALL_HEIGHT
                    && this.mob.m_9236_().m_8055_(base.m_6630_(offsetY)).m_280555_(); offsetY++) {
                height++;
            }
            if (height <= 0) continue;

            // Example: a width of 0.6 puts the anchor 0.5 + 0.3 + 0.05 = 0.85 back from the column
            // centre.
            double outsideDistance = 0.5 + this.mob.m_20205_() * 0.5 + 0.05;
            Vec3 anchor = new Vec3(
                    base.m_123341_() + 0.5 - direction.f_82479_ * outsideDistance,
                    this.mob.m_20186_(),
                    base.m_123343_() + 0.5 - direction.f_82481_ * outsideDistance);
            return new WallInfo(anchor, direction, base.m_123342_() + height);
        }
        return null;
    }

    private boolean isPathObstructed(LivingEntity target) {
        Path path = this.mob.m_21573_().m_7864_(target.m_20183_(), 0);
        if (path == null || !path.m_77403_()) return true;

        // A path ending more than 2 blocks (squared 4) from the target's block counts as blocked.
        if (path.m_77395_().m_77288_().m_123331_(target.m_20183_()) > 4.0) return true;
        double directDistance = Math.sqrt(horizontalDistanceSq(this.mob.m_20182_(), target.m_20182_()));
        // Example: for a direct distance of 4, a path longer than 10 counts as a detour. Within
        // 0.5, the length is never checked.
        return directDistance > 0.5 && estimatePathLength(path) > directDistance * PATH_DETOUR_FACTOR;
    }

    private double estimatePathLength(Path path) {
        double length = 0.0;
        // Sums the straight segments between consecutive nodes; a path of fewer than two nodes has
        // length 0.
        for (int index = 1; index < path.m_77398_(); index++) {
            length += Math.sqrt(path.m_77375_(index - 1).m_77288_().m_123331_(path.m_77375_(index).m_77288_()));
        }
        return length;
    }

    private void tryMeleeAttack(LivingEntity target) {
        if (this.attackCooldown > 0) this.attackCooldown--;
        // Example: a width of 0.6 gives a reach of 1.2, so reachSq is 1.44 + target width.
        double reach = this.mob.m_20205_() * 2.0;
        double reachSq = reach * reach + target.m_20205_();
        if (this.attackCooldown <= 0
                && this.mob.m_20280_(target) <= reachSq
                && this.mob.m_21574_().m_148306_(target)) {
            this.mob.m_6674_(InteractionHand.MAIN_HAND);
            // The cooldown is set only when m_7327_ returns true; otherwise the swing is retried
            // next tick.
            if (this.mob.m_7327_(target)) this.attackCooldown = ATTACK_INTERVAL;
        }
    }

    private boolean hasReachedLastKnownDestination() {
        // Measured in full 3D, unlike the horizontal distances used elsewhere.
        return this.mob.m_20238_(this.lastKnownDestination) <= LAST_KNOWN_ARRIVAL_DISTANCE_SQ;
    }

    private void facePosition(Vec3 position) {
        double dx = position.f_82479_ - this.mob.m_20185_();
        double dz = position.f_82481_ - this.mob.m_20189_();
        // Example: a target straight along +z gives atan2(1, 0) = 90 degrees, so the yaw is 0.
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        this.mob.m_146922_(yaw);
        this.mob.f_19859_ = yaw;
        this.mob.m_5618_(yaw);
        this.mob.f_20884_ = yaw;
        this.mob.m_5616_(yaw);
        this.mob.f_20886_ = yaw;
    }

    private Vec3 horizontalDirectionTo(Vec3 target) {
        Vec3 direction = new Vec3(target.f_82479_ - this.mob.m_20185_(), 0.0, target.f_82481_ - this.mob.m_20189_());
        // Returns the zero vector when the target is within about 0.001 horizontally.
        return direction.m_82556_() < 1.0e-6 ? Vec3.f_82478_ : direction.m_82541_();
    }

    private static double horizontalDistanceSq(Vec3 first, Vec3 second) {
        double dx = first.f_82479_ - second.f_82479_;
        double dz = first.f_82481_ - second.f_82481_;
        return dx * dx + dz * dz;
    }

    private record WallInfo(Vec3 anchor, Vec3 direction, double topY) {}

    /**
     * poi is the destination, anchor is the unshifted wall anchor, and expiresAt is game time.
     */
    private record ClimbCall(Vec3 poi, Vec3 anchor, Vec3 direction, double topY, long expiresAt) {
        boolean isLive(long gameTime) {
            // A call stops being live on the expiresAt tick itself.
            return gameTime < expiresAt;
        }
    }
}
