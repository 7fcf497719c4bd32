package net.minecraft.client.gui;

/** Stand-in for Minecraft's Font: nothing is rasterised, so it carries no data. */
public class Font {
}
