package net.minecraft.client.gui.components;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's AbstractWidget: bounds, a label and focus; it takes clicks and keys. */
public abstract class AbstractWidget {
	/**
	 * The bounds are final here, unlike the game's widgets, which setX and setY can move.
	 */
	protected final int x;
	protected final int y;
	protected final int width;
	protected final int height;
	private Component message;
	private boolean focused;

	protected AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public int getX() {
		return x;
	}

	public int getWidth() {
		return width;
	}

	public Component getMessage() {
		return message;
	}

	public void setMessage(Component message) {
		this.message = message;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public void onClick(double mouseX, double mouseY) {
	}

	public boolean keyPressed(KeyEvent event) {
		return false;
	}
}
