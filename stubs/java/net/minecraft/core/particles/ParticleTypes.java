package net.minecraft.core.particles;

/** Stand-in for Minecraft's ParticleTypes: the one type the mod creates. */
public final class ParticleTypes {
	public record Type(String name) {
	}

	public static final Type END_ROD = new Type("end_rod");

	private ParticleTypes() {
	}
}
