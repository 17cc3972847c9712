// Stand-in for Minecraft's MouseButtonEvent: a mouse press or release at a GUI position.
package net.minecraft.client.input;

/** {@code button}: 0 left, 1 right, 2 middle. {@code modifiers}: GLFW bits, SHIFT = 1, CONTROL = 2. */
public record MouseButtonEvent(double x, double y, int button, int modifiers) {

    public boolean hasShiftDown() {
        return (modifiers & KeyEvent.MOD_SHIFT) != 0;
    }

    public boolean hasControlDownWithQuirk() {
        // Control everywhere here. Minecraft tests Command on macOS.
        return (modifiers & KeyEvent.MOD_CONTROL) != 0;
    }
}
