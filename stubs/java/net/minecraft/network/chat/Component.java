package net.minecraft.network.chat;

/** Stand-in for Minecraft's Component: a text shown to the player. */
public interface Component {
	String getString();

	/** A text from the lang files, its %s filled in with the arguments. */
	static MutableComponent translatable(String key, Object... args) {
		return new MutableComponent(key, args);
	}

	static MutableComponent empty() {
		return new MutableComponent(null);
	}
}
