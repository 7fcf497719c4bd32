/*
 * Draws a compass arrow at the top center of the screen, 32 pixels down, pointing toward the
 * tracked position relative to the camera's horizontal facing.
 */
package dev.playertracker;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.phys.Vec3;

/** Adapter-only HUD renderer. */
public final class TrackerHud {
	private TrackerHud() {
	}

	@SuppressWarnings("removal")
	public static void extract(GuiGraphicsExtractor g, DeltaTracker delta) {
		Minecraft mc = Minecraft.getInstance();
		TrackerConfig config = PlayerTracker.config;
		// Nothing is drawn while the config is unloaded, tracking is off, the mode lacks the
		// compass, or a screen is open.
		if (config == null || !config.enabled || !config.mode.compass()
			|| mc.player == null || mc.level == null || mc.gui.screen() != null)
			return;
		// The partial tick lets the tracked position be interpolated between game ticks.
		Vec3 to = PlayerTracker.trackedPosition(delta.getGameTimeDeltaPartialTick(false));
		if (to == null)
			return;
		Camera camera = mc.gameRenderer.mainCamera();
		Vec3 from = camera.position();
		// Direction to the tracked position relative to the camera's yaw.
		double angle = TrackerMath.relativeAngle(to.x - from.x, to.z - from.z, camera.yRot());
		PixelArrow.draw(g, g.guiWidth() / 2, 32, angle);
	}
}
