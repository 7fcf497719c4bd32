/*
 * Lets RouteSearch cross long distances with few expansions by offering neighbours up to STRIDE
 * columns away, each the end of a run of fine steps that the walking terrain accepts. neighbors
 * draws runs with line and measures them with walkable. cost and expand redraw the same line, and
 * its rounding depends only on the two nodes, so an expanded route is exactly the fine nodes that
 * were checked.
 */
package dev.playertracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A coarse view of the fine terrain, so that long routes need few expansions. A neighbour lies at
 * the end of a straight run of up to STRIDE blocks in one of the eight horizontal directions, and
 * every step of the run's line must be accepted exactly by the fine terrain's directStep. expand
 * turns a coarse route back into those fine nodes.
 */
final class CoarseRouteTerrain implements RouteSearch.Terrain {
	private static final int STRIDE = 6;
	// Total height changes of a run in half blocks, tried in order: level first, then climbing
	// and dropping. 12 is the most a run of STRIDE steps can change at two half blocks a step.
	private static final int[] HEIGHTS = {0, 4, -4, 12, -12};
	private final WalkingTerrain fine;
	private final Set<RouteSearch.Node> goals;

	CoarseRouteTerrain(WalkingTerrain fine, Set<RouteSearch.Node> goals) {
		this.fine = fine;
		this.goals = goals;
	}

	/**
	 * The fine nodes from a to b, both included: one step per column, with at least enough steps
	 * that none changes the height by more than two half blocks.
	 */
	private static List<RouteSearch.Node> line(RouteSearch.Node a, RouteSearch.Node b) {
		int dx = b.x() - a.x();
		int dh = b.halfY() - a.halfY();
		int dz = b.z() - a.z();
		// For a at (0, 128, 0) and b at (6, 133, 2), n is max(6, 2, 3) = 6, giving 7 nodes; (|dh|
		// + 1) / 2 rounds up, so dh 5 needs 3 steps. When a equals b, n is 0, the loop never
		// divides and the list holds a alone.
		int n = Math.max(Math.max(Math.abs(dx), Math.abs(dz)), (Math.abs(dh) + 1) / 2);
		var nodes = new ArrayList<RouteSearch.Node>(n + 1);
		nodes.add(a);
		for (int i = 1; i <= n; i++)
			nodes.add(new RouteSearch.Node(a.x() + (int) Math.round((double) i * dx / n),
					a.halfY() + (int) Math.round((double) i * dh / n), a.z() + (int) Math.round((double) i * dz / n)));
		return nodes;
	}

	/** The number of steps from the line's start that the fine terrain accepts exactly. */
	private int walkable(List<RouteSearch.Node> line) {
		// A null or different node from directStep fails equals, so a blocked step or one that
		// lands elsewhere ends the count; if the first step is refused the result is 0.
		for (int i = 1; i < line.size(); i++)
			if (!line.get(i).equals(fine.directStep(line.get(i - 1), line.get(i))))
				return i - 1;
		return line.size() - 1;
	}

	/**
	 * At most one neighbour per direction: the end of the first full run in HEIGHTS order, or
	 * else the farthest node a blocked run reached. Goals within a run's reach are added too.
	 */
	@Override
	public List<RouteSearch.Node> neighbors(RouteSearch.Node a) {
		var result = new ArrayList<RouteSearch.Node>();
		for (int dx = -1; dx <= 1; dx++)
			for (int dz = -1; dz <= 1; dz++) {
				if (dx == 0 && dz == 0)
					continue;
				RouteSearch.Node best = null;
				// Starting at 0 means a blocked run is kept only if it made at least one step.
				int bestSteps = 0;
				for (int dh : HEIGHTS) {
					var run = line(a, new RouteSearch.Node(a.x() + dx * STRIDE, a.halfY() + dh, a.z() + dz * STRIDE));
					int steps = walkable(run);
					if (steps == run.size() - 1) {
						// Once a run is full, later heights are not tried, even if a blocked one
						// was kept before it.
						best = run.getLast();
						break;
					}
					// A blocked run may end where it stopped, so narrow places stay passable. The
					// line to that node rounds differently, so it is checked again as a whole.
					if (steps > bestSteps) {
						var shorter = line(a, run.get(steps));
						if (walkable(shorter) == shorter.size() - 1) {
							best = run.get(steps);
							bestSteps = steps;
						}
					}
				}
				if (best != null)
					result.add(best);
			}
		for (var goal : goals) {
			var run = line(a, goal);
			// Sizes 2 to STRIDE + 1 mean 1 to STRIDE steps as line counts them, height included. A
			// goal equal to a is skipped, and a goal that is also a direction's end is listed
			// twice, which RouteSearch skips as no cheaper.
			if (run.size() > 1 && run.size() <= STRIDE + 1 && walkable(run) == run.size() - 1)
				result.add(goal);
		}
		return result;
	}

	@Override
	public double cost(RouteSearch.Node a, RouteSearch.Node b) {
		// This is the same line that neighbors checked, so the cost is that of the fine nodes
		// expand will give.
		var run = line(a, b);
		double sum = 0;
		for (int i = 1; i < run.size(); i++)
			sum += fine.cost(run.get(i - 1), run.get(i));
		return sum;
	}

	@Override
	public double estimateSquared(RouteSearch.Node a, RouteSearch.Node b) {
		return fine.estimateSquared(a, b);
	}

	@Override
	public boolean frontier(RouteSearch.Node n) {
		return fine.frontier(n);
	}

	/** The fine route through every node of each run, in order; empty for an empty input. */
	static List<RouteSearch.Node> expand(List<RouteSearch.Node> coarsePath) {
		if (coarsePath.isEmpty())
			return List.of();
		var nodes = new ArrayList<RouteSearch.Node>();
		nodes.add(coarsePath.getFirst());
		for (int i = 1; i < coarsePath.size(); i++) {
			var run = line(coarsePath.get(i - 1), coarsePath.get(i));
			// Each run starts at the previous run's end, which is already in the list.
			nodes.addAll(run.subList(1, run.size()));
		}
		return nodes;
	}
}
