/*
 * Turns a smoothed route into a display polyline that follows the floor. The work runs in three
 * resumable phases, each bounded by the deadline given to step: sampling, bridging and building.
 * Sampling places points at most 0.25 apart horizontally and records terrain.displayFloor for each
 * one. Bridging levels out short dips, and building lifts each sample one unit above its floor,
 * adding right-angle steps wherever the height changes. Callers repeat step until done, then read
 * path.
 */
package dev.playertracker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

final class TrailSurfaceProfile {
  private final WalkingTerrain terrain;
  private final List<Vec3> route;
  private final List<Vec3> samples = new ArrayList<>();
  private final List<Double> floors = new ArrayList<>();
  private final List<Vec3> result = new ArrayList<>();
  private int segment = 1;
  private int sample;
  private int bridge = 1;
  private int build;
  private boolean sampled;
  private boolean bridged;

  TrailSurfaceProfile(WalkingTerrain terrain, List<Vec3> route) {
    this.terrain = terrain;
    this.route = route;
  }

  void step(long deadline) {
    while (!sampled && System.nanoTime() < deadline) {
      if (samples.isEmpty()) {
        addSample(route.getFirst());
      }
      if (segment >= route.size()) {
        sampled = true;
        break;
      }
      Vec3 a = route.get(segment - 1);
      Vec3 b = route.get(segment);
      int count = Math.max(1, (int) Math.ceil(Math.hypot(b.x - a.x, b.z - a.z) / 0.25D));
      // Each segment adds count samples ending exactly at b; a segment 1 unit long horizontally
      // gives samples at 0.25, 0.5, 0.75 and 1. A single-point route yields only its first sample.
      addSample(a.lerp(b, (double) ++sample / count));
      if (sample == count) {
        sample = 0;
        segment++;
      }
    }

    // Level out short dips or missing floors that return to the previous height.
    while (sampled && !bridged && System.nanoTime() < deadline) {
      if (bridge >= samples.size()) {
        bridged = true;
        break;
      }
      double bank = floors.get(bridge - 1);
      // A drop of 2 or more below the previous floor, or a missing floor, opens a gap. If a sample
      // within 12 horizontal units returns to the bank height, the gap is filled at the bank
      // height, so floors 64, 61, 61, 64 all become 64. A gap that does not recover is left as it
      // is.
      if (bank - floors.get(bridge) >= 2D || !Double.isFinite(floors.get(bridge))) {
        int end = bridge;
        double distance = 0D;
        while (
          end < samples.size()
            && distance <= 12D
            && !(floors.get(end) >= bank - 0.01D)
        ) {
          if (end > bridge) {
            distance += horizontal(samples.get(end - 1), samples.get(end));
          }
          end++;
        }
        if (end < samples.size() && distance <= 12D && floors.get(end) >= bank - 0.01D) {
          for (int j = bridge; j < end; j++) {
            floors.set(j, bank);
          }
          bridge = end;
        }
      }
      bridge++;
    }

    while (bridged && build < samples.size() && System.nanoTime() < deadline) {
      Vec3 p = samples.get(build);
      double floor = floors.get(build++);
      // A missing floor keeps the previous output height, or uses the sample's own y plus one when
      // nothing has been output yet.
      double y = Double.isFinite(floor) ? floor + 1D : result.isEmpty() ? p.y + 1D : result.getLast().y;
      Vec3 next = new Vec3(p.x, y, p.z);
      if (!result.isEmpty()) {
        Vec3 previous = result.getLast();
        // Going down moves across at the old height and then drops; going up rises in place and
        // then moves across, so height changes become steps rather than slopes.
        if (y < previous.y - 0.001D) {
          append(new Vec3(p.x, previous.y, p.z));
        } else if (y > previous.y + 0.001D) {
          append(new Vec3(previous.x, y, previous.z));
        }
      }
      append(next);
    }
  }

  private static double horizontal(Vec3 a, Vec3 b) {
    return Math.hypot(a.x - b.x, a.z - b.z);
  }

  private void addSample(Vec3 p) {
    samples.add(p);
    floors.add(terrain.displayFloor(p));
  }

  private void append(Vec3 p) {
    // Skips a point equal to the last one, and removes the middle of three points that lie on one
    // line in the same direction, keeping the polyline minimal.
    if (!result.isEmpty() && result.getLast().distanceToSqr(p) < 1e-10D) {
      return;
    }
    if (result.size() >= 2) {
      Vec3 a = result.get(result.size() - 2);
      Vec3 b = result.getLast();
      Vec3 ab = b.subtract(a);
      Vec3 bp = p.subtract(b);
      if (ab.cross(bp).lengthSqr() < 1e-12D && ab.dot(bp) >= 0D) {
        result.removeLast();
      }
    }
    result.add(p);
  }

  boolean done() {
    return bridged && build == samples.size();
  }

  List<Vec3> path() {
    // Returns a copy, so later calls to step cannot change a list that was already handed out.
    return List.copyOf(result);
  }
}
