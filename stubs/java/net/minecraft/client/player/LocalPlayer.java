package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's LocalPlayer: the player this client plays. */
public class LocalPlayer extends Player {
	public LocalPlayer(GameProfile profile) {
		super(profile);
	}
}
