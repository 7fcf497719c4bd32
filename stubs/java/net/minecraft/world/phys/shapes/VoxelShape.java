package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft's VoxelShape: a block's collision boxes in block-local coordinates. */
public class VoxelShape {
	private final List<AABB> boxes;

	public VoxelShape(List<AABB> boxes) {
		this.boxes = List.copyOf(boxes);
	}

	public boolean isEmpty() {
		return boxes.isEmpty();
	}

	public double max(Direction.Axis axis) {
		double max = Double.NEGATIVE_INFINITY;
		for (AABB box : boxes)
			max = Math.max(max, switch (axis) {
				case X -> box.maxX;
				case Y -> box.maxY;
				case Z -> box.maxZ;
			});
		return max;
	}

	public List<AABB> toAabbs() {
		return boxes;
	}
}
