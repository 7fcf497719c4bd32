package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's AbstractSliderButton: a value from 0 to 1 set by the mouse. */
public abstract class AbstractSliderButton extends AbstractWidget {
	protected double value;

	protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
		super(x, y, width, height, message);
		this.value = value;
	}

	protected abstract void updateMessage();

	protected abstract void applyValue();

	protected void setValue(double requested) {
		double previous = value;
		value = Math.clamp(requested, 0D, 1D);
		if (value != previous)
			applyValue();
		updateMessage();
	}

	/** The handle sits 4 pixels in from each end. */
	@Override
	public void onClick(double mouseX, double mouseY) {
		setValue((mouseX - (x + 4)) / (width - 8));
	}
}
