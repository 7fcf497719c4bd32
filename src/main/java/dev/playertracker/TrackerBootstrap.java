/*
 * Registers the client hooks: key mappings are handed to PlayerTracker.registerKeys, every
 * post-phase client tick calls PlayerTracker.tick, and a HUD layer named compass is drawn through
 * TrackerHud::extract.
 */
package dev.playertracker;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

/** Thin Forge version adapter. */
@SuppressWarnings("removal")
@Mod("playertracker")
public final class TrackerBootstrap {
	public TrackerBootstrap() {
		RegisterKeyMappingsEvent.BUS.addListener(e -> PlayerTracker.registerKeys(e::register));
		TickEvent.ClientTickEvent.Post.BUS.addListener(e -> PlayerTracker.tick(Minecraft.getInstance()));
		// The compass layer is inserted below the chat overlay within the post-sleep layer stack.
		AddGuiOverlayLayersEvent.BUS.addListener(e ->
			e.getLayeredDraw().addBelow(
				ForgeLayeredDraw.POST_SLEEP_STACK,
				Identifier.fromNamespaceAndPath("playertracker", "compass"),
				ForgeLayeredDraw.CHAT_OVERLAY,
				TrackerHud::extract));
	}
}
