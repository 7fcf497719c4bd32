/*
 * Tries a cheap straight walk before any search. Each step call advances one column along the x-z
 * line through terrain.directStep, preferring the height change toward the goal and falling back
 * to HEIGHTS. Once every column is done, it moves only up or down toward the goal's height. path
 * and column carry progress between calls, and arrive settles the state after each node, after
 * which step does nothing.
 */
package dev.playertracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Walks the straight line in x and z from the start toward the goal, one column at a time,
 * before any search is tried. The height follows the goal's where the terrain allows it.
 */
public final class DirectRoute {
	public interface Terrain {
		/** The next node toward desired, or null where that step is blocked. */
		RouteSearch.Node directStep(RouteSearch.Node current, RouteSearch.Node desired);

		boolean frontier(RouteSearch.Node n);
	}

	public enum State { SEARCHING, FOUND, PARTIAL, BLOCKED }

	// Height changes in half blocks tried after the one toward the goal: level first, then
	// climbing before dropping.
	private static final int[] HEIGHTS = {0, 1, 2, -1, -2};
	private final Terrain terrain;
	private final Set<RouteSearch.Node> goals;
	private final RouteSearch.Node start;
	private final RouteSearch.Node goal;
	private final boolean partial;
	private final int columns;
	private final List<RouteSearch.Node> path = new ArrayList<>();
	private int column;
	private State state = State.SEARCHING;

	public DirectRoute(Terrain terrain, RouteSearch.Node start, Set<RouteSearch.Node> goals, RouteSearch.Node goal,
			boolean partial) {
		this.terrain = terrain;
		this.goals = goals;
		this.start = start;
		this.goal = goal;
		this.partial = partial;
		// This is the larger of the x and z distances, so each column moves one block on the
		// longer axis; when it is 0 the column branch is never taken and columnX and columnZ never
		// divide.
		columns = Math.max(Math.abs(goal.x() - start.x()), Math.abs(goal.z() - start.z()));
		path.add(start);
		// stepped is false here, so the start can be FOUND or BLOCKED but never PARTIAL.
		arrive(start, false);
	}

	private void arrive(RouteSearch.Node n, boolean stepped) {
		// goals is checked first, so a goal at a frontier is FOUND; reaching goal itself when it
		// is not in goals ends the walk as BLOCKED.
		if (goals.contains(n))
			state = State.FOUND;
		else if (partial && stepped && terrain.frontier(n))
			state = State.PARTIAL;
		else if (n.equals(goal))
			state = State.BLOCKED;
	}

	private int columnX(int i) {
		// Rounds half up: from x 0 to x 3 over 6 columns, columns 1 to 6 give x 1, 1, 2, 2, 3, 3.
		return start.x() + (int) Math.round((double) i * (goal.x() - start.x()) / columns);
	}

	private int columnZ(int i) {
		return start.z() + (int) Math.round((double) i * (goal.z() - start.z()) / columns);
	}

	/** Takes at most maxSteps steps, stopping once nanos have passed. */
	public void step(int maxSteps, long nanos) {
		long deadline = System.nanoTime() + nanos;
		for (int s = 0; s < maxSteps && state == State.SEARCHING && System.nanoTime() < deadline; s++) {
			var current = path.getLast();
			// A step changes the height by at most two half blocks, so a goal 7 half blocks up
			// gives 2.
			int toward = Math.clamp(goal.halfY() - current.halfY(), -2, 2);
			RouteSearch.Node next;
			if (column < columns) {
				int x = columnX(column + 1);
				int z = columnZ(column + 1);
				next = terrain.directStep(current, new RouteSearch.Node(x, current.halfY() + toward, z));
				for (int i = 0; next == null && i < HEIGHTS.length; i++)
					if (HEIGHTS[i] != toward)
						next = terrain.directStep(current, new RouteSearch.Node(x, current.halfY() + HEIGHTS[i], z));
				// A step may stay in the column, such as a fall in walking mode.
				if (next != null && next.x() == x && next.z() == z)
					++column;
			} else
				next = terrain.directStep(current,
						new RouteSearch.Node(current.x(), current.halfY() + toward, current.z()));
			if (next == null) {
				state = State.BLOCKED;
				return;
			}
			path.add(next);
			arrive(next, true);
		}
	}

	public List<RouteSearch.Node> path() {
		return List.copyOf(path);
	}

	public State state() {
		return state;
	}
}
