/*
 * Finds a route from start to any node in goals, ordering the open queue by the cost so far plus
 * weight times the estimate from remaining. With weight above 1 it expands fewer nodes but may
 * return a route longer than the shortest. Callers call step until state leaves SEARCHING, then
 * read path; finishPartial can end the search early at the frontier node with the least remaining
 * distance among those expanded.
 */
package dev.playertracker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Weighted A* over block nodes. Its open queue, costs, parents and closed set are kept between
 * step calls, so the search can be spread over several ticks.
 */
public final class RouteSearch {
	/** A block column and a height in half blocks. */
	public record Node(int x, int halfY, int z) {
		public double y() {
			return halfY / 2.0;
		}

		/** Straight-line distance in blocks. */
		public double distance(Node o) {
			return Math.sqrt(gridEstimateSquared(this, o));
		}
	}

	public interface Terrain {
		List<Node> neighbors(Node n);

		default double cost(Node a, Node b) {
			return a.distance(b);
		}

		double estimateSquared(Node a, Node b);

		/** A node next to unexplored ground, where a partial route may end. */
		default boolean frontier(Node n) {
			return false;
		}
	}

	public enum State { SEARCHING, FOUND, PARTIAL, NO_PATH, LIMIT }

	private record Entry(Node node, double f) {
	}

	private final Terrain terrain;
	private final Set<Node> goals;
	private final int maxNodes;
	private final Node target;
	private final double weight;
	private final PriorityQueue<Entry> open = new PriorityQueue<>(Comparator.comparingDouble(Entry::f));
	private final Map<Node, Double> costs = new HashMap<>();
	private final Map<Node, Node> parents = new HashMap<>();
	private final Set<Node> closed = new HashSet<>();
	private State state = State.SEARCHING;
	private List<Node> path = List.of();
	private Node frontier;
	private double frontierRemaining;
	/**
	 * Counts expansions over all step calls, unlike count in step, which starts again each call;
	 * maxNodes is checked against this total.
	 */
	private int expanded;

	public RouteSearch(Terrain terrain, Node start, Set<Node> goals, int maxNodes, Node target, double weight) {
		this.terrain = terrain;
		this.goals = goals;
		this.maxNodes = maxNodes;
		this.target = target;
		this.weight = weight;
		costs.put(start, 0.0);
		open.add(new Entry(start, weight * remaining(start)));
	}

	/** Estimated distance to the target, or to the nearest goal without a target. */
	private double remaining(Node n) {
		if (target != null)
			return Math.sqrt(terrain.estimateSquared(n, target));
		double best = Double.POSITIVE_INFINITY;
		for (var goal : goals)
			best = Math.min(best, terrain.estimateSquared(n, goal));
		// With no goals, best stays infinite, so 0 is returned instead; otherwise goals at squared
		// distances 25 and 9 give 3.
		return goals.isEmpty() ? 0 : Math.sqrt(best);
	}

	/** Expands at most maxExpansions nodes, stopping once nanos have passed. */
	public void step(int maxExpansions, long nanos) {
		long deadline = System.nanoTime() + nanos;
		int count = 0;
		while (state == State.SEARCHING && count < maxExpansions && System.nanoTime() < deadline) {
			var entry = open.poll();
			if (entry == null) {
				finish(State.NO_PATH);
				return;
			}
			var n = entry.node();
			// The queue may hold older entries of a node that was closed since.
			if (!closed.add(n))
				continue;
			// Goals are tested when polled, not when first met as a neighbour, so a cheaper route
			// to them found later still wins.
			if (goals.contains(n)) {
				state = State.FOUND;
				path = pathTo(n);
				return;
			}
			if (terrain.frontier(n)) {
				double r = remaining(n);
				// The start counts as well, so a partial route can be the start alone.
				if (frontier == null || r < frontierRemaining) {
					frontier = n;
					frontierRemaining = r;
				}
			}
			// This is never null, because a node is queued only after its cost is put.
			double g = costs.get(n);
			for (var next : terrain.neighbors(n)) {
				if (closed.contains(next))
					continue;
				double cost = g + terrain.cost(n, next);
				Double known = costs.get(next);
				// Only a strictly cheaper route replaces the parent and queues a new entry; with
				// equal costs the first parent is kept.
				if (known != null && known <= cost)
					continue;
				costs.put(next, cost);
				parents.put(next, n);
				open.add(new Entry(next, cost + weight * remaining(next)));
			}
			++count;
			// With maxNodes 20 the search ends after the 20th expansion, as PARTIAL if a frontier
			// node was expanded by then.
			if (++expanded >= maxNodes)
				finish(State.LIMIT);
		}
	}

	/** Ends without a goal: partial when a frontier node was reached, else the given state. */
	private void finish(State failure) {
		if (!finishPartial())
			state = failure;
	}

	private List<Node> pathTo(Node end) {
		var nodes = new ArrayList<Node>();
		for (var n = end; n != null; n = parents.get(n))
			nodes.add(n);
		// The parent chain runs from end back to the start, which has no parent, so it is
		// reversed.
		return List.copyOf(nodes.reversed());
	}

	public State state() {
		return state;
	}

	public List<Node> path() {
		return path;
	}

	/** Called when time runs out: ends as a partial route if a frontier node was reached. */
	public boolean finishPartial() {
		// This is public and can be called while still SEARCHING; with no frontier node, the state
		// is left as it was.
		if (frontier == null)
			return false;
		state = State.PARTIAL;
		path = pathTo(frontier);
		return true;
	}

	/** Squared straight-line distance in blocks. */
	public static double gridEstimateSquared(Node a, Node b) {
		double dx = a.x() - b.x();
		double dy = a.y() - b.y();
		double dz = a.z() - b.z();
		return dx * dx + dy * dy + dz * dz;
	}
}
