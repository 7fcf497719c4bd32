package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Stand-in launcher: plays the game's part for a client mod. It constructs the @Mod class, posts
 * the key-mapping and HUD-layer events, then runs commands read one a line (see the README).
 */
public final class Launcher {
	private static final long TICK_NANOS = 50_000_000L;
	public final Minecraft minecraft = new Minecraft();
	public final List<KeyMapping> keys = new ArrayList<>();
	public final ForgeLayeredDraw layers = new ForgeLayeredDraw();
	private final PrintStream out;

	public Launcher(String modClass, Path gameDir, PrintStream out) throws ReflectiveOperationException {
		this.out = out;
		FMLPaths.setGameDir(gameDir);
		RegisterKeyMappingsEvent.BUS.clear();
		TickEvent.ClientTickEvent.Post.BUS.clear();
		AddGuiOverlayLayersEvent.BUS.clear();
		Class<?> mod = Class.forName(modClass);
		if (!mod.isAnnotationPresent(Mod.class))
			throw new IllegalArgumentException(modClass + " has no @Mod");
		mod.getConstructor().newInstance();
		minecraft.level = new ClientLevel(-64, 320);
		RegisterKeyMappingsEvent.BUS.post(new RegisterKeyMappingsEvent(keys::add));
		AddGuiOverlayLayersEvent.BUS.post(new AddGuiOverlayLayersEvent(layers));
	}

	/** Arguments: the @Mod class's name and the game folder. */
	public static void main(String[] args) throws Exception {
		Launcher launcher = new Launcher(args[0], Path.of(args[1]), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;)
			try {
				launcher.run(line);
			} catch (RuntimeException e) {
				System.out.println("error: " + e);
			}
	}

	public void run(String line) throws InterruptedException {
		String[] w = line.strip().split("\\s+");
		ClientLevel level = minecraft.level;
		switch (w[0]) {
			case "", "#" -> {
			}
			case "fill" -> {
				Block block = block(w[7]);
				for (int x = Math.min(i(w[1]), i(w[4])); x <= Math.max(i(w[1]), i(w[4])); x++)
					for (int y = Math.min(i(w[2]), i(w[5])); y <= Math.max(i(w[2]), i(w[5])); y++)
						for (int z = Math.min(i(w[3]), i(w[6])); z <= Math.max(i(w[3]), i(w[6])); z++)
							level.setBlock(new BlockPos(x, y, z), block.defaultBlockState());
			}
			case "unload" -> level.unloadChunk(i(w[1]), i(w[2]));
			case "me" -> {
				if (minecraft.player == null || !minecraft.player.getGameProfile().name().equals(w[1])) {
					level.players().remove(minecraft.player);
					minecraft.player = new LocalPlayer(new GameProfile(w[1]));
					place(minecraft.player, w, true);
					level.players().add(minecraft.player);
				} else
					place(minecraft.player, w, false);
				minecraft.player.setYRot(Float.parseFloat(w[5]));
			}
			case "player" -> {
				Player player = level.players().stream().filter(p -> p != minecraft.player
					&& p.getGameProfile().name().equals(w[1])).findFirst().orElse(null);
				if (player == null) {
					player = new Player(new GameProfile(w[1]));
					place(player, w, true);
					level.players().add(player);
				} else
					place(player, w, false);
			}
			case "key" -> keys.stream().filter(k -> k.getName().equals(w[1])).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("no key " + w[1])).click();
			case "tick" -> tick(i(w[1]));
			case "type" -> widgets().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst()
				.orElseThrow(() -> new IllegalStateException("no edit box")).setValue(line.strip().substring(4).strip());
			case "click" -> {
				AbstractWidget widget = widgets().get(i(w[1]));
				widget.onClick(widget.getX() + widget.getWidth() / 2D, 0);
			}
			case "slide" -> {
				var slider = (AbstractSliderButton) widgets().get(i(w[1]));
				slider.onClick(slider.getX() + 4 + Double.parseDouble(w[2]) * (slider.getWidth() - 8), 0);
			}
			case "press" -> {
				Screen screen = minecraft.gui.screen();
				screen.setFocused(widgets().get(i(w[1])));
				screen.keyPressed(new KeyEvent(w[2].equals("left") ? GLFW.GLFW_KEY_LEFT : GLFW.GLFW_KEY_RIGHT));
			}
			case "show" -> out.print(show());
			default -> throw new IllegalArgumentException("unknown command " + w[0]);
		}
	}

	/** Runs ticks at the game's pace of 20 a second. */
	private void tick(int count) throws InterruptedException {
		long start = System.nanoTime();
		for (int n = 1; n <= count; n++) {
			minecraft.level.players().forEach(Player::setOldPos);
			TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post());
			// The particles tick after the post-tick event, so those made in it move in the same
			// tick; Minecraft ticks its particle engine before posting that event.
			minecraft.particleEngine.tick();
			long wait = start + n * TICK_NANOS - System.nanoTime();
			if (wait > 0)
				Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
		}
	}

	/** What a player would see. */
	public String show() {
		StringBuilder s = new StringBuilder();
		Component bar = minecraft.gui.hud.overlayMessage();
		s.append("action bar: ").append(bar.getString());
		if (bar instanceof MutableComponent m && m.getStyle() != null)
			s.append(" (").append(m.getStyle().name().toLowerCase(Locale.ROOT)).append(')');
		s.append('\n');
		GuiGraphicsExtractor hud = new GuiGraphicsExtractor(Gui.WIDTH);
		layers.extract(hud, running -> 1F);
		hud.texts.forEach(text -> s.append("hud text: ").append(text).append('\n'));
		picture(hud.filled, s);
		Screen screen = minecraft.gui.screen();
		if (screen != null) {
			s.append("screen: ").append(screen.getClass().getSimpleName()).append('\n');
			for (int n = 0; n < screen.children().size(); n++) {
				AbstractWidget widget = screen.children().get(n);
				s.append("widget ").append(n).append(": ")
					.append(widget instanceof EditBox box ? "[" + box.shown() + "]" : widget.getMessage().getString()).append('\n');
			}
			GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Gui.WIDTH);
			screen.extractRenderState(graphics, 0, 0, 1F);
			graphics.texts.forEach(text -> s.append("screen text: ").append(text).append('\n'));
		}
		for (Player player : minecraft.level.players())
			if (player.hasGlowingTag())
				s.append("glowing: ").append(player.getGameProfile().name()).append('\n');
		for (Particle particle : minecraft.particleEngine.particles())
			s.append("particle: ").append(particle.position()).append('\n');
		return s.toString();
	}

	/** The filled pixels inside their bounding box, '#' filled and '.' empty. */
	private static void picture(Set<GuiGraphicsExtractor.Pixel> filled, StringBuilder s) {
		if (filled.isEmpty())
			return;
		int minX = filled.stream().mapToInt(GuiGraphicsExtractor.Pixel::x).min().getAsInt();
		int maxX = filled.stream().mapToInt(GuiGraphicsExtractor.Pixel::x).max().getAsInt();
		int minY = filled.stream().mapToInt(GuiGraphicsExtractor.Pixel::y).min().getAsInt();
		int maxY = filled.stream().mapToInt(GuiGraphicsExtractor.Pixel::y).max().getAsInt();
		s.append("hud pixels from (").append(minX).append(", ").append(minY).append("):\n");
		for (int y = minY; y <= maxY; y++) {
			for (int x = minX; x <= maxX; x++)
				s.append(filled.contains(new GuiGraphicsExtractor.Pixel(x, y)) ? '#' : '.');
			s.append('\n');
		}
	}

	private List<AbstractWidget> widgets() {
		Screen screen = minecraft.gui.screen();
		if (screen == null)
			throw new IllegalStateException("no screen open");
		return screen.children();
	}

	private static void place(Player player, String[] w, boolean fresh) {
		player.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
		if (fresh)
			player.setOldPos();
	}

	private static Block block(String name) {
		try {
			return (Block) Blocks.class.getField(name.toUpperCase(Locale.ROOT)).get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no block " + name);
		}
	}

	private static int i(String number) {
		return Integer.parseInt(number);
	}
}
