package net.minecraft;

/** Stand-in for Minecraft's ChatFormatting: the text colour the mod uses. */
public enum ChatFormatting {
	/**
	 * This stub has only RED; Minecraft's enum holds every colour and format code.
	 */
	RED
}
