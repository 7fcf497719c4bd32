package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's Player: an entity with a profile. */
public class Player extends Entity {
	private final GameProfile profile;

	public Player(GameProfile profile) {
		this.profile = profile;
	}

	public GameProfile getGameProfile() {
		return profile;
	}
}
