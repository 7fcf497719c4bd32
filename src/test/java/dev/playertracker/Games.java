/*
 * Gives each test a fresh game: it rewrites or removes the settings file, clears
 * PlayerTracker.config, starts a new launcher with TrackerBootstrap and runs the commands in
 * order.
 */
package dev.playertracker;

import java.nio.file.Files;
import java.nio.file.Path;

import standin.Launcher;

/** Starts the mod in the stand-in launcher, as the README's start does, with a fresh settings file. */
final class Games {
	static final Path CONFIG = Path.of("target/game/config/playertracker.json");

	private Games() {
	}

	/** Writes the settings file (none when null), starts the game and runs the commands. */
	static Launcher start(String settings, String... commands) throws Exception {
		Files.createDirectories(CONFIG.getParent());
		Files.deleteIfExists(CONFIG);
		if (settings != null)
			Files.writeString(CONFIG, settings);
		// config is static, so otherwise it would carry over from an earlier test and the first
		// tick would not load the new file.
		PlayerTracker.config = null;
		Launcher game = new Launcher(TrackerBootstrap.class.getName(), Path.of("target/game"), System.out);
		for (String command : commands)
			game.run(command);
		return game;
	}
}
