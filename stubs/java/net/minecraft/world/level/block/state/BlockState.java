package net.minecraft.world.level.block.state;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft's BlockState: a block with no properties. */
public class BlockState {
	private final Block block;
	private final VoxelShape shape;
	private final FluidState fluid;

	public BlockState(Block block, VoxelShape shape, FluidState fluid) {
		this.block = block;
		this.shape = shape;
		this.fluid = fluid;
	}

	public boolean is(Block other) {
		return block == other;
	}

	public FluidState getFluidState() {
		return fluid;
	}

	/**
	 * Ignores the level and pos, unlike the game, where a block's collision shape may depend on
	 * them.
	 */
	public VoxelShape getCollisionShape(ClientLevel level, BlockPos pos) {
		return shape;
	}
}
