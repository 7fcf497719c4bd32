/*
 * Finds a walkable trail from the local player to the tracked player and shows it as short-lived
 * particles, keeping all state in static fields driven by request and tick. request checks the
 * target and range, then calls beginSearch, which starts a DirectRoute; if that is blocked, a
 * coarse RouteSearch runs, and a fine RouteSearch is the fallback. Each tick advances the active
 * stage within a 2.5 ms budget. An accepted path becomes a candidate, which is revalidated node by
 * node, smoothed by RouteSmoother and profiled by TrailSurfaceProfile before it is promoted to
 * route. A shown route expires ten seconds after it first appears, and partial routes are retried
 * while it lasts.
 */
package dev.playertracker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.phys.Vec3;

public final class TrailController {
  /**
   * A route stays visible for 10 s after its first promotion; later retries of a partial route do
   * not extend this.
   */
  private static final long DISPLAY_NANOS = 10_000_000_000L;
  /**
   * The whole search budget is 12 s, counted from requestedAt, and covers the direct, coarse and
   * fine stages together.
   */
  private static final long SEARCH_NANOS = 12_000_000_000L;
  private static final double SEARCH_WEIGHT = 2D;
  /**
   * Holds the particles spawned by the last redraw; they are removed before every redraw and on
   * clear, and the list never exceeds 240 entries.
   */
  private static final List<Particle> particles = new ArrayList<>();

  private static ClientLevel level;
  private static String name = "";
  private static int radius;
  private static RouteSearch search;
  private static DirectRoute direct;
  private static RouteSearch.Node targetNode;
  private static boolean coarseSearch;
  private static long coarseStartedAt;
  private static WalkingTerrain terrain;
  private static WalkingTerrain searchTerrain;
  private static WalkingTerrain candidateTerrain;
  private static Vec3 origin;
  private static Vec3 destination;
  private static Vec3 lastSearchPosition;
  private static List<RouteSearch.Node> route = List.of();
  /**
   * A found path that is waiting for validation and smoothing; while it is non-empty, the previous
   * route is still the one displayed.
   */
  private static List<RouteSearch.Node> candidate = List.of();
  private static List<Vec3> drawRoute = List.of();
  private static RouteSmoother smoother;
  private static TrailSurfaceProfile surfaceProfile;
  private static List<Vec3> displayRoute = List.of();
  private static long requestedAt;
  private static long expiresAt;
  private static long nextRetryAt;
  /**
   * The number of candidate nodes checked so far, which lets validation resume across ticks.
   */
  private static int validated;
  private static int ticks;
  private static boolean partial;
  private static boolean candidatePartial;
  /**
   * The result of terrain.loadedAround at the route end, compared later to decide whether a
   * partial retry is worth starting.
   */
  private static int frontierMask;
  private static RouteSearch.Node start;
  private static Set<RouteSearch.Node> goals = Set.of();
  private static String lastFailure;

  static String lastFailure() {
    return lastFailure;
  }

  static boolean partialRoute() {
    // Reports partial only while the route is actually visible.
    return visible() && partial;
  }

  static long displayDeadline() {
    return expiresAt;
  }

  static RouteSearch.Node routeEnd() {
    return route.isEmpty() ? null : route.getLast();
  }

  static List<Vec3> drawPoints() {
    return drawRoute;
  }

  static List<Vec3> displayPoints() {
    return displayRoute;
  }

  private TrailController() {
  }

  public static void request(Minecraft mc) {
    // Starts from a clean state. lastFailure is reset separately because clear leaves it
    // untouched.
    clear();
    lastFailure = null;
    if (mc.player == null || mc.level == null) {
      return;
    }

    destination = PlayerTracker.trackedPosition(1F);
    if (destination == null) {
      message(mc, "no_target");
      return;
    }

    TrackerConfig config = PlayerTracker.config;
    if (!TrackerMath.inRange(mc.player.position().distanceToSqr(destination), config.radius)) {
      message(mc, "out_of_range");
      return;
    }

    // Terrain is always built around this origin and the radius from the request, even on retries
    // made after the player has moved.
    origin = mc.player.position();
    level = mc.level;
    name = config.target;
    radius = config.radius;
    beginSearch(mc, true);
  }

  private static void beginSearch(Minecraft mc, boolean announce) {
    // Retries search from the player's current position but keep the original origin; the next
    // retry is set at least one second ahead.
    lastSearchPosition = mc.player.position();
    nextRetryAt = System.nanoTime() + 1_000_000_000L;
    searchTerrain = new WalkingTerrain(level, origin, radius, true);
    Set<RouteSearch.Node> starts = searchTerrain.near(lastSearchPosition, true);
    goals = searchTerrain.near(destination, false);
    if (starts.isEmpty()) {
      fail(mc, "start");
      return;
    }
    // Missing goals fail at once only if no unloaded terrain was met; otherwise the search still
    // runs.
    if (goals.isEmpty() && !searchTerrain.encounteredUnloaded) {
      fail(mc, "goal");
      return;
    }

    // Any one start node is taken, and the set's iteration order decides which.
    start = starts.iterator().next();
    // y is doubled before rounding (for example, y = 64.3 gives 129), while x and z are floored.
    targetNode = new RouteSearch.Node(
      (int) Math.floor(destination.x),
      (int) Math.round(destination.y * 2D),
      (int) Math.floor(destination.z)
    );
    // The direct attempt aims at the goal closest to the start by the terrain's estimate, or at
    // targetNode when goals is empty.
    RouteSearch.Node directGoal = goals.stream()
      .min(Comparator.comparingDouble(node -> searchTerrain.estimateSquared(start, node)))
      .orElse(targetNode);
    direct = new DirectRoute(searchTerrain, start, goals, directGoal, true);
    search = null;
    coarseSearch = false;
    requestedAt = System.nanoTime();
    if (announce) {
      message(mc, "searching");
    }
  }

  public static boolean visible() {
    return expiresAt > System.nanoTime() && !route.isEmpty();
  }

  public static void clear() {
    search = null;
    direct = null;
    route = List.of();
    terrain = null;
    level = null;
    expiresAt = 0L;
    validated = 0;
    candidate = List.of();
    candidateTerrain = null;
    searchTerrain = null;
    drawRoute = List.of();
    displayRoute = List.of();
    smoother = null;
    surfaceProfile = null;
    partial = false;
    candidatePartial = false;
    destination = null;
    lastSearchPosition = null;
    removeParticles();
  }

  /**
   * Drops all work in progress but keeps a route that is already shown, so a failed retry of a
   * partial route leaves the old trail visible; with no route, everything is cleared.
   */
  private static void fail(Minecraft mc, String reason) {
    search = null;
    direct = null;
    searchTerrain = null;
    candidate = List.of();
    candidateTerrain = null;
    smoother = null;
    surfaceProfile = null;
    if (route.isEmpty()) {
      clear();
    }
    message(mc, reason);
  }

  private static void removeParticles() {
    particles.forEach(Particle::remove);
    particles.clear();
  }

  private static void message(Minecraft mc, String key) {
    if (mc.player == null) {
      return;
    }

    // Only these three keys are progress messages; every other key is recorded as lastFailure and
    // shown in red.
    boolean error = !key.equals("searching") && !key.equals("assisted_search") && !key.equals("partial");
    MutableComponent text = Component.translatable("playertracker.trail." + key);
    if (error) {
      lastFailure = key;
      text = text.withStyle(ChatFormatting.RED);
    }
    mc.gui.hud.setOverlayMessage(text, false);
  }

  private static void acceptSearch() {
    acceptPath(
      coarseSearch ? CoarseRouteTerrain.expand(search.path()) : search.path(),
      search.state() == RouteSearch.State.PARTIAL
    );
  }

  private static void beginFineSearch() {
    coarseSearch = false;
    search = new RouteSearch(searchTerrain, start, goals, 50_000, targetNode, SEARCH_WEIGHT);
  }

  private static void acceptPath(List<RouteSearch.Node> path, boolean isPartial) {
    candidate = path;
    candidatePartial = isPartial;
    search = null;
    direct = null;
    searchTerrain = null;
    // Validation uses freshly built terrain, so blocks changed since the search are detected.
    candidateTerrain = new WalkingTerrain(level, origin, radius, true);
    smoother = null;
    surfaceProfile = null;
    validated = 0;
  }

  public static void tick(Minecraft mc) {
    // Every stage shares this 2.5 ms deadline and resumes where it stopped on later ticks.
    long workDeadline = System.nanoTime() + 2_500_000L;
    ticks++;
    if (level == null) {
      return;
    }

    TrackerConfig config = PlayerTracker.config;
    // Any change of level, target name or radius, or disabling the tracker, ends the trail
    // immediately.
    if (
      mc.level != level
      || mc.player == null
      || config == null
      || !config.enabled
      || !name.equalsIgnoreCase(config.target)
      || radius != config.radius
    ) {
      clear();
      return;
    }
    if (expiresAt != 0L && System.nanoTime() >= expiresAt) {
      clear();
      return;
    }

    // A partial route is retried at most once a second, and only when the player has moved 4
    // blocks (a squared distance of 16) or the loaded mask around the route end has changed.
    if (partial && search == null && direct == null && candidate.isEmpty() && System.nanoTime() >= nextRetryAt) {
      int mask = terrain.loadedAround(route.getLast());
      if (mc.player.position().distanceToSqr(lastSearchPosition) >= 16D || mask != frontierMask) {
        frontierMask = mask;
        beginSearch(mc, false);
      }
    }

    if (direct != null) {
      if (System.nanoTime() - requestedAt > SEARCH_NANOS) {
        fail(mc, "limit");
      } else {
        direct.step(300, Math.max(0L, workDeadline - System.nanoTime()));
        switch (direct.state()) {
          case FOUND -> acceptPath(direct.path(), false);
          case PARTIAL -> acceptPath(direct.path(), true);
          // A blocked direct route falls back to a coarse search, given 6000 as its limit argument
          // compared with 50,000 for the fine search.
          case BLOCKED -> {
            direct = null;
            coarseSearch = true;
            coarseStartedAt = System.nanoTime();
            search = new RouteSearch(
              new CoarseRouteTerrain(searchTerrain, goals),
              start,
              goals,
              6000,
              targetNode,
              SEARCH_WEIGHT
            );
          }
          default -> {
          }
        }
      }
    }

    if (search != null) {
      // A coarse search running longer than 4 s is replaced by a fine search from scratch, while
      // the 12 s overall budget still counts from requestedAt.
      if (coarseSearch && System.nanoTime() - coarseStartedAt > 4_000_000_000L) {
        beginFineSearch();
      }
      if (System.nanoTime() - requestedAt > SEARCH_NANOS) {
        // At the overall limit, finishPartial decides whether the best result so far can be kept
        // as a partial path.
        if (search.finishPartial()) {
          acceptSearch();
        } else {
          fail(mc, "limit");
        }
      } else {
        search.step(300, Math.max(0L, workDeadline - System.nanoTime()));
        switch (search.state()) {
          // A coarse failure never ends the request but hands over to the fine search; a fine
          // failure reports "unloaded" if the terrain met unloaded areas.
          case LIMIT -> {
            if (coarseSearch) {
              beginFineSearch();
            } else {
              fail(mc, searchTerrain.encounteredUnloaded ? "unloaded" : "limit");
            }
          }
          case NO_PATH -> {
            if (coarseSearch) {
              beginFineSearch();
            } else {
              fail(mc, searchTerrain.encounteredUnloaded ? "unloaded" : "not_found");
            }
          }
          case FOUND, PARTIAL -> acceptSearch();
          default -> {
          }
        }
      }
    }

    if (!candidate.isEmpty()) {
      // Each node must still be usable and must connect to the node before it. validated advances
      // in the loop header, so checking resumes at the same index on the next tick.
      for (int n = 0; n < 300 && validated < candidate.size() && System.nanoTime() < workDeadline; n++, validated++) {
        if (
          !candidateTerrain.usableNow(candidate.get(validated))
          || validated > 0 && !candidateTerrain.connects(candidate.get(validated - 1), candidate.get(validated))
        ) {
          fail(mc, "changed");
          break;
        }
      }
      // Checked again because fail empties candidate.
      if (!candidate.isEmpty() && validated == candidate.size()) {
        // If validation used up the budget, smoothing waits for the next tick.
        if (System.nanoTime() >= workDeadline) {
          return;
        }
        if (smoother == null) {
          smoother = new RouteSmoother(
            candidateTerrain,
            candidate,
            lastSearchPosition,
            candidatePartial ? null : destination
          );
        }
        smoother.step(workDeadline);
        if (smoother.failed()) {
          fail(mc, "surface_not_found");
          return;
        }
        if (!smoother.done()) {
          return;
        }
        if (surfaceProfile == null) {
          surfaceProfile = new TrailSurfaceProfile(candidateTerrain, smoother.path());
        }
        surfaceProfile.step(workDeadline);
        if (!surfaceProfile.done()) {
          return;
        }
        // Promotion happens only after the smoother and the surface profile have both finished, so
        // the route, terrain and display lists always change together.
        drawRoute = smoother.path();
        displayRoute = surfaceProfile.path();
        smoother = null;
        surfaceProfile = null;
        route = candidate;
        terrain = candidateTerrain;
        partial = candidatePartial;
        candidate = List.of();
        candidateTerrain = null;
        // expiresAt is set only on the first promotion, so a later partial retry replaces the
        // trail without extending its 10 s.
        if (expiresAt == 0L) {
          expiresAt = System.nanoTime() + DISPLAY_NANOS;
        }
        frontierMask = terrain.loadedAround(route.getLast());
        nextRetryAt = System.nanoTime() + 1_000_000_000L;
        if (partial) {
          message(mc, "partial");
        } else {
          // A complete route clears any progress message.
          mc.gui.hud.setOverlayMessage(Component.empty(), false);
        }
      }
    }

    if (route.isEmpty()) {
      return;
    }
    if (System.nanoTime() >= expiresAt) {
      clear();
      return;
    }
    // Particles are rebuilt every fifth tick but live for 7 ticks, which is why the old ones are
    // removed first.
    if (ticks % 5 != 0) {
      return;
    }

    removeParticles();
    for (int i = 0; i < displayRoute.size() && particles.size() < 240; i++) {
      Vec3 p = displayRoute.get(i);
      int visibleRadius = Math.min(48, config.radius);
      Vec3 previous = i == 0 ? p : displayRoute.get(i - 1);
      Vec3 delta = p.subtract(previous);
      // Projects the player onto the segment from previous to p and clamps t to that segment. For
      // example, a segment from (0,0,0) to (10,0,0) with the player at (5,0,3) gives t = 0.5 and a
      // nearest point at a squared distance of 9. For i = 0 the delta is zero, and the 1e-9 floor
      // avoids dividing by it.
      double t = Math.clamp(
        mc.player.position().subtract(previous).dot(delta) / Math.max(1e-9D, delta.lengthSqr()),
        0D,
        1D
      );
      if (previous.lerp(p, t).distanceToSqr(mc.player.position()) > visibleRadius * visibleRadius) {
        continue;
      }
      // Every drawn segment must still be clear; otherwise the whole trail is dropped as
      // "changed".
      if (!terrain.clearDisplaySegment(previous, p)) {
        clear();
        message(mc, "changed");
        return;
      }
      if (i == 0) {
        emit(mc, p);
      } else {
        segment(mc, previous, p);
      }
    }
  }

  private static void segment(Minecraft mc, Vec3 a, Vec3 b) {
    // Spaces particles at most 0.45 apart: a segment of length 2 gives ceil(4.44) = 5 particles,
    // at t = 0, 0.2, …, 0.8, leaving b to the start of the following segment.
    int count = Math.max(1, (int) Math.ceil(a.distanceTo(b) / 0.45D));
    for (int i = 0; i < count && particles.size() < 240; i++) {
      emit(mc, a.lerp(b, i / (double) count));
    }
  }

  private static void emit(Minecraft mc, Vec3 p) {
    if (!TrackerMath.inRange(p.distanceToSqr(mc.player.position()), Math.min(48, PlayerTracker.config.radius))) {
      return;
    }
    // Skips points within 1.5 blocks of the camera (2.25 is 1.5 squared).
    if (p.distanceToSqr(mc.gameRenderer.mainCamera().position()) < 2.25D) {
      return;
    }
    Particle particle = mc.particleEngine.createParticle(ParticleTypes.END_ROD, p.x, p.y, p.z, 0D, 0D, 0D);
    if (particle != null) {
      particle.scale(0.7F);
      if (particle instanceof SingleQuadParticle quad) {
        quad.setColor(0.25F, 1F, 0.55F);
      }
      particle.setLifetime(7);
      particle.setParticleSpeed(0D, 0D, 0D);
      particles.add(particle);
    }
  }
}
