package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft's ClientLevel: block states (air where nothing is set), loaded chunks (all
 * but those unloaded), a height range and the players in the world.
 */
public class ClientLevel {
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final Set<Long> unloaded = new HashSet<>();
	private final List<Player> players = new ArrayList<>();
	private final int minY;
	private final int maxY;

	public ClientLevel(int minY, int maxY) {
		this.minY = minY;
		this.maxY = maxY;
	}

	public int getMinY() {
		return minY;
	}

	public int getMaxY() {
		return maxY;
	}

	public List<Player> players() {
		return players;
	}

	public ChunkSource getChunkSource() {
		return (chunkX, chunkZ) -> !unloaded.contains(chunkKey(chunkX, chunkZ));
	}

	public void unloadChunk(int chunkX, int chunkZ) {
		unloaded.add(chunkKey(chunkX, chunkZ));
	}

	private static long chunkKey(int chunkX, int chunkZ) {
		return (long) chunkX << 32 | chunkZ & 0xFFFFFFFFL;
	}

	public BlockState getBlockState(BlockPos pos) {
		return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
	}

	public void setBlock(BlockPos pos, BlockState state) {
		if (state.is(Blocks.AIR))
			blocks.remove(pos);
		else
			blocks.put(new BlockPos(pos.getX(), pos.getY(), pos.getZ()), state);
	}

	/** The collision shapes of the blocks that overlap the box. */
	public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
		List<VoxelShape> shapes = new ArrayList<>();
		for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++)
			for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++)
				for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
					BlockPos pos = new BlockPos(x, y, z);
					VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
					for (AABB part : shape.toAabbs())
						if (part.move(x, y, z).intersects(box)) {
							// Adds the shape in block-local coordinates, unlike Minecraft, whose
							// collision shapes come moved to the block's place in the world.
							shapes.add(shape);
							break;
						}
				}
		return shapes;
	}
}
