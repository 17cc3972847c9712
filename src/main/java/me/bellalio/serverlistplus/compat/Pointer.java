package me.bellalio.serverlistplus.compat;

/**
 * One mouse event as the mod's UI sees it: where, which button (GLFW's numbers: 0 left, 1 right) and the modifier
 * keys held.
 */
public record Pointer(double x, double y, int button, boolean shift, boolean control) {

    /** An event without modifier keys, as drags and releases are handed on. */
    public Pointer(double x, double y, int button) {
        this(x, y, button, false, false);
    }

    /**
     * Only these two buttons are named; a middle or side button is neither left nor right.
     */
    public boolean isLeft() {
        return button == 0;
    }

    public boolean isRight() {
        return button == 1;
    }
}
