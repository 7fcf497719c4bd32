package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.EventBus;

/** Stand-in for Forge's RegisterKeyMappingsEvent: hands each key mapping to the game. */
public class RegisterKeyMappingsEvent {
	public static final EventBus<RegisterKeyMappingsEvent> BUS = new EventBus<>();
	private final Consumer<KeyMapping> registry;

	public RegisterKeyMappingsEvent(Consumer<KeyMapping> registry) {
		this.registry = registry;
	}

	public void register(KeyMapping key) {
		registry.accept(key);
	}
}
