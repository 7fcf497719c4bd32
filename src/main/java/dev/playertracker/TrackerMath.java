package dev.playertracker;

/** Small pure calculations kept away from Minecraft state for direct tests. */
public final class TrackerMath {
	public static final int MIN_RADIUS = 32;
	public static final int MAX_RADIUS = 512;

	private TrackerMath() {
	}

	/** Bearing of (dx, dz) relative to the given yaw, wrapped to [-180, 180). */
	public static double relativeAngle(double dx, double dz, double yaw) {
		// Yaw 0 faces +z, so atan2(-dx, dz) gives the bearing in the same convention.
		return wrap(Math.toDegrees(Math.atan2(-dx, dz)) - yaw);
	}

	public static double wrap(double degrees) {
		// The second modulo handles negative inputs. Example: 190 becomes -170, and -190 becomes
		// 170.
		return (((degrees + 180) % 360) + 360) % 360 - 180;
	}

	/** Clamps to the allowed range and rounds to a multiple of sixteen. */
	public static int clampRadius(int value) {
		int clamped = Math.clamp(value, MIN_RADIUS, MAX_RADIUS);
		// Example: 100 becomes 96, because 6.25 rounds to 6. 40 becomes 48, because 2.5 rounds up.
		return (int) Math.round(clamped / 16.0) * 16;
	}

	/** Width in chunks of the square that covers the clamped radius. */
	public static int chunkWidth(int blocks) {
		// Example: 128 blocks gives 2 * 8 + 1 = 17 chunks.
		return 2 * (int) Math.ceil(clampRadius(blocks) / 16.0) + 1;
	}

	public static boolean inRange(double squaredDistance, int radius) {
		double limit = clampRadius(radius);
		return squaredDistance <= limit * limit;
	}

	/**
	 * Strips outer whitespace from the entered name. Internal spaces still fail
	 * the character-set check below.
	 */
	public static String normalizeName(String value) {
		return value == null ? "" : value.strip();
	}

	public static boolean validName(String value) {
		return value != null && value.matches("[A-Za-z0-9_]{1,16}");
	}
}
