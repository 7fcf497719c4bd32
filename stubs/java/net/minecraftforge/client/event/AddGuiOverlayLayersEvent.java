package net.minecraftforge.client.event;

import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.eventbus.EventBus;

/** Stand-in for Forge's AddGuiOverlayLayersEvent: gives mods the HUD's layers. */
public class AddGuiOverlayLayersEvent {
	public static final EventBus<AddGuiOverlayLayersEvent> BUS = new EventBus<>();
	private final ForgeLayeredDraw layeredDraw;

	public AddGuiOverlayLayersEvent(ForgeLayeredDraw layeredDraw) {
		this.layeredDraw = layeredDraw;
	}

	public ForgeLayeredDraw getLayeredDraw() {
		return layeredDraw;
	}
}
