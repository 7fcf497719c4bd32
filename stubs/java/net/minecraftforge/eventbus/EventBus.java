package net.minecraftforge.eventbus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Stand-in for Forge's event bus of one event type: listeners hear each posted event in the order they were added. */
public final class EventBus<T> {
	private final List<Consumer<T>> listeners = new ArrayList<>();

	public void addListener(Consumer<T> listener) {
		listeners.add(listener);
	}

	public void post(T event) {
		listeners.forEach(listener -> listener.accept(event));
	}

	/** Drops every listener, so a new start of the game begins with none. */
	public void clear() {
		listeners.clear();
	}
}
