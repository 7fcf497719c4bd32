package net.minecraft.client.particle;

import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's Particle: it moves by its speed each tick until removed or its lifetime ends. */
public class Particle {
	private double x;
	private double y;
	private double z;
	private double xd;
	private double yd;
	private double zd;
	private float size = 0.1F;
	private int age;
	private int lifetime = 20;
	private boolean removed;

	public Particle(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Particle scale(float factor) {
		size *= factor;
		return this;
	}

	public void setLifetime(int lifetime) {
		this.lifetime = lifetime;
	}

	public void setParticleSpeed(double xd, double yd, double zd) {
		this.xd = xd;
		this.yd = yd;
		this.zd = zd;
	}

	public void remove() {
		removed = true;
	}

	public boolean isAlive() {
		return !removed;
	}

	public Vec3 position() {
		return new Vec3(x, y, z);
	}

	/**
	 * Moves at a fixed speed, unlike Minecraft, where gravity, friction and collisions change the
	 * motion.
	 */
	public void tick() {
		x += xd;
		y += yd;
		z += zd;
		if (++age >= lifetime)
			remove();
	}
}
