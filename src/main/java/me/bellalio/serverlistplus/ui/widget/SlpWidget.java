package me.bellalio.serverlistplus.ui.widget;

import me.bellalio.serverlistplus.compat.Gfx;
import me.bellalio.serverlistplus.compat.Pointer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Common base for the widgets SLP draws itself. Subclasses implement {@link #draw},
 * {@link #press} and {@link #release}, which take {@link Gfx} and {@link Pointer} values;
 * {@link #extractWidgetRenderState}, {@link #mouseClicked} and {@link #mouseReleased} wrap the game's
 * graphics and click coordinates into those.
 *
 * <p>While the widget is inactive or hidden, clicks are not passed on to {@link #press}.
 */
public abstract class SlpWidget extends AbstractWidget {
	private static final long DOUBLE_CLICK_MILLIS = 400L;

	private long lastPress;
	private double lastPressX;
	private double lastPressY;

	protected SlpWidget(int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
	}

	/**
	 * Renders the widget at its current bounds and {@code mouseX}/{@code mouseY}.
	 */
	protected abstract void draw(Gfx gfx, int mouseX, int mouseY);

	/**
	 * Handles a click. Return {@code true} to consume the event. {@code doubleClick} is
	 * already detected (two presses on this widget within 400ms, less than 4px apart).
	 */
	protected boolean press(Pointer pointer, boolean doubleClick) {
		return false;
	}

	protected boolean release(Pointer pointer) {
		return false;
	}

	/**
	 * Forwards a press to {@link #press} only while the widget is active, visible and under
	 * the pointer, and detects double clicks on the way.
	 */
	private boolean dispatchPress(Pointer pointer, boolean gameDoubleClick) {
		// Inactive, hidden or missed presses return false before the timestamp is touched, so they
		// never pair up into a double click.
		if (!active || !visible || !isMouseOver(pointer.x(), pointer.y())) {
			return false;
		}

		long now = System.currentTimeMillis();
		// Either the game's own flag or the local check counts; the local check needs a press
		// under 400ms after the last one and within 4px on both axes.
		boolean doubleClick = gameDoubleClick || (now - lastPress < DOUBLE_CLICK_MILLIS
				&& Math.abs(pointer.x() - lastPressX) < 4.0 && Math.abs(pointer.y() - lastPressY) < 4.0);
		// A detected double click clears the timestamp, so a third quick press starts a new pair
		// instead of counting as another double click.
		lastPress = doubleClick ? 0 : now;
		lastPressX = pointer.x();
		lastPressY = pointer.y();

		return press(pointer, doubleClick);
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float partialTick) {
		draw(new Gfx(context), mouseX, mouseY);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		return dispatchPress(new Pointer(event.x(), event.y(), event.button()), doubleClick);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// Releases skip the active, visible and bounds checks that presses go through.
		return release(new Pointer(event.x(), event.y(), event.button()));
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		defaultButtonNarrationText(output);
	}
}
