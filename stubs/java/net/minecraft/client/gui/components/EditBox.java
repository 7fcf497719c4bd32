package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's EditBox: a text limited in length whose responder hears each change. */
public class EditBox extends AbstractWidget {
	private String value = "";
	private int maxLength = 32;
	private Component hint = Component.empty();
	private Consumer<String> responder;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		// Always calls the responder, unlike Minecraft, which calls it only when the new limit
		// cuts the text.
		setValue(value);
	}

	public void setValue(String text) {
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		if (responder != null)
			responder.accept(value);
	}

	public String getValue() {
		return value;
	}

	public void setHint(Component hint) {
		this.hint = hint;
	}

	/** What the box shows: its text, or the hint while it is empty. */
	public String shown() {
		return value.isEmpty() ? hint.getString() : value;
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}
}
