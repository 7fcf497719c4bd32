/*
 * Checks what the bootstrap does on start: it registers both key mappings with their translated
 * names and category, places the compass layer before the chat overlay, and leaves the settings to
 * be loaded by the first tick.
 */
package dev.playertracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import standin.Launcher;

class TrackerBootstrapTest {
	@Test
	void startRegistersKeysAddsTheCompassBelowChatAndTicksTheMod() throws Exception {
		Launcher game = Games.start(null);
		assertEquals(List.of("Tracker settings", "Show trail"), game.keys.stream().map(k -> Language.get(k.getName())).toList());
		assertEquals("Player Tracker", Language.get(game.keys.getFirst().getCategory()));
		assertEquals(List.of(Identifier.fromNamespaceAndPath("playertracker", "compass"), ForgeLayeredDraw.CHAT_OVERLAY),
			game.layers.order());
		// Games.start cleared it, and no tick has run yet.
		assertNull(PlayerTracker.config);
		game.run("tick 1");
		assertNotNull(PlayerTracker.config);
	}
}
