package net.minecraft.core;

/** Stand-in for Minecraft's Direction: only its axes are used. */
public final class Direction {
	private Direction() {
	}

	public enum Axis {
		X, Y, Z
	}
}
