// Stand-in for Minecraft's NarratedElementType: what part of a widget a narration line describes.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE, POSITION, HINT, USAGE
}
