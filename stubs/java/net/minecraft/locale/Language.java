package net.minecraft.locale;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/** Stand-in for Minecraft's Language: English texts from every assets/NAMESPACE/lang/en_us.json on the classpath. */
public final class Language {
	/**
	 * The texts are loaded once, on first use, and never reloaded, unlike the game, which reloads
	 * them when the resource packs or the chosen language change.
	 */
	private static Map<String, String> texts;

	private Language() {
	}

	/** The text of the key, or the key itself where no lang file has it. */
	public static String get(String key) {
		if (texts == null)
			texts = load();
		return texts.getOrDefault(key, key);
	}

	private static Map<String, String> load() {
		Map<String, String> all = new HashMap<>();
		try {
			for (URL root : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
				Path assets = "jar".equals(root.getProtocol())
					? FileSystems.newFileSystem(root.toURI(), Map.of()).getPath("/assets")
					: Path.of(root.toURI());
				try (Stream<Path> namespaces = Files.list(assets)) {
					for (Path lang : namespaces.map(n -> n.resolve("lang/en_us.json")).filter(Files::exists).toList())
						try (Reader reader = Files.newBufferedReader(lang)) {
							all.putAll(new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {
							}.getType()));
						}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		return all;
	}
}
