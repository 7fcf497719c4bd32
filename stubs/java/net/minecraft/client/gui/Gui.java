package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Stand-in for Minecraft's GUI: the HUD and the open screen, on a 320 by 240 GUI. */
public class Gui {
	/**
	 * The size is fixed in this stub; Minecraft's GUI size follows the window and the GUI scale.
	 */
	public static final int WIDTH = 320;
	public static final int HEIGHT = 240;
	public final Hud hud = new Hud();
	private final Minecraft minecraft;
	private Screen screen;

	public Gui(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public Screen screen() {
		return screen;
	}

	public void setScreen(Screen screen) {
		this.screen = screen;
		if (screen != null)
			screen.init(minecraft, WIDTH, HEIGHT);
	}
}
