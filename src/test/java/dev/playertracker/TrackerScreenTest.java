/*
 * Drives the settings screen through launcher commands and checks the file it saves, its messages
 * and the game it leaves behind. Going by the checks, click 1 steps the mode, click 4 saves and
 * closes, click 5 closes without saving, and widget 3 is the radius slider.
 */
package dev.playertracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class TrackerScreenTest {
	/**
	 * Opening the screen needs the key click and a tick after it, since the key is read in
	 * PlayerTracker.tick.
	 */
	private static final String[] OPEN = {"fill -20 63 -20 20 63 20 stone", "me Steve 0 64 0 0", "player Alex 0 64 10",
		"tick 1", "key key.playertracker.settings", "tick 1"};

	@Test
	void savingPutsTheTargetInForce() throws Exception {
		Launcher game = Games.start(null, OPEN);
		assertInstanceOf(TrackerScreen.class, game.minecraft.gui.screen());
		// From the default COMPASS, one click 1 gives BOTH. click 2 has to turn tracking on, since
		// the defaults leave it off and the glow checked below needs it.
		for (String command : new String[] {"type Alex", "click 1", "click 2", "click 4"})
			game.run(command);
		assertNull(game.minecraft.gui.screen());
		String saved = Files.readString(Games.CONFIG);
		assertTrue(saved.contains("\"target\": \"Alex\"") && saved.contains("\"mode\": \"BOTH\""), saved);
		// Saving goes through this .tmp sibling, as the next test shows by blocking it, and leaves
		// none behind.
		assertFalse(Files.exists(Games.CONFIG.resolveSibling("playertracker.json.tmp")));
		String seen = game.show();
		assertTrue(seen.contains("glowing: Alex") && seen.contains("hud pixels"), seen);
		// Both, then Outline, then Compass: the glow goes with the outline.
		for (String command : new String[] {"key key.playertracker.settings", "tick 1", "click 1", "click 1", "click 4"})
			game.run(command);
		seen = game.show();
		assertTrue(!seen.contains("glowing") && seen.contains("hud pixels"), seen);
	}

	@Test
	void saveRefusesBadEntriesAndCancelKeepsTheFile() throws Exception {
		Launcher game = Games.start(null, OPEN);
		Path blocked = Games.CONFIG.resolveSibling("playertracker.json.tmp");
		// Each case runs all but its last entry, then click 4, and expects its last entry on the
		// screen. "steve" fails although the local player is Steve, so the name check ignores
		// case; the last case fails because a directory sits at the temporary file's path.
		String[][] cases = {
			{"type bad name!", "Enter a name of 1 to 16"},
			{"type ", "click 2", "Enter a name of 1 to 16"},
			{"type steve", "You cannot track yourself"},
			{"type Alex", "The settings could not be saved"}};
		Files.createDirectories(blocked);
		try {
			for (String[] commands : cases) {
				for (int n = 0; n < commands.length - 1; n++)
					game.run(commands[n]);
				game.run("click 4");
				String seen = game.show();
				assertTrue(seen.contains("screen text: " + commands[commands.length - 1]), seen);
			}
		} finally {
			// The directory is removed in finally so that later saves are not blocked.
			Files.delete(blocked);
		}
		game.run("click 5");
		assertNull(game.minecraft.gui.screen());
		// Every save failed, so cancelling leaves no file at all.
		assertFalse(Files.exists(Games.CONFIG));
	}

	@Test
	void sliderStepsBySixteenFrom32To512() throws Exception {
		Launcher game = Games.start(null, OPEN);
		// The slider moves in steps of 16: from 512, left gives 496; left at 32 stays at 32, and
		// right gives 48.
		String[][] steps = {{"slide 3 1", "512"}, {"press 3 left", "496"}, {"slide 3 0", "32"}, {"press 3 left", "32"},
			{"press 3 right", "48"}};
		for (String[] step : steps) {
			game.run(step[0]);
			assertTrue(game.show().contains("widget 3: Radius: " + step[1] + " blocks"), step[0]);
		}
	}

	@Test
	void settingsFileIsRecoveredOnStart() throws Exception {
		// Empty or broken files give the defaults with an empty target. A bad name is dropped and
		// 1000 becomes 512; " Alex " is trimmed and 100 becomes 96, the multiple of 16 below it.
		String[][] cases = {
			{"", "/false/128/COMPASS"},
			{"{not json", "/false/128/COMPASS"},
			{"{\"target\": \"bad name!\", \"enabled\": true, \"radius\": 1000}", "/false/512/COMPASS"},
			{"{\"target\": \" Alex \", \"enabled\": true, \"radius\": 100, \"mode\": \"OUTLINE\"}", "Alex/true/96/OUTLINE"}};
		for (String[] c : cases) {
			Games.start(c[0], "tick 1");
			TrackerConfig loaded = PlayerTracker.config;
			assertEquals(c[1], loaded.target + "/" + loaded.enabled + "/" + loaded.radius + "/" + loaded.mode, c[0]);
		}
	}
}
