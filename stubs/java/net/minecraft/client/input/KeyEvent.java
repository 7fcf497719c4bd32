package net.minecraft.client.input;

/** Stand-in for Minecraft's KeyEvent: the GLFW key code of a key press. */
public record KeyEvent(int key) {
}
