package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;

/** Stand-in for Minecraft's ParticleEngine: keeps the particles it creates while they live. */
public class ParticleEngine {
	private final List<Particle> particles = new ArrayList<>();

	public Particle createParticle(ParticleTypes.Type type, double x, double y, double z, double xd, double yd, double zd) {
		// Ignores the type, unlike Minecraft, which builds it through the type's provider.
		Particle particle = new SingleQuadParticle(x, y, z);
		particle.setParticleSpeed(xd, yd, zd);
		particles.add(particle);
		return particle;
	}

	public void tick() {
		particles.forEach(Particle::tick);
		particles.removeIf(particle -> !particle.isAlive());
	}

	/** The live particles. */
	public List<Particle> particles() {
		return particles.stream().filter(Particle::isAlive).toList();
	}
}
