package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.IllegalFormatException;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Stand-in for Minecraft's MutableComponent: a translation key, its arguments and a colour. */
public class MutableComponent implements Component {
	private final String key;
	private final Object[] args;
	private ChatFormatting style;

	MutableComponent(String key, Object... args) {
		this.key = key;
		this.args = args;
	}

	public MutableComponent withStyle(ChatFormatting style) {
		// Replaces the previous formatting, unlike Minecraft, which adds each one to the style.
		this.style = style;
		return this;
	}

	public ChatFormatting getStyle() {
		return style;
	}

	@Override
	public String getString() {
		if (key == null)
			return "";
		String pattern = Language.get(key);
		Object[] texts = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray();
		try {
			return String.format(pattern, texts);
		} catch (IllegalFormatException e) {
			return pattern;
		}
	}
}
