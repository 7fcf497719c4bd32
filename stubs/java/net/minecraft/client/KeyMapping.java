package net.minecraft.client;

/** Stand-in for Minecraft's KeyMapping: a named key that counts its clicks until they are consumed. */
public class KeyMapping {
	private final String name;
	private final int key;
	private final String category;
	private int clicks;

	public KeyMapping(String name, int key, String category) {
		this.name = name;
		this.key = key;
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * This stub counts a click directly; in Minecraft, clicks arrive through the bound key, which
	 * this stub never reads.
	 */
	public void click() {
		clicks++;
	}

	public boolean consumeClick() {
		if (clicks == 0)
			return false;
		clicks--;
		return true;
	}
}
