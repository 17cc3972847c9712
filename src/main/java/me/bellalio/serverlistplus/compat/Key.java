package me.bellalio.serverlistplus.compat;

/**
 * The keys the server list cares about, decoupled from Minecraft's input constants.
 */
public enum Key {

    /** Return or keypad enter. */
    CONFIRM,
    /** Escape. */
    ESCAPE,
    /** Find. */
    FIND,
    /** Everything else. */
    OTHER
}
