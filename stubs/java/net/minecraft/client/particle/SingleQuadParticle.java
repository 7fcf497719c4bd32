package net.minecraft.client.particle;

/** Stand-in for Minecraft's SingleQuadParticle: a particle drawn as one tinted quad. */
public class SingleQuadParticle extends Particle {
	private float red = 1F;
	private float green = 1F;
	private float blue = 1F;

	public SingleQuadParticle(double x, double y, double z) {
		super(x, y, z);
	}

	public void setColor(float red, float green, float blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
