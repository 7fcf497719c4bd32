/*
 * Draws the compass arrow by testing each pixel of a 17 by 17 square around the centre against a
 * shaft and a triangular head in the arrow's turned frame.
 */
package dev.playertracker;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The compass arrow, drawn from filled pixels. */
final class PixelArrow {
	private static final int COLOR = 0xFF65E2D3;

	private PixelArrow() {
	}

	/**
	 * Draws a small arrow centred at (x, y), pointing straight up at angle 0 and turned clockwise by
	 * the angle in degrees.
	 */
	static void draw(GuiGraphicsExtractor g, int x, int y, double angle) {
		double sin = Math.sin(Math.toRadians(angle));
		double cos = Math.cos(Math.toRadians(angle));
		for (int dx = -8; dx <= 8; dx++)
			for (int dy = -8; dy <= 8; dy++) {
				// Each pixel is turned back into the arrow's frame: along points to the tip, across to
				// its right.
				double along = dx * sin - dy * cos;
				double across = dx * cos + dy * sin;
				// At angle 0, along is -dy because screen y grows downward, so the tip at along 7
				// lies 7 pixels above the centre; at 90, along is dx and the arrow points right.
				boolean shaft = along >= -5 && along <= 1 && Math.abs(across) <= 1;
				boolean head = along >= 1 && Math.abs(across) <= (7 - along) * 0.8 + 0.5;
				if (shaft || head)
					g.fill(x + dx, y + dy, x + dx + 1, y + dy + 1, COLOR);
			}
	}
}
