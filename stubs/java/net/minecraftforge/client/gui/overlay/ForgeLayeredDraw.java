package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Forge's layered HUD: named layers in stacks, drawn in order, so a later layer lies
 * above an earlier one. The game's own layers draw nothing here.
 */
public class ForgeLayeredDraw {
	public static final Identifier POST_SLEEP_STACK = Identifier.fromNamespaceAndPath("forge", "post_sleep");
	public static final Identifier CHAT_OVERLAY = Identifier.fromNamespaceAndPath("minecraft", "chat");

	public interface Layer {
		void extract(GuiGraphicsExtractor graphics, DeltaTracker delta);
	}

	private record Entry(Identifier stack, Identifier id, Layer layer) {
	}

	private final List<Entry> layers = new ArrayList<>(List.of(new Entry(POST_SLEEP_STACK, CHAT_OVERLAY, (g, d) -> {
	})));

	/** Adds the layer to the stack just below (drawn before) the layer named below. */
	public void addBelow(Identifier stack, Identifier id, Identifier below, Layer layer) {
		int index = -1;
		for (int i = 0; i < layers.size(); i++)
			if (layers.get(i).stack.equals(stack) && layers.get(i).id.equals(below))
				index = i;
		if (index < 0)
			throw new IllegalArgumentException("No layer " + below + " in " + stack);
		layers.add(index, new Entry(stack, id, layer));
	}

	/** The layer ids in draw order. */
	public List<Identifier> order() {
		return layers.stream().map(Entry::id).toList();
	}

	public void extract(GuiGraphicsExtractor graphics, DeltaTracker delta) {
		layers.forEach(entry -> entry.layer.extract(graphics, delta));
	}
}
