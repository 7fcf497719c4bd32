package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's Camera: first person, at the local player's eyes with the player's yaw. */
public class Camera {
	private final Minecraft minecraft;

	public Camera(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public Vec3 position() {
		// This stub always uses the player's eyes, unlike Minecraft's camera, which also moves for
		// third person.
		return minecraft.player.getEyePosition();
	}

	public float yRot() {
		return minecraft.player.getYRot();
	}
}
