/*
 * Checks the compass arrow through the test launcher. The HUD layers are drawn into a recording
 * graphics object, and the direction of the pixel farthest from (160, 32) is taken as the arrow's
 * tip.
 */
package dev.playertracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import standin.Launcher;

class CompassTest {
	private static final String TRACKING = "{\"target\": \"Alex\", \"enabled\": true, \"mode\": \"COMPASS\"}";

	/** The direction from the arrow's centre to its farthest pixel, its tip: -1, 0 or 1 on each axis. */
	private static String tip(Launcher game) {
		GuiGraphicsExtractor g = new GuiGraphicsExtractor(320);
		game.layers.extract(g, running -> 1F);
		// signum gives -1, 0 or 1, so "0,-1" means straight up on screen, where y grows downward.
		return g.filled.stream().max(Comparator.comparingInt(p -> (p.x() - 160) * (p.x() - 160) + (p.y() - 32) * (p.y() - 32)))
			.map(p -> Integer.signum(p.x() - 160) + "," + Integer.signum(p.y() - 32)).orElse("none");
	}

	@Test
	void arrowPointsAtTheTargetFromTheView() throws Exception {
		Launcher game = Games.start(TRACKING, "me Steve 0 64 0 90", "player Alex -10 64 0", "tick 1");
		// Steve at yaw 90 looks toward Alex at x -10, so the tip is up; yaw 0 puts Alex on the
		// right, and Alex at z -10 puts him behind.
		assertEquals("0,-1", tip(game));
		game.run("me Steve 0 64 0 0");
		assertEquals("1,0", tip(game));
		game.run("player Alex 0 64 -10");
		game.run("tick 1");
		assertEquals("0,1", tip(game));
	}

	@Test
	void nothingIsDrawnWithAScreenOpenOrTrackingOff() throws Exception {
		Launcher game = Games.start(TRACKING, "me Steve 0 64 0 0", "player Alex 0 64 10", "tick 1",
			"key key.playertracker.settings", "tick 1");
		// The settings key opened the screen, which hides the arrow; click 5 closes it again.
		assertEquals("none", tip(game));
		game.run("click 5");
		assertTrue(!tip(game).equals("none"));
		game = Games.start(TRACKING.replace("true", "false"), "me Steve 0 64 0 0", "player Alex 0 64 10", "tick 1");
		assertEquals("none", tip(game));
	}
}
