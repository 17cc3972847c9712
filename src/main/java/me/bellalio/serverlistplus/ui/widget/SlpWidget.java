package me.bellalio.serverlistplus.ui.widget;

import me.bellalio.serverlistplus.compat.Gfx;
import me.bellalio.serverlistplus.compat.Pointer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

/**
 * Common base for the widgets SLP draws itself. Subclasses implement {@link #draw},
 * {@link #press} and {@link #release}, which take {@link Gfx} and {@link Pointer} values;
 * {@link #method_48579}, {@link #method_25402} and {@link #method_25406} wrap the game's
 * graphics and click coordinates into those.
 *
 * <p>While the widget is inactive or hidden, clicks are not passed on to {@link #press}.
 */
public abstract class SlpWidget extends class_339 {
	private static final long DOUBLE_CLICK_MILLIS = 400L;

	private long lastPress;
	private double lastPressX;
	private double lastPressY;

	protected SlpWidget(int x, int y, int width, int height, class_2561 message) {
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
		if (!field_22763 || !field_22764 || !method_25405(pointer.x(), pointer.y())) {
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
	protected void method_48579(class_332 context, int mouseX, int mouseY, float partialTick) {
		draw(new Gfx(context), mouseX, mouseY);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		return dispatchPress(new Pointer(mouseX, mouseY, button), false);
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		// Releases skip the active, visible and bounds checks that presses go through.
		return release(new Pointer(mouseX, mouseY, button));
	}

	@Override
	protected void method_47399(class_6382 output) {
		method_37021(output);
	}
}
