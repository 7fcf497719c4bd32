package net.minecraft.world.level.block;

/** Stand-in for Minecraft's Blocks: the blocks the mod and the stand-in launcher name. */
public final class Blocks {
	public static final Block AIR = new Block(false, false);
	public static final Block STONE = new Block(true, false);
	public static final Block WATER = new Block(false, true);
	public static final Block LAVA = new Block(false, true);
	public static final Block FIRE = new Block(false, false);
	public static final Block SOUL_FIRE = new Block(false, false);
	/**
	 * Cactus and the campfires collide as full cubes here, unlike Minecraft, where their shapes
	 * are smaller.
	 */
	public static final Block CACTUS = new Block(true, false);
	public static final Block MAGMA_BLOCK = new Block(true, false);
	public static final Block CAMPFIRE = new Block(true, false);
	public static final Block SOUL_CAMPFIRE = new Block(true, false);
	public static final Block SWEET_BERRY_BUSH = new Block(false, false);
	public static final Block WITHER_ROSE = new Block(false, false);
	public static final Block POWDER_SNOW = new Block(false, false);
	public static final Block COBWEB = new Block(false, false);

	private Blocks() {
	}
}
