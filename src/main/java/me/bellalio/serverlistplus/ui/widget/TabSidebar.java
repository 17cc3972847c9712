package me.bellalio.serverlistplus.ui.widget;

import java.util.ArrayList;
import java.util.List;

import me.bellalio.serverlistplus.compat.Gfx;
import me.bellalio.serverlistplus.compat.Pointer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * Vertical tab sidebar for the left edge of the screen: one row per folder with its count, folder color and icon, and a "+ New Folder" row after them.
 *
 * When all folders don't fit it scrolls between two arrow rows, with "+" pinned to the bottom. Slot positions are pure arithmetic, so hit-testing matches drawing.
 */
public final class TabSidebar extends TabStrip {

  /** Bounds for the computed width: floor keeps short rows readable, cap keeps huge names from eating the screen. */
  public static final int MIN_WIDTH = 80;
  public static final int MAX_WIDTH = 140;
  /** Scroll buttons for a sidebar too short to fit every folder. */
  private static final String SCROLL_UP = "^";
  private static final String SCROLL_DOWN = "v";

  /** Fixed row metrics. Keep in sync with {@link #slots()}. */
  private static final int ROW = 16;
  private static final int ARROW_HEIGHT = 10;
  private static final int GAP = 1;
  private static final int PAD = 6;
  private static final int ACCENT_WIDTH = 2;
  private static final int ICON_GAP = 3;
  private static final int TEXT_COLOR = 0xFFFFFFFF;
  private static final int TEXT_DIM = 0xFFA8A8A8;
  private static final int COUNT_COLOR = 0xFF7A7A7A;
  private static final int HOVER_BG = 0x18FFFFFF;
  private static final int SELECTED_ALPHA = 0x40;
  private static final int HOVER_ALPHA = 0x20;
  /** Untagged tabs fall back to this accent. */
  private static final int ACCENT = 0xFFFFFFFF;
  /** Drop-target outline: green when the drop is allowed, red when rejected. */
  private static final int DROP_OK = 0xFF55FF55;
  private static final int DROP_BAD = 0xFFFF5555;
  /** Scroll arrow color when there's nothing to scroll to. */
  private static final int ARROW_DISABLED = 0xFF505050;
  /** In-place rename: outline around the editing row. */
  private static final int EDITING_OUTLINE = 0x80FFFFFF;

  private static final Component NEW_FOLDER = Component.translatable("serverlistplus.folder.new");

  private final Font font;
  private final Listener listener;
  private List<Tab> tabs = List.of();
  private String selected;
  /** First visible folder once scrolling (sidebar too short for every folder). */
  private int first;
  private String dropTarget;
  private boolean dropValid;
  /** Tab currently renaming in place; its label and count are hidden. */
  private String editing;

  public TabSidebar(final Font font, final Listener listener) {
    super(MIN_WIDTH, 0);
    this.font = font;
    this.listener = listener;
  }

  @Override
  public boolean vertical() {
    return true;
  }

  @Override
  public void setTabs(final List<Tab> tabs, final String selected) {
    // This is an unmodifiable copy, so later changes to the caller's list don't shift the slots.
    this.tabs = List.copyOf(tabs);
    this.selected = selected;
    // A new list can be shorter than the old one, which would leave first past the end, so the
    // scroll position is re-clamped.
    clampScroll();
  }

  @Override
  public List<Tab> tabs() {
    return tabs;
  }

  @Override
  public void setDropTarget(final String id, final boolean valid) {
    this.dropTarget = id;
    this.dropValid = valid;
  }

  @Override
  public void setEditing(final String id, final int textWidth) {
    this.editing = id;
    // textWidth unused: the editor fills to the row's right.
  }

  /** x of the label when not editing: accent + pad + icon (icon + the gap after it). */
  @Override
  public int textInset(final String id) {
    // An unknown id gets no icon offset.
    final int icon = tabs.stream()
        .filter(t -> t.id().equals(id))
        .findFirst()
        .map(this::iconWidth)
        .orElse(0);
    return ACCENT_WIDTH + PAD + icon;
  }

  @Override
  public int editorWidth(final String id, final int textWidth) {
    // Spans from the label start to the right padding, with a 10px minimum.
    return Math.max(10, getWidth() - textInset(id) - PAD);
  }

  /** Icon glyph width + the gap after it; 0 when untagged. */
  private int iconWidth(final Tab tab) {
    return tab.icon() == null ? 0 : font.width(tab.icon()) + ICON_GAP;
  }

  private String countText(final Tab tab) {
    // A negative count is hidden and takes no width.
    return tab.count() >= 0 ? String.valueOf(tab.count()) : "";
  }

  /** Widest content ("+ New Folder" row included), clamped to [MIN_WIDTH, MAX_WIDTH]. */
  public int preferredWidth() {
    // This is the width of the "+ New Folder" row, which sets a lower bound before any folder is
    // measured.
    int widest = ACCENT_WIDTH + PAD + font.width("+") + ICON_GAP + font.width(NEW_FOLDER) + PAD;

    for (final Tab tab : this.tabs) {
      // Each folder row needs accent, pad, icon, label, pad, count and pad.
      widest = Math.max(widest, ACCENT_WIDTH + PAD + iconWidth(tab) + font.width(tab.label()) + PAD + font.width(countText(tab)) + PAD);
    }

    return Math.clamp(widest, MIN_WIDTH, MAX_WIDTH);
  }

  /** Total height to fit every row (folders + "+") without scrolling. */
  private int contentHeight() {
    // The last row ("+") has no trailing gap. For 3 folders this is 3 * 17 + 16 = 67.
    return tabs.size() * (ROW + GAP) + ROW;
  }

  /** Whether the folders don't fit and the sidebar scrolls. */
  private boolean overflows() {
    return contentHeight() > getHeight();
  }

  /** Folder rows that fit between the two scroll arrows and the bottom "+" while scrolling. */
  private int rowsWhenScrolling() {
    // Room for folders once the two arrows, the bottom "+" and their gaps are taken out. At height
    // 100 this is 100 - 22 - 16 - 1 = 61, which gives 61 / 17 = 3 rows.
    final int room = getHeight() - 2 * (ARROW_HEIGHT + GAP) - ROW - GAP;
    // At least one row is shown, even when the sidebar is too short for any.
    return Math.max(1, room / (ROW + GAP));
  }

  private void clampScroll() {
    if (!overflows()) {
      this.first = 0;

      return;
    }

    // Keeps first in [0, size - visible rows] so the last window is full. The outer max handles a
    // list shorter than the window.
    this.first = Math.max(0, Math.min(this.first, this.tabs.size() - rowsWhenScrolling()));
  }

  /** Every row's slot: folders then "+"; when it overflows, scroll arrows around the visible folders and "+" pinned to the bottom. */
  @Override
  public List<Slot> slots() {
    final List<Slot> slots = new ArrayList<>();
    final int x = getX();
    final int width = getWidth();
    int y = getY();

    if (!overflows()) {
      for (final Tab tab : this.tabs) {
        slots.add(new Slot(tab.id(), x, y, width, ROW));
        y += ROW + GAP;
      }

      slots.add(new Slot(NEW_TAB, x, y, width, ROW));

      return slots;
    }

    slots.add(new Slot(SCROLL_UP, x, y, width, ARROW_HEIGHT));
    y += ARROW_HEIGHT + GAP;

    // This covers the window [first, first + rows), cut short at the end of the list.
    final int last = Math.min(this.tabs.size(), this.first + rowsWhenScrolling());

    for (int i = this.first; i < last; i++) {
      slots.add(new Slot(this.tabs.get(i).id(), x, y, width, ROW));
      y += ROW + GAP;
    }

    // While scrolling, "+" and the down arrow are anchored to the bottom edge rather than
    // following the last visible folder, so the layout between them can leave a gap.
    final int plusY = getBottom() - ROW;
    slots.add(new Slot(SCROLL_DOWN, x, plusY - GAP - ARROW_HEIGHT, width, ARROW_HEIGHT));
    slots.add(new Slot(NEW_TAB, x, plusY, width, ROW));

    return slots;
  }

  private String slotAt(final double x, final double y) {
    if (!isMouseOver(x, y)) {
      return null;
    }

    for (final Slot slot : slots()) {
      // Only y is compared because every slot spans the full width and isMouseOver already checked
      // x. The bottom edge is exclusive, so a point in the 1px GAP between rows hits nothing.
      if (y >= slot.y() && y < slot.bottom()) {
        return slot.id();
      }
    }

    return null;
  }

  @Override
  public String tabAt(final double x, final double y) {
    final String id = slotAt(x, y);

    // Arrows are internal slots, not tabs, so they are reported as null.
    return SCROLL_UP.equals(id) || SCROLL_DOWN.equals(id) ? null : id;
  }

  private boolean canScrollUp() {
    return overflows() && this.first > 0;
  }

  private boolean canScrollDown() {
    return overflows() && this.first + rowsWhenScrolling() < this.tabs.size();
  }

  private void scrollBy(final int rows) {
    this.first += rows;
    clampScroll();
  }

  @Override
  public void scrollIntoView(final String id) {
    if (!overflows()) {
      return;
    }

    // The loop does not break, so if ids repeat, the last match decides the scroll.
    for (int i = 0; i < this.tabs.size(); i++) {
      if (this.tabs.get(i).id().equals(id)) {
        if (i < this.first) {
          this.first = i;
        } else if (i >= this.first + rowsWhenScrolling()) {
          // Scrolls just far enough that tab i becomes the bottom visible row.
          this.first = i - rowsWhenScrolling() + 1;
        }
      }
    }

    clampScroll();
  }

  @Override
  protected void draw(final Gfx gfx, final int mouseX, final int mouseY) {
    final String hovered = slotAt(mouseX, mouseY);

    for (final Slot slot : slots()) {
      final boolean isHovered = slot.id().equals(hovered);
      // Centres an 8px-tall line of text. In a 16px ROW that is 4px down.
      final int textY = slot.y() + (slot.height() - 8) / 2;

      if (slot.id().equals(SCROLL_UP) || slot.id().equals(SCROLL_DOWN)) {
        final boolean enabled = slot.id().equals(SCROLL_UP) ? canScrollUp() : canScrollDown();

        if (enabled && isHovered) {
          gfx.roundedRect(slot.x(), slot.y(), slot.right(), slot.bottom(), HOVER_BG);
        }

        final String arrow = slot.id().equals(SCROLL_UP) ? "▴" : "▾";

        gfx.text(this.font, Component.literal(arrow),
            slot.x() + (slot.width() - this.font.width(arrow)) / 2,
            slot.y() + (slot.height() - 8) / 2 + 1,
            enabled ? TEXT_COLOR : ARROW_DISABLED);

        continue;
      }

      if (slot.id().equals(NEW_TAB)) {
        if (isHovered) {
          gfx.roundedRect(slot.x(), slot.y(), slot.right(), slot.bottom(), HOVER_BG);
        }

        final int color = isHovered ? TEXT_COLOR : COUNT_COLOR;
        int x = slot.x() + ACCENT_WIDTH + PAD;
        gfx.text(this.font, Component.literal("+"), x, textY, color);
        x += this.font.width("+") + ICON_GAP;
        gfx.text(this.font, fit(NEW_FOLDER, slot.right() - PAD - x), x, textY, color);

        continue;
      }

      // Cannot throw, because folder slots are built only from this.tabs.
      final Tab tab = this.tabs.stream().filter(t -> t.id().equals(slot.id())).findFirst().orElseThrow();
      final boolean isSelected = slot.id().equals(this.selected);
      // A color of 0 means untagged and falls back to the white ACCENT.
      final int accent = tab.color() != 0 ? tab.color() : ACCENT;

      if (isSelected) {
        gfx.roundedRect(slot.x(), slot.y(), slot.right(), slot.bottom(), tint(accent, SELECTED_ALPHA));
      } else if (isHovered) {
        gfx.roundedRect(slot.x(), slot.y(), slot.right(), slot.bottom(), tint(accent, HOVER_ALPHA));
      }

      if (isSelected) {
        // Forces full alpha, since a tab color may carry no alpha byte. For example, 0x3366CC
        // becomes 0xFF3366CC.
        gfx.fill(slot.x(), slot.y() + 2, slot.x() + ACCENT_WIDTH, slot.bottom() - 2, accent | 0xFF000000);
      }

      if (slot.id().equals(this.dropTarget)) {
        gfx.outline(slot.x(), slot.y(), slot.right(), slot.bottom(), this.dropValid ? DROP_OK : DROP_BAD);
      }

      if (slot.id().equals(this.editing)) {
        gfx.outline(slot.x(), slot.y(), slot.right(), slot.bottom(), EDITING_OUTLINE);
      }

      int x = slot.x() + ACCENT_WIDTH + PAD;

      if (tab.icon() != null) {
        gfx.text(this.font, Component.literal(tab.icon()), x, textY,
            tab.color() != 0 ? accent | 0xFF000000 : TEXT_DIM);

        x += iconWidth(tab);
      }

      // being renamed: label and count are hidden, leaving the row to the editor

      if (slot.id().equals(this.editing)) {
        continue;
      }

      final String count = countText(tab);
      // The count is right-aligned. An empty count (negative value) puts countX at right - PAD.
      final int countX = slot.right() - PAD - this.font.width(count);

      gfx.text(this.font, Component.literal(count), countX, textY, COUNT_COLOR);

      // Leaves a 4px gap between the truncated label and the count.
      gfx.text(this.font, fit(tab.label(), countX - 4 - x), x, textY,
          (isSelected || isHovered) ? TEXT_COLOR : TEXT_DIM);
    }
  }

  private Component fit(final Component label, final int width) {
    // The label is returned as-is when it fits. Otherwise it is cut and "…" is appended.
    if (this.font.width(label) <= width) {
      return label;
    }

    // The max(0, ...) keeps a row too narrow for even "…" from passing a negative width.
    final String text = this.font.plainSubstrByWidth(label.getString(), Math.max(0, width - this.font.width("…"))) + "…";

    return Component.literal(text).withStyle(label.getStyle());
  }

  private static int tint(final int color, final int alpha) {
    // Replaces the alpha byte and keeps the RGB. For example, tint(0xFF3366CC, 0x40) gives
    // 0x403366CC.
    return (alpha << 24) | (color & 0x00FFFFFF);
  }

  @Override
  protected boolean press(final Pointer pointer, final boolean doubleClick) {
    final String slot = slotAt(pointer.x(), pointer.y());

    // Arrow rows consume every button, but only a left click scrolls. scrollBy re-clamps, so
    // clicking a disabled arrow changes nothing.
    if (SCROLL_UP.equals(slot) || SCROLL_DOWN.equals(slot)) {
      if (pointer.isLeft()) {
        scrollBy(SCROLL_UP.equals(slot) ? -1 : 1);
      }

      return true;
    }

    if (slot == null) {
      return false;
    }

    // A right click is consumed on any row. The "+" row has no menu, so nothing opens there.
    if (pointer.isRight()) {
      if (!slot.equals(NEW_TAB)) {
        this.listener.openTabMenu(slot, (int) pointer.x(), (int) pointer.y());
      }

      return true;
    }

    if (!pointer.isLeft()) {
      return false;
    }

    if (slot.equals(NEW_TAB)) {
      this.listener.createFolder();
    } else if (doubleClick) {
      this.listener.renameTab(slot);
    } else {
      this.listener.selectTab(slot);
    }

    return true;
  }

  @Override
  public boolean mouseScrolled(final double mouseX, final double mouseY, final double scrollX, final double scrollY) {
    if (!isMouseOver(mouseX, mouseY)) {
      return false;
    }

    if (overflows() && scrollY != 0) {
      // A positive scrollY scrolls up by one row; a horizontal-only scroll moves nothing.
      scrollBy(scrollY > 0 ? -1 : 1);
    }

    // The event is consumed even when nothing scrolls, so it does not reach widgets behind the
    // sidebar.
    return true;
  }
}
