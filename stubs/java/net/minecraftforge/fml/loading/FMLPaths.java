package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** Stand-in for Forge's FMLPaths: folders inside the game folder. */
public enum FMLPaths {
	CONFIGDIR("config");

	private static Path gameDir = Path.of(".");
	private final String folder;

	FMLPaths(String folder) {
		this.folder = folder;
	}

	public static void setGameDir(Path dir) {
		gameDir = dir;
	}

	public Path get() {
		return gameDir.resolve(folder);
	}
}
