package me.bellalio.serverlistplus.ui.serverlist;

import java.util.ArrayList;
import java.util.List;

import me.bellalio.serverlistplus.bridge.ServerView;
import me.bellalio.serverlistplus.compat.Gfx;
import me.bellalio.serverlistplus.core.model.Activity;
import me.bellalio.serverlistplus.core.model.ServerMeta;
import me.bellalio.serverlistplus.ui.text.InfoText;
import me.bellalio.serverlistplus.ui.text.NameText;
import me.bellalio.serverlistplus.ui.widget.Glyph;
import me.bellalio.serverlistplus.ui.widget.IconButton;
import me.bellalio.serverlistplus.ui.widget.SlpWidget;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The server info card: the full name, last played, total playtime, the notes field with its
 * "show on join" toggle, and the tags as remove-by-click chips with a field to add more.
 * Floating, it has a Done button under the fields; with {@code docked}, Done is a glyph in the
 * corner and the notes field takes whatever height the dock leaves.
 */
public final class ServerInfoPanel extends SlpWidget {

	public static final int WIDTH = 280;
	/** The narrowest the dock lets the card get. */
	public static final int MIN_WIDTH = 200;
	private static final int PAD = 10;
	private static final int LINE = 12;
	private static final int CHIP_H = 12;
	private static final int CHIP_GAP = 3;
	/** The notes field's floor, floating and docked. */
	private static final int MIN_NOTES_H = 40, MIN_NOTES_H_DOCKED = 28;
	/** Where the floating notes field stops growing. */
	private static final int MAX_NOTES_H = 110;
	/** The room the floating card keeps for everything but the notes field. */
	private static final int REST_HEIGHT = 180;
	private static final int BACKGROUND = 0xF2161616;
	private static final int BORDER = 0xFF484848;
	private static final int TITLE = 0xFFFFFFFF;
	private static final int LABEL = 0xFFA0A0A0;
	private static final int TEXT = 0xFFE0E0E0;

	/** The tag chips, rebuilt by {@link #layout} from the tags — clicking one removes its tag. */
	private record Chip(String tag, int x, int y, int width) {
		boolean contains(double mx, double my) {
			// Half-open bounds so two chips CHIP_GAP apart never both claim one pixel.
			return mx >= x && mx < x + width && my >= y && my < y + CHIP_H;
		}
	}
	/**
	 * Cleared and refilled on each layout; draw and clickChip read the latest flow.
	 */
	private final List<Chip> chips = new ArrayList<>(); // persistent, rebuilt in place by layout()
	private int tagsLabelY, notesLabelY;

	private final Font font;
	private final ServerData server;
	private final ServerMeta meta;
	private final boolean docked;
	/** How tall the card may grow. */
	private final int maxHeight;
	private final EditBox tagInput;
	private final MultiLineEditBox notes;
	private final Checkbox notesOnJoin;
	private final AbstractWidget close;

	public ServerInfoPanel(Font font, ServerData s, ServerMeta meta,
			int x, int y, int w, int maxHeight, boolean docked, Runnable onClose) {
		// The height follows from layout().
		super(x, y, w, 0, Component.literal(NameText.plain(s.name)));
		this.font = font; this.server = s; this.meta = meta;
		this.docked = docked; this.maxHeight = maxHeight;

		int innerW = w - PAD * 2;
		tagInput = new EditBox(font, 0, 0, innerW, 18, Component.translatable("serverlistplus.info.tag_hint"));
		// Caps a single field entry; text split on commas can still yield several tags from it.
		tagInput.setMaxLength(32);
		tagInput.setHint(Component.translatable("serverlistplus.info.tag_hint").withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY));

		// Docked, the notes field starts at its floor and layout() hands it the leftover height;
		// floating, it takes what the rest of the card leaves, within its bounds.
		int notesH = docked
				? MIN_NOTES_H_DOCKED
				: Math.clamp(maxHeight - REST_HEIGHT, MIN_NOTES_H, MAX_NOTES_H);
		notes = MultiLineEditBox.builder()
				.setPlaceholder(Component.translatable("serverlistplus.info.notes_hint").withStyle(ChatFormatting.GRAY))
				.build(font, innerW, notesH, Component.translatable("serverlistplus.info.notes"));
		notes.setCharacterLimit(2000);
		// Edits go straight into the meta.
		notes.setValue(meta.notes());
		// Every keystroke writes the meta, so there is nothing to save for notes when the panel is
		// dropped.
		notes.setValueListener(meta::setNotes);

		notesOnJoin = Checkbox.builder(Component.translatable("serverlistplus.info.notes_on_join"), font)
				.selected(meta.notesOnJoin())
				.onValueChange((box, on) -> meta.setNotesOnJoin(on))
				.build();
		notesOnJoin.setTooltip(Tooltip.create(Component.translatable("serverlistplus.info.notes_on_join.tooltip")));

		// Docked, Done is a glyph in the top-right corner; floating, it sits under the fields.
		// Both dismiss the card.
		close = docked
				? new IconButton(Glyph.CLOSE, CommonComponents.GUI_DONE, b -> onClose.run(), () -> false)
				: Button.builder(CommonComponents.GUI_DONE, b -> onClose.run()).bounds(0, 0, 80, 20).build();
		layout();
	}

	public List<AbstractWidget> children() {
		// A fresh list each call; callers add and remove these four widgets on the screen from it.
		return List.of(notes, notesOnJoin, tagInput, close);
	}
	public EditBox tagInput() { return tagInput; }
	/** Where focus goes when the card opens: the notes field. */
	public AbstractWidget initialFocus() {
		return notes;
	}

	/** Whether the pointer rests on one of the card's own input widgets — a click there stays
	 *  with the widget rather than dismissing the card. */
	public boolean isOverInput(double mx, double my) {
		// Hidden widgets are skipped so an invisible widget never swallows a click meant for a
		// chip.
		return children().stream().anyMatch(w -> w.visible && w.isMouseOver(mx, my));
	}

	/** Adds whatever's still sitting in the tag field. */
	public void save() {
		// Runs when the panel is dropped, so tags typed without pressing ENTER are kept.
		if (!tagInput.getValue().isBlank()) addTypedTags();
	}

	/**
	 * Lays the widgets out top to bottom and sizes the card to them. Docked, the notes field first
	 * takes whatever height the dock leaves over the fixed content.
	 */
	public void layout() {
		int left = getX() + PAD, right = getRight() - PAD;
		if (docked) {
			close.setPosition(getRight() - IconButton.SIZE - 2, getY() + 2);
			// Must add up to the same steps as the walk below, or the docked card would end short
			// of or past maxHeight.
			int fixed = PAD + LINE * 3 + 4 // the title and the two stat lines
					+ LINE + 4 // the notes label and the gap under the field
					+ notesOnJoin.getHeight() + 8 + LINE // the toggle and the tags label
					+ placeChips(left, right, 0)
					+ 18 + PAD;
			// The floor wins over the dock: a dock too short for the fixed content makes the card
			// taller than maxHeight.
			notes.setHeight(Math.max(maxHeight - fixed, MIN_NOTES_H_DOCKED));
		}
		int y = getY() + PAD;
		y += LINE * 3 + 4; // the title and the two stat lines
		notesLabelY = y; y += LINE;
		notes.setPosition(left, y); y += notes.getHeight() + 4;
		notesOnJoin.setPosition(left, y); y += notesOnJoin.getHeight() + 8;
		tagsLabelY = y; y += LINE;
		y += placeChips(left, right, y);
		tagInput.setPosition(left, y); y += 18;
		if (docked) {
			// Done lives in the corner.
			y += PAD;
		} else {
			y += 8;
			close.setPosition(right - close.getWidth(), y); y += 30;
		}
		setHeight(y - getY());
	}

	/** Flows the tag chips into lines between {@code left} and {@code right}, from {@code y} down,
	 *  and returns the height they take (none, without tags). */
	private int placeChips(int left, int right, int y) {
		chips.clear();
		int cx = left, cy = y;
		for (String tag : meta.tags()) {
			int w = font.width(tag + " ✕") + 8;
			// A chip wider than the whole line still starts a line of its own and is never wrapped
			// in a loop.
			if (cx + w > right && cx > left) { cx = left; cy += LINE + CHIP_GAP; }
			chips.add(new Chip(tag, cx, cy, w));
			cx += w + CHIP_GAP;
		}
		// With tags on two lines: 12 + 3 for the step plus 12 + 3 + 2 = 32.
		return chips.isEmpty() ? 0 : cy - y + CHIP_H + CHIP_GAP + 2;
	}

	/** A click on a tag chip drops that tag. */
	public boolean clickChip(double mx, double my) {
		for (Chip chip : chips) {
			if (!chip.contains(mx, my)) continue;
			// Copied because the meta's list may not be mutable; setTags stores the new one.
			var tags = new java.util.ArrayList<>(meta.tags());
			// Removes only the first match if a tag is there twice.
			tags.remove(chip.tag());
			meta.setTags(tags);
			layout(); // reflow the chips
			return true;
		}
		return false;
	}

	/** Enter in the tag field: everything between the commas becomes a tag. */
	public void addTypedTags() {
		var tags = new java.util.ArrayList<>(meta.tags());
		// "a, ,b," gives "a" and "b"; blank pieces are skipped, duplicates of existing tags are
		// not.
		for (String raw : tagInput.getValue().split(",")) {
			if (!raw.isBlank()) tags.add(raw.trim());
		}
		meta.setTags(tags);
		// Cleared so save, run when the panel is dropped, does not add the same tags twice.
		tagInput.setValue("");
		layout(); // the typed tags show as chips now
	}

	@Override
	protected void draw(Gfx g, int mx, int my) {
		int x = getX(), y = getY();
		g.overlay();
		g.roundedRect(x, y, getRight(), getBottom(), BACKGROUND);
		g.outline(x, y, getRight(), getBottom(), BORDER);

		int left = x + PAD;
		Component title = NameText.of(server.name).copy().withStyle(ChatFormatting.BOLD);
		// Docked, the title shares the top line with Done; floating, it has the whole width.
		int titleRoom = getWidth() - PAD * 2 - (docked ? 16 : 0);
		// Only the name's first line fits the header.
		List<FormattedCharSequence> nameLines = font.split(title, titleRoom);
		if (!nameLines.isEmpty()) g.text(font, nameLines.getFirst(), left, y + PAD, TITLE);

		Activity activity = ServerView.activity(server);
		// A missing activity and a zero timestamp both read as never played.
		long last = activity == null ? 0 : activity.lastPlayed();
		Component lastPlayed = last > 0
				? InfoText.ago(last)
				: Component.translatable("serverlistplus.info.never");
		g.text(font, Component.translatable("serverlistplus.info.last_played", lastPlayed),
				left, y + PAD + LINE + 2, TEXT);
		g.text(font, Component.translatable("serverlistplus.info.playtime",
				InfoText.playtime(activity == null ? 0 : activity.playtimeMs())),
				left, y + PAD + LINE * 2 + 2, TEXT);

		g.text(font, Component.translatable("serverlistplus.info.tags"), left, tagsLabelY, LABEL);
		for (Chip chip : chips) {
			int chipColor = InfoText.tagColor(chip.tag());
			// Forces the alpha byte to full opacity and keeps the tag's colour.
			if (chip.contains(mx, my)) chipColor |= 0xFF000000; // the hovered chip turns opaque
			g.roundedRect(chip.x(), chip.y(), chip.x() + chip.width(), chip.y() + CHIP_H, chipColor);
			g.text(font, Component.literal(chip.tag() + " ✕"), chip.x() + 4, chip.y() + 2, TEXT);
		}
		g.text(font, Component.translatable("serverlistplus.info.notes"), left, notesLabelY, LABEL);
	}
}
