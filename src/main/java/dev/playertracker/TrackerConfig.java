/*
 * Keeps the tracker settings as pretty-printed JSON in the Forge config directory. load reads the
 * file and repairs bad values, falling back to defaults. save writes to a sibling temporary file
 * and then moves it over the real one.
 */
package dev.playertracker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.LoggerFactory;

/** Small JSON configuration with range clamping and malformed-file recovery. */
public final class TrackerConfig {
	/**
	 * OUTLINE and COMPASS each enable one feature and BOTH enables both; next cycles OUTLINE,
	 * COMPASS, BOTH and back to OUTLINE.
	 */
	public enum Mode {
		OUTLINE, COMPASS, BOTH;

		public boolean outline() {
			return this != COMPASS;
		}

		public boolean compass() {
			return this != OUTLINE;
		}

		public Mode next() {
			return values()[(ordinal() + 1) % values().length];
		}

		public String key() {
			return "playertracker.mode." + name().toLowerCase(Locale.ROOT);
		}
	}

	private static final Gson GSON = new GsonBuilder()
		.setPrettyPrinting().create();
	private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("playertracker.json");

	/** Raw field names keep the file readable by hand. */
	public String target = "";
	public boolean enabled = false;
	public int radius = 128;
	public Mode mode = Mode.COMPASS;

	/**
	 * A missing file, an I/O or parse error, or a file holding JSON null all yield a fresh default
	 * instance.
	 */
	public static TrackerConfig load() {
		if (Files.exists(FILE))
			try (BufferedReader reader = Files.newBufferedReader(FILE)) {
				var value = GSON.fromJson(reader, TrackerConfig.class);
				if (value != null) {
					value.target = TrackerMath.normalizeName(value.target);
					// A name that fails validation also turns tracking off, so tracking is never
					// enabled without a valid target.
					if (!TrackerMath.validName(value.target)) {
						value.target = "";
						value.enabled = false;
					}
					if (value.mode == null)
						value.mode = Mode.COMPASS;
					// Values are clamped to 32 through 512 and rounded to a multiple of sixteen,
					// so 100 becomes 96 (100 / 16 = 6.25, rounded to 6).
					value.radius = TrackerMath.clampRadius(value.radius);
					return value;
				}
			} catch (IOException | RuntimeException e) {
				LoggerFactory.getLogger("playertracker").warn("Cannot read tracker settings", e);
			}
		return new TrackerConfig();
	}

	public boolean save() {
		var temp = FILE.resolveSibling("playertracker.json.tmp");
		try {
			Files.createDirectories(FILE.getParent());
			Files.writeString(temp, GSON.toJson(this));
			// The move happens only after the full text is written, so a failed write leaves the
			// previous file in place.
			Files.move(temp, FILE, StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			LoggerFactory.getLogger("playertracker").warn("Cannot save tracker settings", e);
			return false;
		}
	}
}
