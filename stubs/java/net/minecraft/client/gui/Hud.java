package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Stand-in for the in-game HUD: the action-bar message. */
public class Hud {
	private Component overlayMessage = Component.empty();

	/**
	 * animate is ignored in this stub; Minecraft uses it to cycle the message's colour.
	 */
	public void setOverlayMessage(Component message, boolean animate) {
		overlayMessage = message;
	}

	public Component overlayMessage() {
		return overlayMessage;
	}
}
