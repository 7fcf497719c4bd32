/*
 * Runs the mod's work each tick. It loads the settings on the first tick, turns queued key clicks
 * into the settings screen or a trail request, then puts the glowing outline on the tracked player
 * and lets TrailController tick. The tracked player is looked up by name in the current level on
 * every call, and outlined remembers whom this class made glow so that the glow can be taken off
 * later.
 */
package dev.playertracker;

import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

/** Client state shared by the bootstrap, HUD, screen and trail: settings in force, key mappings and the outline. */
public final class PlayerTracker {
	private static final String CATEGORY = "key.categories.playertracker";
	private static final KeyMapping SETTINGS_KEY = new KeyMapping("key.playertracker.settings", GLFW.GLFW_KEY_O, CATEGORY);
	private static final KeyMapping TRAIL_KEY = new KeyMapping("key.playertracker.trail", GLFW.GLFW_KEY_J, CATEGORY);

	/** The settings in force; null until the mod first ticks. */
	public static TrackerConfig config;
	private static Player outlined;

	private PlayerTracker() {
	}

	public static void registerKeys(Consumer<KeyMapping> register) {
		register.accept(SETTINGS_KEY);
		register.accept(TRAIL_KEY);
	}

	public static void tick(Minecraft mc) {
		if (config == null)
			config = TrackerConfig.load();
		// Every queued click is handled, so two presses before a tick open the screen twice.
		while (SETTINGS_KEY.consumeClick())
			mc.gui.setScreen(new TrackerScreen());
		while (TRAIL_KEY.consumeClick())
			TrailController.request(mc);
		refresh(mc);
		TrailController.tick(mc);
	}

	/** The tracked player's position for the partial tick, or null when nobody is tracked or in the level. */
	public static Vec3 trackedPosition(float partialTick) {
		Player player = trackedPlayer(Minecraft.getInstance());
		return player == null ? null : player.getPosition(partialTick);
	}

	/** Puts the settings in force: the outline follows the target, or goes when it is not wanted. */
	public static void refresh(Minecraft mc) {
		Player next = config != null && config.mode.outline() ? trackedPlayer(mc) : null;
		// The players are compared by identity, so the old player loses the glow when the target
		// changes, the outline mode is left or tracking stops.
		if (outlined != null && outlined != next)
			outlined.setGlowingTag(false);
		if (next != null)
			next.setGlowingTag(true);
		outlined = next;
	}

	private static Player trackedPlayer(Minecraft mc) {
		if (config == null || !config.enabled || mc.level == null)
			return null;
		// The local player is skipped and names match ignoring case; the first match wins.
		for (var player : mc.level.players())
			if (player != mc.player && player.getGameProfile().name().equalsIgnoreCase(config.target))
				return player;
		return null;
	}
}
