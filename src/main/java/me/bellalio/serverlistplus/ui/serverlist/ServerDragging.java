package me.bellalio.serverlistplus.ui.serverlist;

import java.util.ArrayList;
import java.util.List;

import me.bellalio.serverlistplus.ServerListPlus;
import me.bellalio.serverlistplus.bridge.ServerListBridge;
import me.bellalio.serverlistplus.bridge.ServerView;
import me.bellalio.serverlistplus.compat.Gfx;
import me.bellalio.serverlistplus.compat.Pointer;
import me.bellalio.serverlistplus.core.model.Divider;
import me.bellalio.serverlistplus.core.model.ServerMeta;
import me.bellalio.serverlistplus.core.sort.SortMode;
import me.bellalio.serverlistplus.core.view.Tabs;
import me.bellalio.serverlistplus.ui.text.NameText;
import me.bellalio.serverlistplus.ui.widget.DragGhost;
import me.bellalio.serverlistplus.ui.widget.TabStrip;

import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

/** Picking a server up (or a selection) and dropping it: the threshold between click and drag, the
 *  ghost that follows the pointer, and whichever of the three drop targets is under it. */
final class ServerDragging {

	/** Far enough from the press point to count as a drag, not as a sloppy click. */
	static final int THRESHOLD = 5;

	private final UiContext ui;
	private ServerSelectionList.OnlineServerEntry pressed; // the row the left button went down on
	private double pressX, pressY;                   // where it went down — to measure the drag from
	private DragGhost ghost;                         // the server riding the cursor
	private List<ServerData> moving = List.of();     // what the gesture carries — one server, or the whole selection
	// The drop's resolved target, recomputed on each drag move — tab name, entry row, or divider.
	private String dropTab;
	private ServerSelectionList.OnlineServerEntry dropEntry;
	private Divider dropDivider;
	private boolean dropAfter;

	ServerDragging(UiContext ui) {
		this.ui = ui;
	}

	/** A left press on a server row: the drag this click might become. */
	void press(ServerSelectionList.OnlineServerEntry entry, Pointer pointer) {
		this.pressed = entry;
		this.pressX = pointer.x();
		this.pressY = pointer.y();
	}

	/** Whether a drag is already riding the cursor. */
	boolean isDragging() {
		return this.ghost != null;
	}

	/** A cursor move that may be a drag: arms the ghost once the pointer has travelled beyond the
	 *  threshold, then keeps steering it at the pointer. */
	boolean drag(Pointer pointer) {
		if (this.pressed == null || !pointer.isLeft()) return false;
		if (this.ghost == null) {
			// Euclidean distance: a move of 3 right and 4 down is exactly 5 and already counts as
			// a drag.
			if (Math.hypot(pointer.x() - this.pressX, pointer.y() - this.pressY) < THRESHOLD) return false; // a shaky click
			ServerData grabbed = this.pressed.getServerData();
			// Dragging a selected row carries them all; dragging anything else carries just it.
			this.moving = ui.selection().contains(grabbed) ? ui.selection().shown(ui.list()) : List.of(grabbed);
			// Several ride the cursor under a count label, and the ghost wears a count badge.
			Component label = this.moving.size() > 1
					? Component.translatable("serverlistplus.selection.count", this.moving.size())
					: NameText.of(grabbed.name);
			this.ghost = new DragGhost(ui.font(), label, row(ui.list(), this.pressed, this.moving),
					this.pressX, this.pressY);
			this.ghost.setCount(this.moving.size());
			ui.hook().serverlistplus$addOverlay(this.ghost);
		}
		// Runs on every move, including the first one that arms the ghost, so a target shows at
		// once.
		updateTarget(pointer.x(), pointer.y());
		return true;
	}

	/** A left release: drops a dragged gesture onto its resolved target and lets an ordinary click
	 *  pass through. */
	boolean release() {
		ServerSelectionList.OnlineServerEntry dragged = this.pressed;
		// Cleared before the early return so a plain click never leaves a stale press behind for
		// the next move.
		this.pressed = null;
		if (this.ghost == null || dragged == null) return false;
		ServerData grabbed = dragged.getServerData();
		// Where it landed, resolved while the drag showed it: a tab files into a folder, a divider
		// or a row reorders.
		if (this.dropTab != null && Tabs.acceptsDrop(ui.store(), this.dropTab)) {
			dropOnTab(this.moving, this.dropTab);
		} else if (this.dropDivider != null) {
			dropOnDivider(this.moving, grabbed, this.dropDivider, this.dropAfter);
		} else if (this.dropEntry != null) {
			// Reordering by hand only means something in manual order, so any other sort is
			// switched off first.
			if (ServerView.sortMode() != SortMode.MANUAL) ui.hook().serverlistplus$setSort(SortMode.MANUAL);
			for (ServerData one : this.moving)
				// Dividers keep their list position when the servers around them move.
				ServerListBridge.keepDividersInPlace(ui.list(), one);
			// After the move, dropAfter says whether the carried servers land behind the target
			// row or in front of it.
			ServerListBridge.moveAllNextTo(ui.servers(), this.moving, this.dropEntry.getServerData(), this.dropAfter);
			ServerListPlus.save();
			ui.hook().serverlistplus$refresh();
			ServerView.select(ui.list(), grabbed);
		}
		ui.hook().serverlistplus$remove(this.ghost);
		this.ghost = null;
		this.moving = List.of();
		this.dropTab = null;
		this.dropEntry = null;
		this.dropDivider = null;
		// The tab highlight is cleared here because updateTarget only clears it when the pointer
		// leaves a tab.
		ui.tabs().setDropTarget(null, false);
		return true;
	}

	/** The ghost's body: the grabbed row, drawn where it is being moved. */
	private static DragGhost.Row row(ServerSelectionList list,
	                                 ServerSelectionList.Entry grabbed, List<ServerData> moving) {
		return new DragGhost.Row() {
			// Fetched on each call, so the box follows the list as it scrolls during the drag.
			@Override public int[] box() { return ServerListBridge.rowBox(list, grabbed); }
			@Override public List<int[]> spots() {
				// The boxes of every shown row that rides the cursor.
				List<int[]> spots = new ArrayList<>();
				for (ServerSelectionList.OnlineServerEntry entry : ServerListBridge.shownServers(list))
					if (moving.contains(entry.getServerData())) spots.add(ServerListBridge.rowBox(list, entry));
				return spots;
			}
			@Override public int[] clip() { return new int[] { list.getY(), list.getBottom() }; }
			@Override public void draw(Gfx g, int x, int y) { ServerListBridge.drawRowMoved(g, list, grabbed, x, y); }
		};
	}

	/** Pins and the rest are separate groups: no server may cross into the other by dragging. The
	 *  group to drop into is read off the target row (its pin state), and every dragged server must
	 *  already be in that group. */
	private static boolean canReorder(List<ServerData> moved, ServerData target) {
		boolean pinned = ServerView.isPinned(target);
		// An empty list matches trivially; drag always carries at least the grabbed server.
		return moved.stream().allMatch(server -> ServerView.isPinned(server) == pinned);
	}

	/** Dropping servers on a tab files each into that folder (everywhere but {@code all}). Dropped
	 *  from another tab while a static folder is open, they also leave the open folder. */
	private void dropOnTab(List<ServerData> servers, String tabKey) {
		String active = ServerView.tab();
		// Only a static folder loses members here; smart folders are not edited by the drop, and
		// dropping on the open tab itself removes nothing.
		boolean moved = !tabKey.equals(active)
				&& ui.store().folder(active)
				.filter(f -> !f.isSmart()).isPresent();
		for (ServerData server : servers) {
			ServerMeta meta = ServerView.metaOrCreate(server);
			if (moved) meta.removeFromFolder(active);
			// "all" shows every server anyway, so the drop only may remove the servers from the
			// open folder.
			if (!"all".equals(tabKey)) meta.addToFolder(tabKey);
		}
		ui.changed();
	}

	/** Dropping onto a divider moves the servers in front of the divider's anchor row — or behind
	 *  the last shown row when no shown row is its anchor. Dropped below the divider, the divider
	 *  then anchors on the first moved server. */
	private void dropOnDivider(List<ServerData> servers, ServerData grabbed, Divider divider, boolean after) {
		if (ServerView.sortMode() != SortMode.MANUAL) ui.hook().serverlistplus$setSort(SortMode.MANUAL);
		for (ServerData one : servers) ServerListBridge.keepDividersInPlace(ui.list(), one);
		List<ServerSelectionList.OnlineServerEntry> shown = ServerListBridge.shownServers(ui.list());
		ServerData anchor = null;
		for (ServerSelectionList.OnlineServerEntry e : shown)
			if (ServerView.key(e.getServerData()).equals(divider.beforeKey())) anchor = e.getServerData();
		// Moving a server next to itself is skipped, so a divider anchored on a carried server
		// leaves the order as it is.
		if (anchor != null && !servers.contains(anchor)) {
			ServerListBridge.moveAllNextTo(ui.servers(), servers, anchor, false);
		} else if (anchor == null && !shown.isEmpty() && !servers.contains(shown.getLast().getServerData())) {
			ServerListBridge.moveAllNextTo(ui.servers(), servers, shown.getLast().getServerData(), true);
		}
		// The divider re-anchors on the first carried server, so those servers now sit below it.
		if (after) divider.setBeforeKey(ServerView.key(servers.getFirst()));
		ui.changed();
		ServerView.select(ui.list(), grabbed);
	}

	/** The ghost's look and the drop target, found in whatever is under the pointer on each drag
	 *  move. */
	private void updateTarget(double mx, double my) {
		ServerSelectionList list = ui.list();
		// The row column is centred in the list; the drop line spans exactly that width.
		int left = list.getX() + (list.getWidth() - list.getRowWidth()) / 2;
		// Three targets, checked in order: a tab turns the ghost into a compact chip; a divider or
		// a server row shows a line between the entries where the drop lands.
		TabStrip tabs = ui.tabs();
		String tab = tabs.tabAt(mx, my);
		this.dropTab = null;
		this.dropEntry = null;
		this.dropDivider = null;
		// "+" is the add-tab button, not a folder, so it is never a drop target.
		if (tab != null && !tab.equals("+")) {
			boolean ok = Tabs.acceptsDrop(ui.store(), tab);
			tabs.setDropTarget(tab, ok);
			this.ghost.setValid(ok);
			this.ghost.setCompact(true);
			this.ghost.setLine(-1, 0, 0); // the tab is the target — no line between rows
			this.dropTab = tab;
			return;
		}
		tabs.setDropTarget(null, false);
		this.ghost.setCompact(false);
		// Only servers that aren't pinned may land on a divider.
		if (ServerListBridge.childAt(list, mx, my) instanceof DividerEntry dv
				&& this.moving.stream().noneMatch(ServerView::isPinned)) {
			int[] bounds = ServerListBridge.rowBounds(list, dv);
			// Compared as a double: with a row from 100 to 136 the midpoint is 118, and a pointer
			// at 118 means in front.
			this.dropAfter = my > (bounds[0] + bounds[1]) / 2.0;
			// The line sits 2 pixels outside the row so it falls in the gap between entries.
			this.ghost.setLine(this.dropAfter ? bounds[1] + 2 : bounds[0] - 2, left, left + list.getRowWidth());
			this.ghost.setValid(true);
			this.dropDivider = dv.divider();
			return;
		}
		// The upper or lower half of a row means "in front of" / "behind" it.
		ServerSelectionList.OnlineServerEntry entry = ServerListBridge.entryAt(list, mx, my);
		boolean ontoMoving = entry != null && this.moving.contains(entry.getServerData());
		if (entry != null && !ontoMoving && canReorder(this.moving, entry.getServerData())) {
			int[] bounds = ServerListBridge.rowBounds(list, entry);
			this.dropAfter = my > (bounds[0] + bounds[1]) / 2.0;
			this.ghost.setLine(this.dropAfter ? bounds[1] + 2 : bounds[0] - 2, left, left + list.getRowWidth());
			this.ghost.setValid(true);
			this.dropEntry = entry;
		} else {
			// A line y of -1 hides the drop line.
			this.ghost.setLine(-1, 0, 0);
			// Empty space and the dragged rows themselves aren't wrong, just no target.
			this.ghost.setValid(entry == null || ontoMoving);
		}
	}
}
