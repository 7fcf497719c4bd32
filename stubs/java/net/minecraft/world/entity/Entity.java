package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's Entity: a position, the previous tick's position, a yaw and a glowing tag. */
public class Entity {
	/**
	 * One eye height for every entity and pose, unlike Minecraft, where it depends on both.
	 */
	private static final double EYE_HEIGHT = 1.62;
	private Vec3 position = new Vec3(0, 0, 0);
	private Vec3 old = position;
	private float yRot;
	private boolean glowing;

	public Vec3 position() {
		return position;
	}

	/** The position interpolated from the previous tick's for the partial tick. */
	public Vec3 getPosition(float partialTick) {
		return old.lerp(position, partialTick);
	}

	public Vec3 getEyePosition() {
		return new Vec3(position.x, position.y + EYE_HEIGHT, position.z);
	}

	public void setPos(double x, double y, double z) {
		position = new Vec3(x, y, z);
	}

	/** Called at the start of each tick: the current position becomes the previous one. */
	public void setOldPos() {
		old = position;
	}

	public float getYRot() {
		return yRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public void setGlowingTag(boolean glowing) {
		this.glowing = glowing;
	}

	public boolean hasGlowingTag() {
		return glowing;
	}
}
