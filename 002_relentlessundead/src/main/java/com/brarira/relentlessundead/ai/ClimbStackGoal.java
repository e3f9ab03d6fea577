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

/**
 * Lets horde undead climb on top of each other to get over a wall between them and their target.
 * <p>
 * The goal only runs when the target cannot be engaged directly: a close, visible target or one
 * with a clean path is left to melee. Otherwise the mob looks for a wall toward the target, walks
 * to an anchor in front of it, climbs on a nearby horde member, mantles over the ledge and then
 * heads for the target's last known position.
 * <p>
 * Climbers broadcast their climb so nearby horde members can join it, and reachability and wall
 * probes are cached to keep the per-tick cost low.
 */
public class ClimbStackGoal extends Goal {

	private static final TagKey<EntityType<?>> HORDE_TAG =
			TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge:hordes"));

	/**
	 * Climb calls currently being broadcast by each mob. Nearby horde members without a usable
	 * wall of their own search these and join the closest one.
	 */
	private static final Map<LivingEntity, ClimbCall> ACTIVE_CLIMB_CALLS = new WeakHashMap<>();

	/**
	 * Zombies whose motion belongs to the formation (climbing or mantling). Updated on every state
	 * change, then consulted directly in {@link #dampensPush(Entity, Entity)}.
	 */
	private static final Set<LivingEntity> FORMATION_LOCKED =
			Collections.newSetFromMap(new WeakHashMap<LivingEntity, Boolean>());

	/** The tallest wall, in blocks, that a wall probe measures. */
	private static final int MAX_WALL_HEIGHT            = 8;
	/** Re-probes the wall at most this often; the result is cached meanwhile. */
	private static final int OBSTRUCTION_CHECK_INTERVAL = 5;
	/** Repaths at most this often while moving toward the anchor or the last known position. */
	private static final int PATH_RECALCULATION_INTERVAL = 8;
	/** Path length factor beyond which the target counts as obstructed. */
	private static final double PATH_DETOUR_FACTOR     = 2.5D;
	/** Radius in which a grounded, climbing or calling horde member counts as a brace. */
	private static final double RECRUIT_RADIUS          = 1.75D;
	/** Search radius for supports to climb on. */
	private static final double MOUNT_RADIUS            = 1.15D;
	/** Horizontal and vertical search radius for climb calls of other horde members. */
	private static final double CLIMB_CALL_RADIUS = 10.0D;
	private static final double CLIMB_CALL_VERTICAL_RADIUS = 10.0D;
	/** Ticks a broadcast climb call stays live. */
	private static final int CLIMB_CALL_TTL             = 100;
	/** Horizontal distance at which the anchor counts as reached. */
	private static final double ANCHOR_REACHED_DISTANCE_SQ = 1.1D * 1.1D;
	private static final double HORIZONTAL_SUPPORT_PADDING = 0.12D;
	/** How high above the wall top (or target height) the mob climbs before it starts to mantle. */
	private static final double LEDGE_CLEARANCE         = 0.25D;
	/** Downward speed applied when the climber loses its support. */
	private static final double FALL_SPEED_ON_SUPPORT_LOSS = -0.2D;
	private static final double MIN_SUPPORT_GAP            = 0.45D;
	private static final double MAX_SUPPORT_OVERLAP        = 0.30D;

	private static final int GRIP_REACH_TICKS   = 4;
	/**
	 * Equal to GRIP_REACH_TICKS, so a climber keeps its hold for exactly as many ticks without
	 * support as the grip reach allows its feet to rise above one.
	 */
	private static final int SUPPORT_GRACE_TICKS = GRIP_REACH_TICKS;
	private static final double SLIP_KICK       = -0.15D;
	private static final double SLIP_CONTROL    = 0.5D;

	private static final double CLIMB_CENTERING_GAIN = 0.2D;
	private static final double MAX_HORIZONTAL_CLIMB_SPEED = 0.12D;

	/** Horizontal push along the wall direction while mantling over the ledge. */
	private static final double MANTLE_PUSH             = 0.18D;
	private static final double MANTLE_LIFT             = 0.02D;
	private static final double MANTLE_LIP_MARGIN       = 0.05D;
	private static final double MANTLE_MAX_DRIFT_SQ     = 1.5D * 1.5D;
	private static final int MANTLE_LIMIT               = 12;

	/** Reaching the last known position within 1.5 blocks counts as arrived. */
	private static final double LAST_KNOWN_ARRIVAL_DISTANCE_SQ = 1.5D * 1.5D;
	private static final int ATTACK_INTERVAL            = 20;
	private static final int APPROACH_STALL_LIMIT       = 60;
	private static final int CLIMB_STALL_LIMIT          = 30;
	private static final int GIVE_UP_COOLDOWN           = 60;
	private static final double APPROACH_PROGRESS_EPSILON = 0.04D;
	private static final double CLIMB_PROGRESS_EPSILON  = 0.05D;
	private static final int REACHABILITY_CHECK_INTERVAL = 10;
	private static final double MELEE_HANDOFF_DISTANCE_SQ = 2.0D * 2.0D;
	private static final double WALL_CACHE_INVALIDATE_DISTANCE_SQ = 4.0D;
	
	private final Mob mob;

	private ClimbState state = ClimbState.APPROACHING;
	private LivingEntity support;
	private Vec3 wallAnchor;
	/** The wall anchor before the lane offset; this is what gets broadcast to other climbers. */
	private Vec3 wallAnchorBase;
	/** Horizontal direction toward the wall. Mantling pushes along it. */
	private Vec3 wallDirection;
	/** Last place the target was seen. */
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
	private double bestApproachDistanceSq = Double.MAX_VALUE;
	private int climbStallTicks;
	private double lastClimbY;
	private int supportGraceTicks;
	private int lastGraceTick = -1;
	private int mantleTicks;

	/** Cached result of the path-based reachability check for the current target. */
	private LivingEntity reachabilityTarget;
	private int reachabilityCooldown;
	private boolean cachedReachable;

	public ClimbStackGoal(Mob mob) {
		this.mob = mob;
		// MOVE to drive the climb motion, JUMP so nothing else jumps during it.
		this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
		// Offsets the first wall probe by entity id, so a crowd of zombies spreads its probes
		// across the five-tick interval instead of all probing on the same tick.
		this.wallCheckCooldown = Math.floorMod(mob.m_19879_(), OBSTRUCTION_CHECK_INTERVAL);
		// Same staggering for the pathfinder-based reachability check, shifted by two so it rarely
		// lands on the same tick as the wall probe.
		this.reachabilityCooldown = Math.floorMod(mob.m_19879_() + 2, REACHABILITY_CHECK_INTERVAL);
	}

	@Override
	public boolean m_8036_() {
		if (giveUpCooldown > 0) {
			giveUpCooldown--;
			return false;
		}
		if (!canClimbInCurrentEnvironment()) {
			return false;
		}

		LivingEntity target = mob.m_5448_();
		boolean hasOwnTarget = target != null && target.m_6084_();
		// Reachable, nearby, visible targets are better served by melee than by a wall climb.
		if (hasOwnTarget && canEngageDirectly(target)) {
            return false;
        }

		// An own wall is preferred, but a mob without one can join another's climb call.
		if (hasOwnTarget) {
			Vec3 climbPoi = target.m_20182_();
			updateWallCache(climbPoi);
			if (cachedWall != null && hasBrace()) {
				prepareClimb(cachedWall, climbPoi);
				return true;
			}
		}

		ClimbCall call = findClimbCall();
		if (call == null) {
			return false;
		}
		adoptClimbCall(call);
		return true;
	}

	/**
	 * A horde member close enough to climb on must be on the ground, climbing, or broadcasting a
	 * climb call of its own.
	 */
	private boolean hasBrace() {
		for (LivingEntity ally : getNearbyHorde(RECRUIT_RADIUS)) {
			// Any grounded horde member nearby counts, as it can become the bottom of the stack.
			if (ally.m_20096_() || isActivelyClimbing(ally) || ACTIVE_CLIMB_CALLS.containsKey(ally)) {
				return true;
			}
		}
		return false;
	}

	private ClimbCall findClimbCall() {
		long now = mob.m_9236_().m_46467_();
		ClimbCall best = null;
		double bestDistanceSq = Double.MAX_VALUE;
		for (LivingEntity ally : getNearbyHorde(CLIMB_CALL_RADIUS, CLIMB_CALL_VERTICAL_RADIUS)) {
			ClimbCall call = ACTIVE_CLIMB_CALLS.get(ally);
			if (call == null || !call.isLive(now)) {
                continue;
            }
			double d = horizontalDistanceSq(mob.m_20182_(), call.anchor());
			if (d < bestDistanceSq) {
				bestDistanceSq = d;
				best = call;
			}
		}
		return best;
	}

	private void adoptClimbCall(ClimbCall call) {
		wallAnchorBase = call.anchor();
		wallAnchor = applyLane(call.anchor(), call.direction());
		wallDirection = call.direction();
		lastKnownDestination = call.poi();
		wallTopY = call.topY();
		// The lip target is the higher of the wall top and the target's height, plus clearance.
		climbTargetY = Math.max(call.topY(), call.poi().f_82480_) + LEDGE_CLEARANCE;
	}

	private void broadcastClimbCall() {
		if (wallAnchorBase == null || wallDirection == null || lastKnownDestination == null) {
            return;
        }
		// Re-broadcasting every tick pushes the expiry forward, so the call stays live only while
		// this mob keeps the goal.
		ACTIVE_CLIMB_CALLS.put(mob, new ClimbCall(lastKnownDestination, wallAnchorBase, wallDirection,
				wallTopY, mob.m_9236_().m_46467_() + CLIMB_CALL_TTL));
	}

	@Override
	public boolean m_8045_() {
		if (!canClimbInCurrentEnvironment() || wallAnchor == null || lastKnownDestination == null) {
            return false;
        }
        if (state == ClimbState.ABANDONED || state == ClimbState.FALLING) {
            return false;
        }

		LivingEntity target = mob.m_5448_();
		if (target != null && target.m_6084_()) {
			refreshDestination(target);
			// Crossing between climbing and mantling is one committed maneuver, not a handoff to melee.
			if (!isAirborneClimbPhase() && canEngageDirectly(target)) {
                return false;
            }
		}
		// Reaching the target height switches to mantling here, before the support check below, so
		// a climber at the lip does not fall just because its support is no longer under it.
		if (state == ClimbState.CLIMBING && mob.m_20186_() >= climbTargetY) {
			// Drop any upward climb speed once at the lip before mantling.
			Vec3 v = mob.m_20184_();
			// Clamping only the upward part keeps any fall speed already present and the
			// horizontal motion.
			mob.m_20334_(v.f_82479_, Math.min(v.f_82480_, 0.0D), v.f_82481_);
			support = null;
			enterState(ClimbState.MANTLING);
			mantleTicks = 0;
		}
		// Losing support mid-climb ends the goal at once; beginFalling also sets the give-up
		// cooldown so it is not restarted straight away.
		if (state == ClimbState.CLIMBING && !holdsSupport()) {
			beginFalling();
			return false;
		}
		// The wall is no longer needed once this zombie has reached its last known position.
		return state != ClimbState.PURSUING_LAST_KNOWN || !hasReachedLastKnownDestination();
	}

	@Override
	public void m_8056_() {
		enterState(ClimbState.APPROACHING);
		support = null;
		pathRecalculationCooldown = 0;
		attackCooldown = 0;
		approachStallTicks = 0;
		bestApproachDistanceSq = Double.MAX_VALUE;
		climbStallTicks = 0;
		supportGraceTicks = 0;
		mantleTicks = 0;
		lastClimbY = mob.m_20186_();
		broadcastClimbCall();
	}

	@Override
	public void m_8041_() {
		// Removing the call stops other horde members from joining a climb this mob has left.
		ACTIVE_CLIMB_CALLS.remove(mob);
		mob.m_21573_().m_26573_();
		enterState(ClimbState.APPROACHING);
		support = null;
		wallAnchor = null;
		wallAnchorBase = null;
		wallDirection = null;
		lastKnownDestination = null;
		cachedWall = null;
		cachedWallPoi = null;
		approachStallTicks = 0;
		bestApproachDistanceSq = Double.MAX_VALUE;
		climbStallTicks = 0;
		supportGraceTicks = 0;
		mantleTicks = 0;
	}

	@Override
	public void m_8037_() {
		LivingEntity target = mob.m_5448_();
		if (wallAnchor == null || lastKnownDestination == null) {
            return;
        }

		// Face the target while it is visible, otherwise its last known position.
		boolean targetVisible = target != null && target.m_6084_() && mob.m_21574_().m_148306_(target);
		facePosition(targetVisible ? target.m_20182_() : lastKnownDestination);
		if (target != null) {
			tryMeleeAttack(target);
		}
		broadcastClimbCall();

		if (state == ClimbState.APPROACHING) {
            tickApproaching();
        }
		else if (state == ClimbState.CLIMBING) {
            tickClimbing();
        }
		else if (state == ClimbState.MANTLING) {
            tickMantling();
        }
		else if (state == ClimbState.PURSUING_LAST_KNOWN) {
            tickPursuingLastKnown();
        }
	}

	private boolean isAirborneClimbPhase() {
		return state == ClimbState.CLIMBING || state == ClimbState.MANTLING;
	}

	private void enterState(ClimbState next) {
		this.state = next;
		if (isAirborneClimbPhase()) {
            FORMATION_LOCKED.add(mob);
        }
		else {
            FORMATION_LOCKED.remove(mob);
        }
	}

	/**
	 * True when two horde members push each other while at least one of them is climbing or
	 * mantling.
	 */
	public static boolean dampensPush(Entity a, Entity b) {
		if (!(a instanceof LivingEntity la) || !(b instanceof LivingEntity lb)) {
            return false;
        }
		// Push dampening applies only between two horde members.
		if (!la.m_6095_().m_204039_(HORDE_TAG) || !lb.m_6095_().m_204039_(HORDE_TAG)) {
            return false;
        }
        return FORMATION_LOCKED.contains(la) || FORMATION_LOCKED.contains(lb);
	}

	private boolean canClimbInCurrentEnvironment() {
		return RelentlessUndeadConfig.COMMON.zombiesCanStack.get()
				&& !mob.m_20159_()
				&& !mob.m_20069_()
				&& !mob.m_20077_()
				&& !mob.isInFluidType()
				&& mob.m_6095_().m_204039_(HORDE_TAG);
	}

	private boolean canEngageDirectly(LivingEntity target) {
		if (target == null || !target.m_6084_()) {
            return false;
        }
		// A grounded zombie that is close to a visible target counts as in combat contact,
		// without asking the pathfinder.
		if (mob.m_20096_()
				&& mob.m_20280_(target) <= MELEE_HANDOFF_DISTANCE_SQ
				&& mob.m_21574_().m_148306_(target)) {
			return true;
		}
		// A new target invalidates the cached reachability, which would otherwise describe the
		// previous one.
		if (target != reachabilityTarget) {
			reachabilityTarget = target;
			reachabilityCooldown = 0;
			cachedReachable = false;
		}
		// Decrements first, so a reset cooldown of zero runs the path check at once, and after
		// that the check runs every REACHABILITY_CHECK_INTERVAL calls with the cached result in
		// between.
		if (--reachabilityCooldown > 0) {
            return cachedReachable;
        }
		reachabilityCooldown = REACHABILITY_CHECK_INTERVAL;
		cachedReachable = !isPathObstructed(target);
		return cachedReachable;
	}

	private void updateWallCache(Vec3 climbPoi) {
		// The probe also reruns at once when the climb target has moved more than 2 blocks, since
		// the squared threshold is 4.
		boolean poiMoved = cachedWallPoi == null || cachedWallPoi.m_82557_(climbPoi) > WALL_CACHE_INVALIDATE_DISTANCE_SQ;
		if (--wallCheckCooldown > 0 && !poiMoved) {
            return;
        }
		wallCheckCooldown = OBSTRUCTION_CHECK_INTERVAL;
		cachedWallPoi = climbPoi;
		cachedWall = findWall(horizontalDirectionTo(climbPoi));
	}

	/** Spreads a column across the facade using each zombie's stable entity id. */
	private Vec3 applyLane(Vec3 baseAnchor, Vec3 direction) {
		// Rotates the horizontal wall direction a quarter turn to get the sideways axis along the
		// wall face.
		Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
		// The lane is -1, 0 or 1 by entity id, giving offsets of -0.35, 0 and 0.35 blocks
		// sideways. Example: id 7 gives 7 mod 3 = 1, so lane 0.
		double lane = (Math.floorMod(mob.m_19879_(), 3) - 1) * 0.35D;
		return baseAnchor.m_82549_(side.m_82490_(lane));
	}

	private void prepareClimb(WallInfo wall, Vec3 climbPoi) {
		wallAnchorBase = wall.anchor();
		wallAnchor = applyLane(wall.anchor(), wall.direction());
		wallDirection = wall.direction();
		lastKnownDestination = climbPoi;
		wallTopY = wall.topY();
		climbTargetY = Math.max(wallTopY, climbPoi.f_82480_) + LEDGE_CLEARANCE;
	}

	private void refreshDestination(LivingEntity target) {
		// Only a visible target updates the destination; otherwise the last known one is kept.
		if (!mob.m_21574_().m_148306_(target)) {
            return;
        }
		Vec3 targetPosition = target.m_20182_();
		lastKnownDestination = targetPosition;
		climbTargetY = Math.max(wallTopY, targetPosition.f_82480_) + LEDGE_CLEARANCE;
		broadcastClimbCall();
		if (state == ClimbState.PURSUING_LAST_KNOWN) {
			pathRecalculationCooldown = 0;
		}
	}

	private void tickApproaching() {
		// Give up when the anchor stops getting closer for too long.
		double distanceSq = horizontalDistanceSq(mob.m_20182_(), wallAnchor);
		// The epsilon keeps tiny jitters from counting as progress and resetting the stall timer.
		if (distanceSq < bestApproachDistanceSq - APPROACH_PROGRESS_EPSILON) {
			bestApproachDistanceSq = distanceSq;
			approachStallTicks = 0;
		}
		else if (isBearingWeight()) {
            // Standing under someone is where zombies build the ladder; impatience must not abort it.
            approachStallTicks = 0;
        }
		else if (++approachStallTicks > APPROACH_STALL_LIMIT) {
            abandonClimb();
            return;
        }

		if (distanceSq <= ANCHOR_REACHED_DISTANCE_SQ) {
			LivingEntity support = findMountSupport();
			if (support != null) {
				this.support = support;
				enterState(ClimbState.CLIMBING);
				climbStallTicks = 0;
				lastClimbY = mob.m_20186_();
				mob.m_21573_().m_26573_();
				tickClimbing();
			} else {
				// At the anchor, but nothing to climb on yet: wait there.
				mob.m_21573_().m_26573_();
			}
		}
		else {
			if (--pathRecalculationCooldown <= 0) {
				pathRecalculationCooldown = PATH_RECALCULATION_INTERVAL;
				// Paths at the mob's own height, since the anchor's y was taken from the mob when
				// the wall was found.
				mob.m_21573_().m_26519_(wallAnchor.f_82479_, mob.m_20186_(), wallAnchor.f_82481_, 1.15D);
			}
		}
	}

	private void tickClimbing() {
		if (!holdsSupport()) {
            beginFalling();
            return;
        }

		// Progress means rising; a climber that stops rising for too long falls off.
		if (mob.m_20186_() - lastClimbY > CLIMB_PROGRESS_EPSILON) {
			lastClimbY = mob.m_20186_();
			climbStallTicks = 0;
		}
		else if (++climbStallTicks > CLIMB_STALL_LIMIT) {
            beginFalling();
            return;
        }

		// Stop the navigator so it does not fight the climb velocity, then center on the anchor.
		mob.m_21573_().m_26573_();
		double dx = wallAnchor.f_82479_ - mob.m_20185_();
		double dz = wallAnchor.f_82481_ - mob.m_20189_();
		double horizontalX = Mth.m_14008_(dx * CLIMB_CENTERING_GAIN,
				-MAX_HORIZONTAL_CLIMB_SPEED, MAX_HORIZONTAL_CLIMB_SPEED);
		double horizontalZ = Mth.m_14008_(dz * CLIMB_CENTERING_GAIN,
				-MAX_HORIZONTAL_CLIMB_SPEED, MAX_HORIZONTAL_CLIMB_SPEED);
		if (supportGraceTicks > 0) {
			Vec3 velocity = mob.m_20184_();
			// Support briefly lost: slip down slowly while still recentring.
			mob.m_20334_(horizontalX * SLIP_CONTROL, Math.min(velocity.f_82480_, SLIP_KICK),
					horizontalZ * SLIP_CONTROL);
			return;
		}

		double climbSpeed = RelentlessUndeadConfig.COMMON.zombieClimbSpeed.get();
		mob.m_20334_(horizontalX, climbSpeed, horizontalZ);
		// Clearing fall distance keeps a climber from taking fall damage built up from the slip
		// and climb motion.
		mob.f_19789_ = 0.0F;
	}

	/**
	 * Lip reached: push over it along the wall direction by setting the velocity directly.
	 */
	private void tickMantling() {
		mob.m_21573_().m_26573_();
		if (mob.m_20096_()) {
			// Made it over; head for the last known position.
			enterState(ClimbState.PURSUING_LAST_KNOWN);
			pathRecalculationCooldown = 0;
			return;
		}

		// Fall if the mantle takes too long or drifts too far from the anchor.
		if (++mantleTicks > MANTLE_LIMIT
				|| horizontalDistanceSq(mob.m_20182_(), wallAnchor) > MANTLE_MAX_DRIFT_SQ) {
			beginFalling();
			return;
		}

		Vec3 shove = wallDirection.m_82490_(MANTLE_PUSH);
		Vec3 velocity = mob.m_20184_();
		// Lift only while below the lip, then leave the vertical speed untouched.
		boolean belowLip = mob.m_20186_() < wallTopY + MANTLE_LIP_MARGIN;
		// Vertical speed is raised to at least MANTLE_LIFT only below the lip plus margin; above
		// it, gravity is left alone so the mob settles onto the top.
		double vertical = belowLip ? Math.max(velocity.f_82480_, MANTLE_LIFT) : velocity.f_82480_;
		mob.m_20334_(shove.f_82479_, vertical, shove.f_82481_);
		mob.f_19789_ = 0.0F;
	}

	private void tickPursuingLastKnown() {
		// Re-path periodically so a moving destination is followed.
		if (--pathRecalculationCooldown <= 0) {
			pathRecalculationCooldown = PATH_RECALCULATION_INTERVAL;
			mob.m_21573_().m_26519_(lastKnownDestination.f_82479_, lastKnownDestination.f_82480_, lastKnownDestination.f_82481_, 1.15D);
		}
	}

	private void beginFalling() {
		Vec3 velocity = mob.m_20184_();
		mob.m_20334_(velocity.f_82479_, Math.min(velocity.f_82480_, FALL_SPEED_ON_SUPPORT_LOSS), velocity.f_82481_);
		support = null;
		enterState(ClimbState.FALLING);
		giveUpCooldown = GIVE_UP_COOLDOWN;
	}

	private void abandonClimb() {
		mob.m_21573_().m_26573_();
		support = null;
		enterState(ClimbState.ABANDONED);
		giveUpCooldown = GIVE_UP_COOLDOWN;
	}

	/** A missing support is tolerated for a few ticks before the climber loses its hold. */
	private boolean holdsSupport() {
		if (refreshSupport()) {
			supportGraceTicks = 0;
			lastGraceTick = -1;
			return true;
		}
		// The grace counter advances at most once per game tick, because holdsSupport runs from
		// both the continue check and the tick within one game tick.
		int now = mob.f_19797_;
		if (now != lastGraceTick) {
			lastGraceTick = now;
			supportGraceTicks++;
		}
		// With the limit of 4, support may be missing for four ticks; on the fifth the hold is
		// lost.
		return supportGraceTicks <= SUPPORT_GRACE_TICKS;
	}

	private boolean refreshSupport() {
		if (isValidSupport(support, true)) {
            return true;
        }
		support = findBestSupport(false, false);
		return support != null;
	}

	/** Largest gap between a climber's feet and a support's top that still counts as support. */
	private double maxSupportGap() {
		double climbPerTick = RelentlessUndeadConfig.COMMON.zombieClimbSpeed.get();
		// Example: with a climb speed of 0.2 per tick, 0.2 * 4 = 0.8, which beats the 0.45 floor;
		// with 0.1, 0.4 falls below it and 0.45 is used.
		return Math.max(MIN_SUPPORT_GAP, climbPerTick * GRIP_REACH_TICKS);
	}

	private LivingEntity findMountSupport() {
		return findBestSupport(true, true);
	}

	/**
	 * Picks the closest valid support. When restricted to older braces, only horde members with a
	 * lower entity id that are grounded or actively climbing qualify.
	 */
	private LivingEntity findBestSupport(boolean mountingFromGround, boolean restrictToOlderBraces) {
		LivingEntity best = null;
		double bestScore = Double.MAX_VALUE;
		for (LivingEntity ally : getNearbyHorde(MOUNT_RADIUS)) {
			// Only horde members with a lower entity id qualify when mounting, so two zombies
			// never pick each other and a stack has a consistent bottom-to-top order.
			boolean eligibleOlderBrace = !restrictToOlderBraces
					|| ally.m_19879_() < mob.m_19879_()
					&& (ally.m_20096_() || isActivelyClimbing(ally));
			if (!eligibleOlderBrace || !isValidSupport(ally, mountingFromGround)) {
                continue;
            }
			double score = supportScore(ally);
			if (score < bestScore) {
				bestScore = score;
				best = ally;
			}
		}
		return best;
	}

	/**
	 * A valid support overlaps this mob's footprint horizontally and its top is close below this
	 * mob's feet. When mounting, the feet may still be anywhere within the support's height.
	 */
	private boolean isValidSupport(LivingEntity ally, boolean mountingFromGround) {
		if (ally == null || !ally.m_6084_() || ally == mob || !ally.m_6095_().m_204039_(HORDE_TAG)) {
            return false;
        }
		AABB self = mob.m_20191_();
		AABB other = ally.m_20191_();
		boolean insideFootprint = self.f_82291_ + HORIZONTAL_SUPPORT_PADDING >= other.f_82288_
				&& self.f_82288_ - HORIZONTAL_SUPPORT_PADDING <= other.f_82291_
				&& self.f_82293_ + HORIZONTAL_SUPPORT_PADDING >= other.f_82290_
				&& self.f_82290_ - HORIZONTAL_SUPPORT_PADDING <= other.f_82293_;
		if (!insideFootprint) {
            return false;
        }

		double footGap = self.f_82289_ - other.f_82292_;
		// When mounting, the feet may sit as far below the support's top as the support is tall,
		// so a grounded zombie can start beside it; once climbing, only 0.2 of overlap is
		// tolerated.
		double minimumGap = mountingFromGround ? -other.m_82376_() : -0.2D;
		return footGap >= minimumGap && footGap <= maxSupportGap();
	}

	private double supportScore(LivingEntity ally) {
		double dx = ally.m_20185_() - mob.m_20185_();
		double dz = ally.m_20189_() - mob.m_20189_();
		double heightPenalty = Math.abs(mob.m_20191_().f_82289_ - ally.m_20191_().f_82292_)
				* 0.25D;
		return dx * dx + dz * dz + heightPenalty;
	}

	private List<LivingEntity> getNearbyHorde(double radius) {
		return getNearbyHorde(radius, 1.0D);
	}

	private List<LivingEntity> getNearbyHorde(double radius, double verticalRadius) {
		AABB area = mob.m_20191_().m_82377_(radius, verticalRadius, radius);
		return mob.m_9236_().m_6443_(LivingEntity.class, area,
				ally -> ally != mob && ally.m_6095_().m_204039_(HORDE_TAG));
	}

	/**
	 * True when a climbing or mantling horde member is at or above this mob's head height.
	 */
	private boolean isBearingWeight() {
		for (LivingEntity ally : getNearbyHorde(MOUNT_RADIUS)) {
			if (FORMATION_LOCKED.contains(ally)
					&& ally.m_20191_().f_82289_ >= mob.m_20191_().f_82292_ - MAX_SUPPORT_OVERLAP) {
                return true;
            }
		}
		return false;
	}

	private boolean isActivelyClimbing(LivingEntity ally) {
		// A settled top climber is not climbing; only one that is currently rising counts.
		return !ally.m_20096_() && ally.m_20184_().f_82480_ > 0.06D;
	}

	private WallInfo findWall(Vec3 directionToPoi) {
        // A zero direction means the target is straight above or below, where no wall direction
        // exists.
        if (directionToPoi.m_82556_() < 1.0E-6D) {
            return null;
        }

        Vec3 origin = mob.m_20182_();

        // Probes at increasing distances and uses the first that finds a solid block, so the
        // nearest wall wins.
        double[] probeDistances = new double[] { 0.8D, 1.2D, 1.7D };
		for (double probeDistance : probeDistances) {
			BlockPos wallPos = BlockPos.m_274446_(origin.m_82549_(directionToPoi.m_82490_(probeDistance)));
			int wallHeight = 0;
			// Counts consecutive solid blocks upward from the probe position, capped at
			// MAX_WALL_HEIGHT, so the top is the first non-solid block above.
			while (wallHeight < MAX_WALL_HEIGHT && mob.m_9236_().m_8055_(wallPos.m_6630_(wallHeight)).m_280555_()) {
				wallHeight++;
			}
			if (wallHeight > 0) {
				// Stands the mob off half a block from the wall block's center plus half its width
				// and a 0.05 margin, so its box sits just in front of the face. Example: width 0.6
				// gives 0.5 + 0.3 + 0.05 = 0.85.
				double standOffDistance = 0.5D + mob.m_20205_() * 0.5D + 0.05D;
				Vec3 anchor = new Vec3(
					wallPos.m_123341_() + 0.5D - directionToPoi.f_82479_ * standOffDistance,
					mob.m_20186_(),
					wallPos.m_123343_() + 0.5D - directionToPoi.f_82481_ * standOffDistance
					);
				return new WallInfo(anchor, directionToPoi, wallPos.m_123342_() + wallHeight);
			}
		}
		return null;
	}

	private boolean isPathObstructed(LivingEntity target) {
		// Obstructed unless a reachable path ends near the target and is no long detour compared
		// with the straight horizontal distance.
		Path path = mob.m_21573_().m_7864_(target.m_20183_(), 0);
		if (path == null || !path.m_77403_()) {
            return true;
        }
		// A path that stops more than 2 blocks from the target counts as not reaching it.
		if (path.m_77395_().m_77288_().m_123331_(target.m_20183_()) > MELEE_HANDOFF_DISTANCE_SQ) {
			return true;
		}
		double directDistance = Math.sqrt(horizontalDistanceSq(mob.m_20182_(), target.m_20182_()));
		// Below half a block of direct distance the detour ratio is meaningless, so such a target
		// is never called obstructed by detour.
		return directDistance > 0.5D
				&& estimatePathLength(path) > directDistance * PATH_DETOUR_FACTOR;
	}

	private double estimatePathLength(Path path) {
		double length = 0.0D;
		for (int i = 1; i < path.m_77398_(); i++) {
			length += Math.sqrt(path.m_77375_(i - 1).m_77288_().m_123331_(path.m_77375_(i).m_77288_()));
		}
		return length;
	}

	private void tryMeleeAttack(LivingEntity target) {
		if (attackCooldown > 0) {
            attackCooldown--;
        }
		// Swings at a visible target in reach in every state, including mid-climb.
		double attackRange = mob.m_20205_() * 2.0D;
		// Adds the target's width to the squared reach rather than squaring the sum. Example: mob
		// width 0.6 gives 1.2 * 1.2 = 1.44, plus 0.6 for the target, so 2.04.
		double adjustedRangeSq = attackRange * attackRange + target.m_20205_();
		if (attackCooldown <= 0 && mob.m_20280_(target) <= adjustedRangeSq
				&& mob.m_21574_().m_148306_(target)) {
			mob.m_6674_(InteractionHand.MAIN_HAND);
			// The cooldown is only set when the hit lands, so a missed swing is retried on the
			// next tick.
			if (mob.m_7327_(target)) {
				attackCooldown = ATTACK_INTERVAL;
			}
		}
	}

	private boolean hasReachedLastKnownDestination() {
		// Reaching this point ends the climb even if the target has moved since.
		return mob.m_20238_(lastKnownDestination) <= LAST_KNOWN_ARRIVAL_DISTANCE_SQ;
	}

	private void facePosition(Vec3 position) {
		double dx = position.f_82479_ - mob.m_20185_();
		double dz = position.f_82481_ - mob.m_20189_();
		// Converts atan2 to degrees and subtracts 90 to match the game's yaw, where zero faces
		// positive z.
		float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0D / Math.PI)) - 90.0F;
		mob.m_146922_(yaw);
		mob.f_19859_ = yaw;
		mob.m_5618_(yaw);
		mob.f_20884_ = yaw;
		mob.m_5616_(yaw);
		mob.f_20886_ = yaw;
	}

	private Vec3 horizontalDirectionTo(Vec3 position) {
		Vec3 direction = new Vec3(position.f_82479_ - mob.m_20185_(), 0.0D, position.f_82481_ - mob.m_20189_());
		return direction.m_82556_() < 1.0E-6D ? Vec3.f_82478_ : direction.m_82541_();
	}

	private static double horizontalDistanceSq(Vec3 a, Vec3 b) {
		double dx = a.f_82479_ - b.f_82479_;
		double dz = a.f_82481_ - b.f_82481_;
		return dx * dx + dz * dz;
	}

	/**
	 * FALLING and ABANDONED end the goal on the next continue check.
	 */
	private enum ClimbState { APPROACHING, CLIMBING, MANTLING, PURSUING_LAST_KNOWN, FALLING, ABANDONED }

	/** A climb broadcast to nearby horde members; it stays live until {@code expiresAt}. */
	private record ClimbCall(Vec3 poi, Vec3 anchor, Vec3 direction, double topY, long expiresAt) {
		boolean isLive(long now) {
			return now < expiresAt;
		}
	}
	/** A wall found toward the climb target, with the anchor to climb from and its top height. */
	private record WallInfo(Vec3 anchor, Vec3 direction, double topY) { }
}
