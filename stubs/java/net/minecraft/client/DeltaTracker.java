package net.minecraft.client;

/** Stand-in for Minecraft's DeltaTracker: how far the frame lies between two ticks. */
public interface DeltaTracker {
	/**
	 * Minecraft's DeltaTracker declares more methods than this one.
	 */
	float getGameTimeDeltaPartialTick(boolean runsNormally);
}
