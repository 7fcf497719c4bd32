package net.minecraft.world.level.chunk;

/** Stand-in for Minecraft's ChunkSource: which chunks are loaded. */
public interface ChunkSource {
	boolean hasChunk(int chunkX, int chunkZ);
}
