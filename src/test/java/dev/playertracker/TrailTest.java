/*
 * Tests the trail through the game, where the trail key starts a search whose particles must pass
 * the wall and stay out of it. It also runs RouteSearch, DirectRoute and CoarseRouteTerrain
 * directly over a built level with a floor, a wall and an unloaded chunk. assertConnected checks
 * that the walking terrain joins each pair of consecutive route nodes.
 */
package dev.playertracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import standin.Launcher;

class TrailTest {
	private static final String TRACKING = "{\"target\": \"Alex\", \"enabled\": true}";
	private static final String FLOOR = "fill -20 63 -20 47 63 20 stone";
	/**
	 * The wall spans x -4 to 4 at z 5, right between Steve at z 0 and Alex at z 10, and is 17
	 * blocks tall, so the route has to go round its ends.
	 */
	private static final String WALL = "fill -4 64 5 4 80 5 stone";

	private static boolean inWall(Vec3 p) {
		return p.x >= -4 && p.x < 5 && p.z >= 5 && p.z < 6 && p.y >= 64 && p.y < 81;
	}

	@Test
	void trailKeyShowsARoutePastAWall() throws Exception {
		Launcher game = Games.start(TRACKING, FLOOR, WALL, "me Steve 0 64 0 0", "player Alex 0 64 10", "tick 1",
			"key key.playertracker.trail", "tick 1");
		assertTrue(game.show().startsWith("action bar: Searching"));
		game.run("tick 60");
		List<Vec3> particles = game.minecraft.particleEngine.particles().stream().map(p -> p.position()).toList();
		// A particle beyond z 8 shows that the trail reaches past the wall toward Alex.
		assertTrue(particles.stream().anyMatch(p -> p.z > 8), game.show());
		assertFalse(particles.stream().anyMatch(TrailTest::inWall), game.show());
	}

	@Test
	void trailKeyTellsWhyThereIsNoRoute() throws Exception {
		Launcher game = Games.start(TRACKING, FLOOR, "me Steve 0 64 0 0", "tick 1", "key key.playertracker.trail", "tick 1");
		assertTrue(game.show().startsWith("action bar: No tracked player in this world (red)"), game.show());
		for (String command : new String[] {"player Alex 200 64 0", "key key.playertracker.trail", "tick 1"})
			game.run(command);
		assertTrue(game.show().startsWith("action bar: The tracked player is out of range (red)"), game.show());
	}

	/** The floor and wall of the tests above, and the chunk at x 32 to 47, z 0 to 15 unloaded. */
	private static ClientLevel level() {
		ClientLevel level = new ClientLevel(-64, 320);
		fill(level, -20, 63, -20, 47, 63, 20, true);
		fill(level, -4, 64, 5, 4, 80, 5, true);
		level.unloadChunk(2, 0);
		return level;
	}

	private static void fill(ClientLevel level, int x1, int y1, int z1, int x2, int y2, int z2, boolean stone) {
		for (int x = x1; x <= x2; x++)
			for (int y = y1; y <= y2; y++)
				for (int z = z1; z <= z2; z++)
					level.setBlock(new BlockPos(x, y, z), (stone ? Blocks.STONE : Blocks.AIR).defaultBlockState());
	}

	private static RouteSearch.Node node(int x, int z) {
		// Half height 128 is y 64, standing on the floor at y 63.
		return new RouteSearch.Node(x, 128, z);
	}

	private static RouteSearch run(RouteSearch.Terrain terrain, RouteSearch.Node start, RouteSearch.Node goal, int maxNodes) {
		RouteSearch search = new RouteSearch(terrain, start, Set.of(goal), maxNodes, goal, 2);
		// Each call has a one-second budget, so normally only the 300 expansions stop a step; the
		// loop runs until the state changes.
		while (search.state() == RouteSearch.State.SEARCHING)
			search.step(300, 1_000_000_000L);
		return search;
	}

	private static void assertConnected(WalkingTerrain terrain, List<RouteSearch.Node> path) {
		for (int n = 1; n < path.size(); n++)
			assertTrue(terrain.connects(path.get(n - 1), path.get(n)), path.get(n - 1) + " to " + path.get(n));
	}

	@Test
	void searchFindsAWayRoundAndEndsAtWallsLimitsAndUnloadedChunks() {
		ClientLevel level = level();
		WalkingTerrain terrain = new WalkingTerrain(level, new Vec3(0, 64, 0), 24, true);
		RouteSearch found = run(terrain, node(0, 0), node(0, 10), 50_000);
		assertEquals(RouteSearch.State.FOUND, found.state());
		assertEquals(node(0, 10), found.path().getLast());
		assertConnected(terrain, found.path());
		// The state is LIMIT rather than PARTIAL, so none of the 20 expanded nodes was a frontier
		// node.
		assertEquals(RouteSearch.State.LIMIT, run(terrain, node(0, 0), node(0, 10), 20).state());

		WalkingTerrain toUnloaded = new WalkingTerrain(level, new Vec3(20, 64, 5), 16, true);
		// The goal at x 40 lies in the unloaded chunk, so the route ends as PARTIAL at a frontier
		// node past x 30.
		RouteSearch partial = run(toUnloaded, node(20, 5), node(40, 5), 5000);
		assertEquals(RouteSearch.State.PARTIAL, partial.state());
		assertTrue(toUnloaded.frontier(partial.path().getLast()) && partial.path().getLast().x() > 30, partial.path().toString());

		// Stone from -3 to 3, with air from -2 to 2 inside at y 64 to 66, closes the start in a
		// room, so the search runs out of nodes.
		fill(level, -3, 63, -3, 3, 67, 3, true);
		fill(level, -2, 64, -2, 2, 66, 2, false);
		assertEquals(RouteSearch.State.NO_PATH, run(terrain, node(0, 0), node(0, 10), 50_000).state());
	}

	@Test
	void directWalkIsBlockedByAWallAndCoarseRoutesExpandToConnectedNodes() {
		WalkingTerrain terrain = new WalkingTerrain(level(), new Vec3(0, 64, 0), 48, true);
		DirectRoute direct = new DirectRoute(terrain, node(0, 0), Set.of(node(0, 10)), node(0, 10), true);
		direct.step(300, 1_000_000_000L);
		// The straight line hits the wall, and no step before it reached a frontier node, or the
		// state would be PARTIAL.
		assertEquals(DirectRoute.State.BLOCKED, direct.state());

		// The goal set goes to the coarse terrain too, so the goal counts as a neighbour from any
		// node within one run of it, whether or not it lies on the STRIDE grid.
		RouteSearch coarse = run(new CoarseRouteTerrain(terrain, Set.of(node(0, 30))), node(0, -10), node(0, 30), 6000);
		assertEquals(RouteSearch.State.FOUND, coarse.state());
		List<RouteSearch.Node> fine = CoarseRouteTerrain.expand(coarse.path());
		// The fine route is longer because each coarse run of up to STRIDE steps becomes all of
		// its nodes.
		assertTrue(fine.size() > coarse.path().size());
		assertEquals(node(0, 30), fine.getLast());
		assertConnected(terrain, fine);
	}
}
