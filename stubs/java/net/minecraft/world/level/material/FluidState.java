package net.minecraft.world.level.material;

/** Stand-in for Minecraft's FluidState: only whether there is a fluid. */
public record FluidState(boolean isEmpty) {
}
