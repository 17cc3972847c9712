package me.bellalio.serverlistplus.ui.serverlist;

import me.bellalio.serverlistplus.bridge.ServerView;
import me.bellalio.serverlistplus.compat.Key;
import me.bellalio.serverlistplus.compat.Pointer;

import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerData;

/** The server's info card, in either of its two homes — the card over the list, or the docked
 *  side panel — kept behind one {@link #show} so the rest of the screen never cares which.
 *  The screen only lays it out and routes its clicks and keys; everything about the card itself
 *  lives here. */
final class InfoCardController {

	/** The floating card's distance from the screen's edges. */
	private static final int MARGIN = 6;

	private final UiContext ui;
	/**
	 * Non-null exactly while the card is open; info can still be null in between, until the next
	 * relayout calls place.
	 */
	private ServerData infoServer;
	private ServerInfoPanel info;
	/**
	 * Only meaningful while info is non-null; isCovering and isDocked read it after checking info.
	 */
	private Placement placement;

	InfoCardController(UiContext ui) {
		this.ui = ui;
	}

	/** Where the panel is laid out: its rectangle, and whether it sits in the dock. */
	private record Placement(int x, int y, int width, int maxHeight, boolean docked) {}

	/** Where a click landed, as this card decides it: a consumed gesture, the card's own input
	 *  (which the screen leaves alone), or nothing to do with the card at all. */
	enum Press { USED, INPUT, ELSEWHERE }

	boolean isOpen() {
		return infoServer != null;
	}

	/** Whether the card is laid over the list rather than docked. */
	boolean isCovering() {
		return info != null && !placement.docked();
	}

	/** Whether the card sits in the dock. */
	boolean isDocked() {
		return info != null && placement.docked();
	}

	ServerData server() {
		return infoServer;
	}

	/** Whether one of the card's own widgets holds the screen's focus. */
	boolean hasFocus() {
		return info != null && info.children().contains(ui.screen().getFocused());
	}

	/** Opens (or switches to) this server's card and focuses it. */
	void open(ServerData server) {
		show(server);
		if (this.info != null) ui.hook().serverlistplus$focus(this.info.initialFocus());
	}

	/** Switches the card to this server, leaving focus alone; the relayout builds it. */
	void show(ServerData server) {
		// Identity, not equality: re-showing the same server object keeps the panel and any typed
		// input; null is allowed and leaves only the relayout to drop the card.
		if (server == this.infoServer) return;
		// Dropping first saves the tag field's pending text into the old server's meta before the
		// server changes.
		dropPanel();
		this.infoServer = server;
		ui.relayout();
	}

	/** Builds the card in the dock, or over the list when there is none — and rebuilds it only
	 *  when its placement changed. */
	void place(Dock dock) {
		if (this.infoServer == null) return;
		Placement wanted;
		if (dock != null) {
			wanted = new Placement(dock.x(), dock.y(), dock.width(), dock.height(), true);
		} else {
			ServerSelectionList list = ui.list();
			// Centred on the list: a list 400 wide at x 0 gives x = (400 - 280) / 2 = 60.
			int x = list.getX() + (list.getWidth() - ServerInfoPanel.WIDTH) / 2;
			wanted = new Placement(x, list.getY() + InfoCardController.MARGIN,
					ServerInfoPanel.WIDTH, ui.screen().height - InfoCardController.MARGIN * 2,
					false);
		}
		// Equal records mean the same rectangle and dock state, so a relayout that changes nothing
		// keeps the panel, its scroll and its focus.
		if (this.info != null && wanted.equals(this.placement)) return;
		// Rebuilding throws the panel away — keep its focus.
		boolean focused = hasFocus();
		dropPanel();
		this.placement = wanted;
		this.info = new ServerInfoPanel(ui.font(), this.infoServer,
				ServerView.metaOrCreate(this.infoServer), wanted.x(), wanted.y(), wanted.width(), wanted.maxHeight(),
				wanted.docked(), this::close);
		if (!wanted.docked()) {
			// Lift the card so its bottom stays on screen, but never above the margin.
			int overflow = this.info.getBottom() - (ui.screen().height - InfoCardController.MARGIN);
			if (overflow > 0) {
				this.info.setY(Math.max(InfoCardController.MARGIN, wanted.y() - overflow));
				// Moving the card alone leaves its widgets behind; layout repositions them from
				// the new y.
				this.info.layout();
			}
		}
		// The card paints as an overlay; its widgets sit in front of the list.
		ui.hook().serverlistplus$addOverlay(this.info);
		this.info.children().forEach(ui.hook()::serverlistplus$addInFront);
		if (focused) ui.hook().serverlistplus$focus(this.info.initialFocus());
	}

	/** Saves the panel's pending input and takes it and its widgets off the screen. */
	private void dropPanel() {
		if (this.info == null) return;
		ServerInfoPanel panel = this.info;
		// Cleared before save so nothing during the save sees a half-removed panel as open.
		this.info = null;
		panel.save();
		panel.children().forEach(ui.hook()::serverlistplus$remove);
		ui.hook().serverlistplus$remove(panel);
	}

	/** Forgets the card without telling the layout. */
	void closeQuietly() {
		dropPanel();
		this.infoServer = null;
		this.placement = null;
	}

	/** Closes the card and tells the layout. */
	private void close() {
		// Guards against a second close, for instance ESC after Done, which would otherwise call
		// changed again.
		if (this.infoServer == null) return;
		dropPanel();
		this.infoServer = null;
		this.placement = null;
		ui.changed();
	}

	/** A press while the card is open, as the card hears it: outside a floating card it closes the
	 *  card, on the card's own input it is handed to the input untouched, and anywhere else on the
	 *  card a chip click drops that tag. */
	Press press(Pointer pointer) {
		if (this.info == null) return Press.ELSEWHERE;
		if (!this.info.isMouseOver(pointer.x(), pointer.y())) {
			// A docked card is part of the screen, so a click elsewhere goes on to the list.
			if (this.placement.docked()) return Press.ELSEWHERE; // the dock doesn't dismiss the panel
			close();
			return Press.USED; // consume the click
		}
		// Checked before chips so typing fields and the Done button get the click rather than the
		// chip logic.
		if (this.info.isOverInput(pointer.x(), pointer.y())) return Press.INPUT;
		this.info.clickChip(pointer.x(), pointer.y());
		return Press.USED;
	}

	/** A key while the card is open: ESC closes it, ENTER adds what was typed while the tag field
	 *  has focus. */
	boolean key(Key key) {
		// ESC closes even if the panel is not built yet; close does nothing when nothing is open.
		if (key == Key.ESCAPE) {
			close();
			return true;
		}
		if (key == Key.CONFIRM && this.info != null && this.info.tagInput().isFocused()) {
			this.info.addTypedTags();
			return true;
		}
		return false;
	}

	/** The rectangle the docked card fills. */
	record Dock(int x, int y, int width, int height) {}

}
