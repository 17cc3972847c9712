package me.bellalio.serverlistplus.ui.widget;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;

/**
 * The folder strip: every tab with its count, color and optional icon, plus a "+" to add a folder.
 *
 * It runs either as a horizontal row or a vertical column ({@link TabSidebar}); {@link Listener} receives its actions either way.
 */
public abstract class TabStrip extends SlpWidget {

  // the "add a new folder" control, always rendered after the last tab
  public static final String NEW_TAB = "+";

  /** One tab: display label, count (negative to hide), color (0 for none) and optional icon glyph. */
  public record Tab(String id, Component label, int count, int color, String icon) {}

  /** A row's on-screen rectangle. */
  public record Slot(String id, int x, int y, int width, int height) {
    /**
     * This is exclusive: the first x past the slot.
     */
    public int right() {
      return x + width;
    }

    /**
     * This is exclusive: hit tests use y < bottom().
     */
    public int bottom() {
      return y + height;
    }
  }

  /**
   * These are actions the strip sends out. It changes no folder data itself.
   */
  public interface Listener {
    void selectTab(String id);

    void createFolder();

    void renameTab(String id);

    void openTabMenu(String id, int x, int y);

    /**
     * Opens the full tab list at the given screen coordinates.
     */
    void openTabList(int x, int y);
  }

  protected TabStrip(final int width, final int height) {
    super(0, 0, width, height, Component.translatable("serverlistplus.tabs"));
  }

  /** Whether this strip runs vertically. */
  public abstract boolean vertical();

  /** Rebuild the rows: one per tab plus a trailing {@link #NEW_TAB} slot. */
  public abstract void setTabs(List<Tab> tabs, String selected);

  /** The tabs as last set, in display order. */
  public abstract List<Tab> tabs();

  /** The folder row being dropped onto, flagged by whether the drop is allowed; null to clear. */
  public abstract void setDropTarget(String id, boolean valid);

  /** Marks a row as being renamed in place; null to clear. */
  public abstract void setEditing(String id, int textWidth);

  /** x offset from the folder row's left edge to where its text starts (past the accent and any icon); drives the in-place editor's position. */
  public abstract int textInset(String id);

  /** The in-place editor's width for a row, given its text width. */
  public abstract int editorWidth(String id, int textWidth);

  /**
   * Slots list the rows in display order. Hit testing and drawing use this same list, so they stay
   * in step.
   */
  public abstract List<Slot> slots();

  /**
   * This is empty when the id matches no slot, including a tab currently scrolled out of view.
   */
  public Optional<Slot> slot(final String id) {
    return slots().stream().filter(s -> s.id().equals(id)).findFirst();
  }

  /** The tab id under the pointer, or null if there is none. */
  public abstract String tabAt(double x, double y);

  /** Scroll so a tab is in view; a no-op when the strip fits without scrolling. */
  public abstract void scrollIntoView(String id);
}
