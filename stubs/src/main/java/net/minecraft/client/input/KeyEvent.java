// Stand-in for Minecraft's KeyEvent: a key press with GLFW key codes and modifier bits.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {

    public static final int MOD_SHIFT = 1;
    public static final int MOD_CONTROL = 2;

    public static final int KEY_ESCAPE = 256;
    public static final int KEY_ENTER = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_DELETE = 261;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_DOWN = 264;
    public static final int KEY_UP = 265;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;
    public static final int KEY_KP_ENTER = 335;

    public boolean isConfirmation() {
        return key == KEY_ENTER || key == KEY_KP_ENTER;
    }

    public boolean isEscape() {
        return key == KEY_ESCAPE;
    }

    public boolean isUp() {
        return key == KEY_UP;
    }

    public boolean isDown() {
        return key == KEY_DOWN;
    }

    public boolean isLeft() {
        return key == KEY_LEFT;
    }

    public boolean isRight() {
        return key == KEY_RIGHT;
    }

    public boolean hasShiftDown() {
        return (modifiers & MOD_SHIFT) != 0;
    }

    public boolean hasControlDownWithQuirk() {
        // This stub tests Control on every platform. Minecraft tests the Command key on macOS
        // instead.
        return (modifiers & MOD_CONTROL) != 0;
    }

    /** The key code a shortcut is matched against (F is 70); the stand-in has one keyboard layout, so it is the key. */
    public int shortcutKey() {
        return key;
    }
}
