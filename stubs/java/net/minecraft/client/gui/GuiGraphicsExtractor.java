package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's GuiGraphicsExtractor: records the filled pixels and the texts drawn. */
public class GuiGraphicsExtractor {
	public record Pixel(int x, int y) {
	}

	public final Set<Pixel> filled = new LinkedHashSet<>();
	public final List<String> texts = new ArrayList<>();
	private final int width;

	public GuiGraphicsExtractor(int width) {
		this.width = width;
	}

	public int guiWidth() {
		return width;
	}

	/** Fills the pixels from (x1, y1) up to but not including (x2, y2). */
	public void fill(int x1, int y1, int x2, int y2, int color) {
		// This stub records the pixels and ignores color, where Minecraft's graphics draw in that
		// colour.
		for (int x = Math.min(x1, x2); x < Math.max(x1, x2); x++)
			for (int y = Math.min(y1, y2); y < Math.max(y1, y2); y++)
				filled.add(new Pixel(x, y));
	}

	public void text(Font font, Component text, int x, int y, int color) {
		texts.add(text.getString());
	}

	public void centeredText(Font font, Component text, int x, int y, int color) {
		texts.add(text.getString());
	}
}
