package dev.playertracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.world.phys.Vec3;

/**
 * Smooths a block-node route in phases, each resumable across step calls until its deadline:
 * sample floors, bridge short dips, build a lowered path, skip ahead to far visible points, then
 * ease vertical climbs.
 */
final class RouteSmoother {
	private static final int LOOK_AHEAD = 32;
	private static final double LONG_AIR_SPAN = 12.0;
	private final WalkingTerrain terrain;
	private List<Vec3> raw;
	private final List<Vec3> floors = new ArrayList<>();
	private final List<Vec3> descent = new ArrayList<>();
	private final List<Vec3> result = new ArrayList<>();
	private int profileAt;
	private int bridgeAt = 1;
	private int buildAt = 1;
	private int runStart = -1;
	private int at;
	private int probe;
	private int settleAt = 1;
	private double runLength;
	private boolean profiled;
	private boolean built;
	private boolean hasDescent;
	private RouteSearch repair;
	private int repairEnd;
	private int repairBlockedAt = -1;
	private int repairCount;
	private int lowStart = -1;
	private boolean failed;

	RouteSmoother(WalkingTerrain terrain, List<RouteSearch.Node> nodes, Vec3 actualStart, Vec3 actualGoal) {
		this.terrain = terrain;
		raw = new ArrayList<>(nodes.size() + 2);
		for (var n : nodes)
			raw.add(terrain.point(n));
		// Nodes are block points. Attach the exact start and goal only when they lie
		// within two blocks of the path ends and can be reached in a straight line.
		if (actualStart != null
				&& actualStart.distanceToSqr(raw.getFirst()) < 4 && terrain.clearSegment(actualStart, raw.getFirst()))
			raw.addFirst(actualStart);
		if (actualGoal != null
				&& actualGoal.distanceToSqr(raw.getLast()) < 4 && terrain.clearSegment(raw.getLast(), actualGoal))
			raw.add(actualGoal);
		// Both output lists start at the first point, so the build and settle indexes begin at 1.
		descent.add(raw.getFirst());
		result.add(raw.getFirst());
	}

	boolean failed() {
		return failed;
	}

	boolean done() {
		// Finished only after building, skipping to the last point and settling every climb.
		return failed || (built && at >= raw.size() - 1 && settleAt >= result.size() - 1);
	}

	List<Vec3> path() {
		return List.copyOf(result);
	}

	/**
	 * A run is consecutive waypoints at least two blocks above their floor. A run shorter than 12
	 * blocks horizontally keeps its raw points. A longer run turns on the descent checks.
	 */
	private void finishRun(int end) {
		if (runStart < 0)
			return;
		if (runLength < LONG_AIR_SPAN)
			for (int i = runStart; i < end; i++)
				floors.set(i, raw.get(i));
		else
			hasDescent = true;
		runStart = -1;
		runLength = 0;
	}

	/**
	 * A floor step of two blocks or more between i-1 and i is replaced by a linear ramp. The ramp
	 * goes to a later floor within 16 entries and 12 blocks that is within one block of a's
	 * height. Example: a.y 64, c.y 64.5, span 10, a point 5 away gets 64.25.
	 */
	private void bridgeShortDip(int i) {
		var a = floors.get(i - 1);
		var b = floors.get(i);
		if (Math.abs(b.y - a.y) < 2)
			return;
		for (int end = i + 1; end < Math.min(floors.size(), i + 16); end++) {
			var c = floors.get(end);
			double span = Math.hypot(c.x - a.x, c.z - a.z);
			if (span > 12)
				break;
			if (span < 1e-2 || Math.abs(c.y - a.y) > 1)
				continue;
			var replacement = new ArrayList<Vec3>();
			var previous = a;
			boolean clear = true;
			for (int k = i; k < end; k++) {
				var original = raw.get(k);
				double t = Math.clamp(Math.hypot(original.x - a.x, original.z - a.z) / span, 0, 1);
				var sampled = new Vec3(original.x, a.y + (c.y - a.y) * t, original.z);
				// A ramp point may never sit above the raw waypoint, so the ramp only lowers the
				// route.
				if (sampled.y > original.y || !terrain.clearSegment(original, sampled) || !terrain.clearSegment(previous, sampled)) {
					clear = false;
					break;
				}
				replacement.add(sampled);
				previous = sampled;
			}
			if (clear && terrain.clearSegment(previous, c)) {
				for (int k = 0; k < replacement.size(); k++)
					floors.set(i + k, replacement.get(k));
				return;
			}
		}
	}

	private boolean keepsDescent(int from, int to) {
		if (!hasDescent)
			return true;
		var a = raw.get(from);
		var b = raw.get(to);
		double dx = b.x - a.x;
		double dz = b.z - a.z;
		double length = dx * dx + dz * dz;
		double drop = a.y - b.y;
		// A drop of at least two blocks over a short horizontal distance is accepted.
		if (drop >= 2 && Math.sqrt(length) <= Math.min(24.0, Math.max(6.0, drop * 2)))
			return true;
		// A short climb near the end of the route is accepted as well.
		if (drop <= -2 && to >= raw.size() - 8 && Math.sqrt(length) <= 8)
			return true;
		// Otherwise the shortcut must not pass more than 1.5 blocks above any skipped point.
		for (int i = from + 1; i < to; i++) {
			var p = raw.get(i);
			// For a vertical shortcut the projection is undefined, so the index fraction is used
			// instead.
			double t = length < 1e-6 ? (double) (i - from) / (to - from)
					: Math.clamp(((p.x - a.x) * dx + (p.z - a.z) * dz) / length, 0, 1);
			double hull = a.y + (b.y - a.y) * t;
			if (hull > p.y + 1.5)
				return false;
		}
		return true;
	}

	private boolean beginRepair(Vec3 from) {
		// Repairs are limited in number and not retried at the same build index.
		if (repairBlockedAt == buildAt || repairCount >= 128)
			return false;
		var starts = terrain.near(from, true);
		if (starts.isEmpty())
			return false;
		var start = starts.iterator().next();
		if (!terrain.clearSegment(from, terrain.point(start)))
			return false;
		RouteSearch.Node goal = null;
		int goalEnd = -1;
		double bestScore = Double.POSITIVE_INFINITY;
		// Candidates are the next 12 waypoints at most, never the final one.
		int lastEnd = Math.min(raw.size() - 2, buildAt + 11);
		// Try height offsets over the next waypoints; descending is cheap, climbing is
		// expensive, and farther waypoints are preferred.
		for (int end = lastEnd; end >= buildAt && bestScore != 0; end--) {
			var target = raw.get(end);
			for (int o : new int[] {0, -1, -2, -4, -6, -8, -12, 1, 2, 3, 4, 6, 8, 10, 12}) {
				var corridor = new Vec3(target.x, Math.round(from.y * 2) / 2.0 + o, target.z);
				// Example: offset -4 two waypoints short of lastEnd scores 1 + 0.3 = 1.3, while +1
				// at lastEnd scores 4. A score of 0 ends the search early.
				double score = (o < 0 ? -o * 0.25 : o * 4) + (lastEnd - end) * 0.15;
				// 256 is squared: the corridor point must be within 16 blocks of the current
				// point.
				if (score < bestScore && corridor.distanceToSqr(from) <= 256 && terrain.clearPoint(corridor)) {
					var originalFloor = floors.get(end);
					// Where the profile lowered this waypoint, do not descend below the
					// lower of the current height and that profiled floor.
					double bound = originalFloor.equals(target) ? Double.NEGATIVE_INFINITY
							: Math.min(from.y, originalFloor.y);
					var corridorFloor = terrain.descentPoint(corridor, bound);
					if (terrain.clearSegment(corridor, corridorFloor))
						corridor = corridorFloor;
					// The node height is stored in half blocks, rounded from corridor.y * 2.
					var candidate = new RouteSearch.Node((int) Math.floor(corridor.x), (int) Math.round(corridor.y * 2),
							(int) Math.floor(corridor.z));
					if (terrain.clearSegment(terrain.point(candidate), corridor)) {
						goal = candidate;
						goalEnd = end;
						bestScore = score;
					}
				}
			}
		}
		if (goal == null) {
			repairBlockedAt = buildAt;
			return false;
		}
		double minY = Math.min(from.y, goal.y()) - 1;
		double maxY = Math.max(from.y, goal.y()) + 2;
		var bounded = new RouteSearch.Terrain() {
			@Override
			public List<RouteSearch.Node> neighbors(RouteSearch.Node n) {
				return terrain.neighbors(n).stream().filter(x -> Math.pow(x.x() - start.x(), 2)
					+ Math.pow(x.z() - start.z(), 2) <= 324
					&& x.y() >= minY && x.y() <= maxY).toList();
			}

			@Override
			public double cost(RouteSearch.Node a, RouteSearch.Node b) {
				return terrain.cost(a, b);
			}

			@Override
			public double estimateSquared(RouteSearch.Node a, RouteSearch.Node b) {
				return terrain.estimateSquared(a, b);
			}
		};
		// The repair search is confined to 18 blocks around its start and to the
		// height band between both ends.
		repairEnd = goalEnd;
		++repairCount;
		repair = new RouteSearch(bounded, start, Set.of(goal), 1024, null, 2);
		return true;
	}

	private boolean finishRepair(long deadline) {
		// Returns false while still searching. Returns true once the search has ended, whether or
		// not it found a usable path.
		repair.step(64, Math.max(0, deadline - System.nanoTime()));
		if (repair.state() == RouteSearch.State.SEARCHING)
			return false;
		if (repair.state() == RouteSearch.State.FOUND) {
			var nodes = repair.path();
			var previous = descent.getLast();
			boolean clear = true;
			for (var n : nodes) {
				var p = terrain.point(n);
				// The whole repair path must be clear from the current end of the descent before
				// any point is added.
				if (!terrain.clearSegment(previous, p)) {
					clear = false;
					break;
				}
				previous = p;
			}
			if (clear) {
				// Append the repair path, skipping duplicate points.
				for (var n : nodes) {
					var p = terrain.point(n);
					if (!descent.getLast().equals(p))
						descent.add(p);
				}
				// Waypoints covered by the repair are skipped.
				buildAt = repairEnd + 1;
				repair = null;
				return true;
			}
		}
		// Do not retry the same search at this build index.
		repairBlockedAt = buildAt;
		repair = null;
		return true;
	}

	private boolean connectNearSurface(Vec3 a, Vec3 b) {
		// Scan upward from the higher of both points, up to four blocks, for a clear
		// up-across-down connection.
		for (double y = Math.max(a.y, b.y); y <= Math.max(a.y, b.y) + 4; y += 0.5) {
			var low = new Vec3(a.x, y, a.z);
			var high = new Vec3(b.x, y, b.z);
			if (terrain.clearSegment(a, low) && terrain.clearSegment(low, high) && terrain.clearSegment(high, b)) {
				if (!a.equals(low))
					descent.add(low);
				if (!low.equals(high))
					descent.add(high);
				if (!high.equals(b))
					descent.add(b);
				return true;
			}
		}
		return false;
	}

	void step(long deadline) {
		// Phase one samples the floor under each waypoint once, spread over calls
		// until the deadline.
		while (!profiled && profileAt < raw.size() && System.nanoTime() < deadline) {
			var p = raw.get(profileAt);
			var floor = profileAt == 0 || profileAt == raw.size() - 1 ? p
					: terrain.descentPoint(p, Double.NEGATIVE_INFINITY);
			floors.add(floor);
			if (p.y - floor.y >= 2) {
				if (runStart < 0)
					runStart = profileAt;
				else
					runLength += Math.hypot(p.x - raw.get(profileAt - 1).x,
								p.z - raw.get(profileAt - 1).z);
			} else
				finishRun(profileAt);
			++profileAt;
		}
		if (!profiled) {
			if (profileAt < raw.size())
				return;
			finishRun(profileAt);
			profiled = true;
		}
		// Replace short dips in the profiled floor with a straight ramp where clear.
		while (hasDescent && bridgeAt < floors.size() - 1 && System.nanoTime() < deadline)
			bridgeShortDip(bridgeAt++);
		if (hasDescent && bridgeAt < floors.size() - 1)
			return;
		// Build the lowered path, connecting each waypoint's floor to the previous point.
		while (!built && buildAt < raw.size() && System.nanoTime() < deadline) {
			if (repair != null) {
				if (!finishRepair(deadline))
					return;
				continue;
			}
			var waypoint = raw.get(buildAt);
			var last = descent.getLast();
			var floor = floors.get(buildAt);
			boolean lowered = lowStart >= 0;
			// Once lowering has started, waypoints away from the route end are lowered
			// even if the profile kept them.
			if (lowered && floor.equals(waypoint) && buildAt < raw.size() - 8) {
				floor = terrain.descentPoint(waypoint, Double.NEGATIVE_INFINITY);
			}
			if (lowered && buildAt < raw.size() - 8 && floor.y > last.y + 2) {
				// A floor more than two blocks higher: try the surface below the
				// current height instead.
				var correction = new Vec3(waypoint.x, last.y, waypoint.z);
				if (terrain.clearPoint(correction))
					floor = terrain.lowerToSurface(correction, last.y - 4);
			}
			boolean direct = terrain.clearSegment(last, floor);
			// When the floor cannot be reached directly or is too high, try a local
			// repair search first.
			if (lowered && buildAt < raw.size() - 8
					&& (!direct || floor.y > last.y + 2) && beginRepair(last))
				continue;
			// Remembers the waypoint before the first lowered one. Every later waypoint is treated
			// as lowered.
			if (!floor.equals(waypoint) && lowStart < 0)
				lowStart = buildAt - 1;
			if (direct)
				descent.add(floor);
			else if (lowered) {
				if (!connectNearSurface(last, floor)) {
					failed = true;
					return;
				}
			} else {
				// Without lowering, the path returns to the previous raw waypoint, follows the raw
				// route, then drops to the floor.
				var original = raw.get(buildAt - 1);
				if (!terrain.clearSegment(last, original) || !terrain.clearSegment(waypoint, floor)) {
					failed = true;
					return;
				}
				if (!last.equals(original))
					descent.add(original);
				descent.add(waypoint);
				if (!floor.equals(waypoint))
					descent.add(floor);
			}
			++buildAt;
		}
		if (!built) {
			if (buildAt < raw.size())
				return;
			// The built path becomes the input for skipping ahead, and the profiling lists are
			// freed.
			raw = new ArrayList<>(descent);
			descent.clear();
			floors.clear();
			built = true;
			probe = Math.min(raw.size() - 1, LOOK_AHEAD);
		}
		// Skip ahead to the farthest point that is clear and keeps the descent.
		while (at < raw.size() - 1 && System.nanoTime() < deadline) {
			// An adjacent point is always accepted, so each pass moves forward at least one point.
			if (probe == at + 1 || (keepsDescent(at, probe)
						&& terrain.clearSegment(raw.get(at), raw.get(probe)))) {
				result.add(raw.get(probe));
				at = probe;
				probe = Math.min(raw.size() - 1, probe + LOOK_AHEAD);
			} else
				--probe;
		}
		if (at < raw.size() - 1)
			return;
		// Before a vertical climb of two blocks or more, move the foot of the climb
		// back toward the previous point where the climb stays clear.
		while (settleAt < result.size() - 1 && System.nanoTime() < deadline) {
			var a = result.get(settleAt - 1);
			var b = result.get(settleAt);
			var c = result.get(settleAt + 1);
			if (Math.hypot(b.x - c.x, b.z - c.z) < 1e-2 && c.y - b.y >= 2) {
				double horizontal = Math.hypot(a.x - b.x, a.z - b.z);
				if (horizontal > 1) {
					// Example: a climb of 3 gives a span of max(4, 6) = 6, capped at 8 and at the
					// distance to a.
					double span = Math.min(horizontal, Math.min(8.0,
							Math.max(4.0, (c.y - b.y) * 2)));
					var shoulder = b.lerp(a, span / horizontal);
					if (terrain.clearSegment(shoulder, c)) {
						// If the shoulder reaches a, b is redundant and is removed.
						if (shoulder.distanceToSqr(a) < 1e-8)
							result.remove(settleAt);
						else
							result.set(settleAt, shoulder);
					}
				}
			}
			++settleAt;
		}
	}
}
