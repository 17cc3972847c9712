package me.bellalio.serverlistplus.ui.widget;

import java.util.ArrayList;
import java.util.List;

import me.bellalio.serverlistplus.compat.Gfx;
import me.bellalio.serverlistplus.compat.Pointer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * Horizontal tab strip. When the tabs outgrow the strip, a window of tabs scrolls between
 * the left arrow and the right arrow; the right arrow, the all-tabs list and [+] sit at the
 * right edge, and [+] always stays visible.
 */
public final class TabBar extends TabStrip {
	private static final String SCROLL_LEFT = "<";
	private static final String SCROLL_RIGHT = ">";
	private static final String ALL_TABS = "v";

	private static final int ARROW_WIDTH = 12;
	private static final int PAD = 7;
	private static final int GAP = 2;

	private static final int TEXT_COLOR = 0xFFFFFFFF;
	private static final int TEXT_DIM = 0xFFA8A8A8;
	private static final int COUNT_COLOR = 0xFF7A7A7A;

	private static final int HOVER_BG = 0x18FFFFFF;
	private static final int SELECTED_ALPHA = 0x40;
	private static final int HOVER_ALPHA = 0x20;

	private static final int ACCENT = 0xFFFFFFFF;
	private static final int DROP_OK = 0xFF55FF55;
	private static final int DROP_BAD = 0xFFFF5555;
	private static final int ARROW_DISABLED = 0xFF505050;
	private static final int EDITING_OUTLINE = 0x80FFFFFF;

	private static final int ICON_GAP = 3;

	private final Font font;
	private final Listener listener;

	private List<Tab> tabs = List.of();
	private String selected;
	private int first;
	private String dropTarget;
	private boolean dropValid;
	private String editing;
	private int editingTextWidth;
	private int center;

	public TabBar(Font font, Listener listener) {
		super(0, 20);
		this.font = font;
		this.listener = listener;
	}

	@Override
	public boolean vertical() {
		return false;
	}

	@Override
	public void setTabs(List<Tab> tabs, String selected) {
		this.tabs = List.copyOf(tabs);
		this.selected = selected;
		clampScroll();
	}

	/** The x the row of tabs is centred on while they fit. */
	public void setCenter(int center) {
		this.center = center;
	}

	@Override
	public void setDropTarget(String id, boolean valid) {
		dropTarget = id;
		dropValid = valid;
	}

	@Override
	public void setEditing(String id, int textWidth) {
		editing = id;
		editingTextWidth = textWidth;
		clampScroll();
	}

	@Override
	public int textInset(String id) {
		return PAD + tabs.stream().filter(tab -> tab.id().equals(id)).findFirst()
				.map(this::iconWidth).orElse(0);
	}

	@Override
	public int editorWidth(String id, int textWidth) {
		// Horizontal tabs show the whole name while renaming: the editor is exactly the text width
		return textWidth;
	}

	private int iconWidth(Tab tab) {
		return tab.icon() == null ? 0 : font.width(tab.icon()) + ICON_GAP;
	}

	private int tabWidth(Tab tab) {
		// While editing, the tab sizes itself to the live text width
		return tab.id().equals(editing) ? iconWidth(tab) + editingTextWidth + 2 * PAD
				: iconWidth(tab) + font.width(tab.label()) + 2 * PAD
					+ (tab.count() >= 0 ? font.width(" " + tab.count()) : 0);
	}

	private int newTabWidth() {
		return font.width("+") + 2 * PAD;
	}

	/**
	 * Width of all tabs plus the [+] slot, gaps included.
	 */
	public int contentWidth() {
		int total = 0;
		for (Tab tab : tabs) {
			total += tabWidth(tab) + GAP;
		}
		return total + newTabWidth();
	}

	/**
	 * Whether the tabs don't fit into the strip's width.
	 */
	private boolean overflows() {
		return contentWidth() > getWidth();
	}

	private void clampScroll() {
		// With no tabs, size - 1 is -1 and the max keeps first at 0.
		first = Math.max(0, Math.min(first, tabs.size() - 1));
		// Scroll back while the tabs from an earlier start still fit
		while (first > 0 && fitsFrom(first - 1)) {
			--first;
		}
	}

	private boolean fitsFrom(int index) {
		// Room for tabs when scrolling: the strip width minus three arrow-sized cells, [+] and three
		// gaps, counted with each tab's trailing gap. This is exactly what slots() leaves, so the
		// tabs clampScroll keeps are all shown.
		int room = getWidth() - 3 * ARROW_WIDTH - 2 * GAP - newTabWidth() - GAP;
		int used = 0;
		for (int i = index; i < tabs.size(); ++i) {
			used += tabWidth(tabs.get(i)) + GAP;
		}
		return used <= room;
	}

	@Override
	public List<Slot> slots() {
		List<Slot> slots = new ArrayList<>();
		if (!overflows()) {
			// Without overflow the whole row is centred on the centre x, as far as the strip allows:
			// centre 200 and content 100 start it at 150.
			int x = Math.clamp(center - contentWidth() / 2, getX(), getRight() - contentWidth());
			for (Tab tab : tabs) {
				int width = tabWidth(tab);
				slots.add(new Slot(tab.id(), x, getY(), width, getHeight()));
				x += width + GAP;
			}
			slots.add(new Slot("+", x, getY(), newTabWidth(), getHeight()));
			return slots;
		}

		// The right arrow and the all-tabs list live in the right reserve, next to [+]
		int plusX = getRight() - newTabWidth();
		int listX = plusX - GAP - ARROW_WIDTH;
		int arrowRightX = listX - GAP - ARROW_WIDTH;
		slots.add(new Slot(SCROLL_LEFT, getX(), getY(), ARROW_WIDTH, getHeight()));
		int x = getX() + ARROW_WIDTH + GAP;
		for (int i = first; i < tabs.size(); ++i) {
			int width = tabWidth(tabs.get(i));
			// Tabs stop at the first one that would cross into the gap before [>]; later tabs are
			// hidden even if narrower.
			if (x + width > arrowRightX - GAP) {
				break;
			}
			slots.add(new Slot(tabs.get(i).id(), x, getY(), width, getHeight()));
			x += width + GAP;
		}
		slots.add(new Slot(SCROLL_RIGHT, arrowRightX, getY(), ARROW_WIDTH, getHeight()));
		slots.add(new Slot(ALL_TABS, listX, getY(), ARROW_WIDTH, getHeight()));
		slots.add(new Slot("+", plusX, getY(), newTabWidth(), getHeight()));
		return slots;
	}

	@Override
	public List<Tab> tabs() {
		return tabs;
	}

	@Override
	public String tabAt(double x, double y) {
		String id = slotAt(x, y);
		return SCROLL_LEFT.equals(id) || SCROLL_RIGHT.equals(id) || ALL_TABS.equals(id) ? null : id;
	}

	private String slotAt(double x, double y) {
		if (!isMouseOver(x, y)) {
			return null;
		}
		for (Slot slot : slots()) {
			// Only x is tested, since every slot spans the full strip height.
			if (x >= slot.x() && x < slot.right()) {
				return slot.id();
			}
		}
		return null;
	}

	private boolean canScrollLeft() {
		return overflows() && first > 0;
	}

	private boolean canScrollRight() {
		if (!overflows()) {
			return false;
		}
		// [>] is live as long as tabs are still hidden -- i.e. the last tab isn't shown yet
		List<Slot> slots = slots();
		// The last four slots are always [<]-free tail entries: [>], the all-tabs list and [+]
		// follow the last shown tab, so size - 4 is that tab or [<] when none fit.
		String lastShown = slots.get(slots.size() - 4).id();
		return !tabs.isEmpty() && !tabs.getLast().id().equals(lastShown);
	}

	private void scrollBy(int tabsToMove) {
		// Scrolling right is refused once the last tab is shown; scrolling left needs no check
		// because clampScroll floors first at 0.
		if (tabsToMove > 0 && !canScrollRight()) {
			return;
		}
		first += tabsToMove;
		clampScroll();
	}

	@Override
	public void scrollIntoView(String id) {
		int index = -1;
		// No break, so with duplicate ids the last match wins.
		for (int i = 0; i < tabs.size(); ++i) {
			if (tabs.get(i).id().equals(id)) {
				index = i;
			}
		}
		if (index < 0 || !overflows()) {
			return;
		}
		if (index < first) {
			first = index;
		} else {
			// Advances one tab at a time until the layout includes the tab's slot, stopping at the
			// tab itself as the first one.
			while (first < index && slot(id).isEmpty()) {
				++first;
			}
		}
		clampScroll();
	}

	@Override
	protected void draw(Gfx gfx, int mouseX, int mouseY) {
		int top = getY();
		int bottom = top + getHeight();
		String hovered = slotAt(mouseX, mouseY);

		for (Slot slot : slots()) {
			if (slot.id().equals(SCROLL_LEFT) || slot.id().equals(SCROLL_RIGHT)) {
				boolean enabled = slot.id().equals(SCROLL_LEFT) ? canScrollLeft() : canScrollRight();
				if (enabled && isHoveredSlot(slot, hovered)) {
					gfx.roundedRect(slot.x(), top, slot.right(), bottom, HOVER_BG);
				}
				String arrow = slot.id().equals(SCROLL_LEFT) ? "\u2039" : "\u203A";
				gfx.text(font, Component.literal(arrow), slot.x() + (ARROW_WIDTH - font.width(arrow)) / 2, top + (getHeight() - 8) / 2,
						enabled ? TEXT_COLOR : ARROW_DISABLED);
				continue;
			}
			if (slot.id().equals(ALL_TABS)) {
				if (isHoveredSlot(slot, hovered)) {
					gfx.roundedRect(slot.x(), top, slot.right(), bottom, HOVER_BG);
				}
				gfx.text(font, Component.literal("\u25BE"), slot.x() + (ARROW_WIDTH - font.width("\u25BE")) / 2, top + (getHeight() - 8) / 2,
						isHoveredSlot(slot, hovered) ? TEXT_COLOR : TEXT_DIM);
				continue;
			}
			boolean isNew = slot.id().equals("+");
			boolean isSelected = slot.id().equals(selected);
			boolean isHovered = slot.id().equals(hovered);
			int textY = top + (getHeight() - 8) / 2;

			if (isNew) {
				if (isHovered) {
					gfx.roundedRect(slot.x(), top, slot.right(), bottom, HOVER_BG);
				}
				gfx.text(font, Component.literal("+"), slot.x() + PAD, textY, isHovered ? TEXT_COLOR : TEXT_DIM);
				continue;
			}

			// Every non-control slot id comes from tabs, so the lookup finds a tab unless an id
			// equals one of the control ids.
			Tab tab = tabs.stream().filter(t -> t.id().equals(slot.id())).findFirst().orElseThrow();
			int accent = tab.color() != 0 ? tab.color() : ACCENT;

			if (isSelected) {
				gfx.roundedRect(slot.x(), top, slot.right(), bottom, tint(accent, SELECTED_ALPHA));
			} else if (isHovered) {
				gfx.roundedRect(slot.x(), top, slot.right(), bottom, tint(accent, HOVER_ALPHA));
			}
			if (isSelected) {
				// Forcing full alpha keeps the underline opaque even when the tab colour carries
				// no alpha.
				gfx.fill(slot.x() + 2, bottom - 2, slot.right() - 2, bottom, accent | 0xFF000000);
			}
			if (slot.id().equals(dropTarget)) {
				gfx.outline(slot.x(), top, slot.right(), bottom, dropValid ? DROP_OK : DROP_BAD);
			}
			if (slot.id().equals(editing)) {
				// The rename field is drawn over this area elsewhere
				gfx.outline(slot.x(), top, slot.right(), bottom, EDITING_OUTLINE);
			}

			int x = slot.x() + PAD;
			if (tab.icon() != null) {
				gfx.text(font, Component.literal(tab.icon()), x, textY,
						tab.color() != 0 ? accent | 0xFF000000 : TEXT_DIM);
				x += iconWidth(tab);
			}
			if (slot.id().equals(editing)) {
				// The slot still reserves the field's exact footprint (editorWidth == text width)
				continue;
			}
			gfx.text(font, tab.label(), x, textY, isSelected || isHovered ? TEXT_COLOR : TEXT_DIM);
			if (tab.count() >= 0) {
				gfx.text(font, Component.literal(" " + tab.count()), x + font.width(tab.label()), textY, COUNT_COLOR);
			}
		}
	}

	private static boolean isHoveredSlot(Slot slot, String hovered) {
		return slot.id().equals(hovered);
	}

	/**
	 * Replaces the alpha byte: tint(0xFF3366CC, 0x40) gives 0x403366CC.
	 */
	private static int tint(int color, int alpha) {
		return alpha << 24 | (color & 0xFFFFFF);
	}

	@Override
	protected boolean press(Pointer pointer, boolean doubleClick) {
		String slot = slotAt(pointer.x(), pointer.y());
		if (SCROLL_LEFT.equals(slot) || SCROLL_RIGHT.equals(slot)) {
			if (pointer.isLeft()) {
				scrollBy(SCROLL_LEFT.equals(slot) ? -1 : 1);
			}
			return true;
		}
		if (ALL_TABS.equals(slot)) {
			if (pointer.isLeft()) {
				// Opens the list 2px below the strip, aligned with the list button's left edge.
				slot(ALL_TABS).ifPresent(list -> listener.openTabList(list.x(), getBottom() + 2));
			}
			return true;
		}
		String id = tabAt(pointer.x(), pointer.y());
		if (id == null) {
			return false;
		}
		if (pointer.isRight()) {
			// [+] has no context menu
			if (!id.equals("+")) {
				listener.openTabMenu(id, (int) pointer.x(), (int) pointer.y());
			}
			return true;
		}
		if (!pointer.isLeft()) {
			return false;
		}
		if (id.equals("+")) {
			listener.createFolder();
		} else if (doubleClick) {
			listener.renameTab(id);
		} else {
			listener.selectTab(id);
		}
		return true;
	}

	/**
	 * Scrolls one tab per wheel notch, vertical or horizontal, and only while the tabs
	 * {@link #overflows() overflow}.
	 */
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (!isMouseOver(mouseX, mouseY) || !overflows()) {
			return false;
		}
		// Vertical wheel input wins; horizontal is only used when vertical is zero. Either
		// direction moves exactly one tab.
		double amount = scrollY != 0 ? scrollY : scrollX;
		scrollBy(amount > 0 ? -1 : 1);
		return true;
	}
}
