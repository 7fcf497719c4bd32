/*
 * Edits the tracker settings in a screen that does not pause the game. The constructor copies the
 * current PlayerTracker.config into draft fields, init builds the widgets from those drafts, and
 * the widgets write their changes back into them. Nothing reaches the shared config until Save
 * passes the checks in apply and the new config is written; PlayerTracker.refresh then runs and
 * the screen closes. Cancel simply discards the drafts.
 */
package dev.playertracker;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class TrackerScreen extends Screen {
  private EditBox name;
  /**
   * The drafts are copied once, at construction, so they survive init, which Screen runs again
   * after a resize. The radius is clamped here so the slider's starting position is in range.
   */
  private String draftName = PlayerTracker.config.target;
  private TrackerConfig.Mode mode = PlayerTracker.config.mode;
  private boolean enabled = PlayerTracker.config.enabled;
  private int radius = TrackerMath.clampRadius(PlayerTracker.config.radius);
  private String error;
  private int top;

  public TrackerScreen() {
    super(Component.translatable("playertracker.title"));
  }

  @Override
  protected void init() {
    int x = width / 2 - 130;
    top = Math.max(8, height / 2 - 97);
    name = new EditBox(font, x, top + 40, 260, 20, Component.translatable("playertracker.name"));
    name.setMaxLength(16);
    name.setValue(draftName);
    name.setHint(Component.translatable("playertracker.placeholder"));
    // Editing the name clears any error on display, since the message may no longer apply.
    name.setResponder(value -> {
      draftName = value;
      error = null;
    });
    addRenderableWidget(name);
    addRenderableWidget(Button
      .builder(modeLabel(), button -> {
        mode = mode.next();
        button.setMessage(modeLabel());
      })
      .bounds(x, top + 70, 260, 20)
      .build());
    addRenderableWidget(Button
      .builder(enabledLabel(), button -> {
        enabled = !enabled;
        button.setMessage(enabledLabel());
      })
      .bounds(x, top + 96, 260, 20)
      .build());
    // The slider position is (radius - MIN_RADIUS) / 480, so the track covers 480 units above
    // MIN_RADIUS.
    addRenderableWidget(new AbstractSliderButton(
      x,
      top + 122,
      260,
      20,
      radiusLabel(),
      (radius - TrackerMath.MIN_RADIUS) / 480D
    ) {
      @Override
      protected void updateMessage() {
        setMessage(radiusLabel());
      }

      @Override
      protected void setValue(double requested) {
        // Snaps every requested position to one of 30 steps, each worth 480 / 30 = 16 radius
        // units; for example, 0.51 becomes round(15.3) / 30 = 0.5.
        super.setValue(Math.round(Math.clamp(requested, 0D, 1D) * 30D) / 30D);
      }

      @Override
      public boolean keyPressed(KeyEvent event) {
        if (isFocused() && (event.key() == GLFW.GLFW_KEY_LEFT || event.key() == GLFW.GLFW_KEY_RIGHT)) {
          // Arrow keys move exactly one step, and the setValue override above clamps and snaps the
          // result at both ends.
          setValue(value + (event.key() == GLFW.GLFW_KEY_RIGHT ? 1D : -1D) / 30D);
          return true;
        }
        return super.keyPressed(event);
      }

      @Override
      protected void applyValue() {
        // Maps the position back to a radius: for example, 0.5 gives MIN_RADIUS + 240, which
        // clampRadius then clamps again.
        radius = TrackerMath.clampRadius((int) Math.round(TrackerMath.MIN_RADIUS + value * 480D));
      }
    });
    addRenderableWidget(
      Button.builder(Component.translatable("playertracker.save"), button -> apply())
        .bounds(x, top + 166, 126, 20)
        .build()
    );
    addRenderableWidget(
      Button.builder(Component.translatable("gui.cancel"), button -> onClose())
        .bounds(x + 134, top + 166, 126, 20)
        .build()
    );
    setInitialFocus(name);
  }

  private Component modeLabel() {
    return Component.translatable("playertracker.mode", Component.translatable(mode.key()));
  }

  private Component radiusLabel() {
    return Component.translatable("playertracker.radius", radius, radius / 16);
  }

  private Component enabledLabel() {
    return Component.translatable("playertracker.enabled", Component.translatable(enabled ? "options.on" : "options.off"));
  }

  private void apply() {
    String value = TrackerMath.normalizeName(name.getValue());
    // An empty name is allowed only while tracking is off, and a non-empty name must always pass
    // validName.
    if ((!value.isEmpty() && !TrackerMath.validName(value)) || (enabled && value.isEmpty())) {
      error = "playertracker.error.name";
      return;
    }
    // Tracking the local player's own name, in any letter case, is refused only when tracking is
    // enabled.
    if (enabled && minecraft.player != null && value.equalsIgnoreCase(minecraft.player.getGameProfile().name())) {
      error = "playertracker.error.self";
      return;
    }
    TrackerConfig next = new TrackerConfig();
    next.target = value;
    next.mode = mode;
    next.enabled = enabled;
    next.radius = radius;
    // The shared config is replaced only after save succeeds, so a failed write leaves the running
    // settings unchanged and keeps the screen open with an error.
    if (!next.save()) {
      error = "playertracker.error.save";
      return;
    }
    PlayerTracker.config = next;
    PlayerTracker.refresh(minecraft);
    onClose();
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    super.extractRenderState(graphics, mouseX, mouseY, delta);
    // Text is placed relative to top to match the widget offsets set in init; the error line falls
    // between the slider (ending at top + 142) and the buttons (starting at top + 166).
    graphics.centeredText(font, title, width / 2, top + 5, 0xFF65E2D3);
    graphics.text(font, Component.translatable("playertracker.name"), width / 2 - 130, top + 27, 0xFFFFFFFF);
    if (error != null) {
      graphics.centeredText(font, Component.translatable(error), width / 2, top + 152, 0xFFFF7777);
    }
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  @Override
  public void onClose() {
    // Closes to no screen at all rather than returning to a previous one.
    minecraft.gui.setScreen(null);
  }
}
