package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft's Block: a full collision cube or none, and a fluid or none. */
public class Block {
	private final BlockState state;

	Block(boolean solid, boolean fluid) {
		state = new BlockState(this, new VoxelShape(solid ? List.of(new AABB(0, 0, 0, 1, 1, 1)) : List.of()),
			new FluidState(!fluid));
	}

	public BlockState defaultBlockState() {
		return state;
	}
}
