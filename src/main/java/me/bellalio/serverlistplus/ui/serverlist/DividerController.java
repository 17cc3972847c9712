package me.bellalio.serverlistplus.ui.serverlist;

import java.util.ArrayList;
import java.util.List;

import me.bellalio.serverlistplus.bridge.ServerListBridge;
import me.bellalio.serverlistplus.bridge.ServerView;
import me.bellalio.serverlistplus.compat.Key;
import me.bellalio.serverlistplus.compat.Pointer;
import me.bellalio.serverlistplus.core.model.Divider;
import me.bellalio.serverlistplus.core.view.DividerLayout;
import me.bellalio.serverlistplus.ui.widget.ContextMenu;
import me.bellalio.serverlistplus.ui.widget.DragGhost;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.network.chat.Component;

/**
 * Dividers: adding them, editing their label, recoloring and removing them, and dragging them into place.
 */
final class DividerController {

    /** Width of the inline label editor. */
    private static final int EDITOR_WIDTH = 160;
    /** Two clicks on one divider this close together count as double-click (rename). */
    private static final long DOUBLE_CLICK_MILLIS = 400L;

    private final UiContext ui;
    private final StyleMenus styles;

    /** The inline label editor, positioned over the divider being renamed. */
    private EditBox editor;
    private Divider edited;

    // Double-click tracking and drag-to-reorder state.
    private Divider lastClicked;
    private long lastClickTime;
    private Divider pressed;
    private double pressX;
    private double pressY;
    private DragGhost ghost;
    private String target;
    private boolean targetValid;

    DividerController(UiContext ui, StyleMenus styles) {
        this.ui = ui;
        this.styles = styles;
    }

    /** Adds a new divider above the entry with {@code serverKey} and opens its label editor. */
    void addAbove(String serverKey) {
        Divider divider = new Divider(ServerView.tab(), serverKey);
        ui.store().dividers().add(divider);
        ui.changed();
        startEditing(divider);
    }

    /** The divider's context menu: rename, colour submenu and remove. */
    private void openMenu(Divider divider, int mouseX, int mouseY) {
        List<ContextMenu.Item> items = new ArrayList<>();
        items.add(ContextMenu.Item.title(divider.label().isEmpty()
                ? Component.translatable("serverlistplus.divider")
                : Component.literal(divider.label())));
        items.add(ContextMenu.Item.separator());
        items.add(ContextMenu.Item.action(Component.translatable("serverlistplus.menu.rename"),
                () -> startEditing(divider)));
        items.add(ContextMenu.Item.submenu(Component.translatable("serverlistplus.menu.color"),
                styles.colors(divider.color(), divider::setColor, "serverlistplus.color.tab")));
        items.add(ContextMenu.Item.separator());
        items.add(ContextMenu.Item.action(Component.translatable("serverlistplus.menu.remove_divider"), () -> {
            ui.store().dividers().remove(divider);
            ui.changed();
        }));
        ui.openMenu(items, mouseX, mouseY);
    }

    /** Opens the inline label editor over the divider's row. */
    private void startEditing(Divider divider) {
        // Any editor already open is committed first, so only one label editor exists at a time
        // and its text is not lost.
        finishEditing(true);
        DividerEntry entry = entryOf(divider);
        // The divider stays in the store even when no row is shown for it; only the editor is
        // skipped.
        if (entry == null) return; // not shown in the list; nothing to edit here

        edited = divider;
        editor = new EditBox(ui.font(), 0, 0, EDITOR_WIDTH, 20, Component.translatable("serverlistplus.divider"));
        editor.setMaxLength(48);
        editor.setValue(divider.label());
        // The hint shows while the label is empty; an empty label draws a plain rule.
        editor.setHint(Component.translatable("serverlistplus.divider.hint")
                .withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY));

        ServerSelectionList list = ui.list();
        int[] bounds = ServerListBridge.rowBounds(list, entry);
        // Centred horizontally in the list and vertically on the row: for a row spanning 100 to
        // 136, the 20-high box sits at y 108.
        editor.setRectangle(EDITOR_WIDTH, 20,
                list.getX() + (list.getWidth() - EDITOR_WIDTH) / 2,
                (bounds[0] + bounds[1]) / 2 - 10);

        // Adding, focusing and the focus-after-click step all name the same widget; finishEditing
        // removes it through the same hook.
        ui.hook().serverlistplus$add(editor);
        ui.hook().serverlistplus$focus(editor);
        ui.focusAfterClick(editor);
    }

    /** The row currently displaying {@code divider}, or null when it is not shown. */
    private DividerEntry entryOf(Divider divider) {
        for (ServerSelectionList.Entry child : ui.list().children()) {
            if (child instanceof DividerEntry dividerEntry && dividerEntry.divider() == divider) {
                return dividerEntry;
            }
        }
        return null;
    }

    /** Closes the label editor, committing or cancelling its text. */
    private void finishEditing(boolean commit) {
        if (editor == null) return;
        // Committing an unchanged or empty value is allowed; an empty label draws a plain rule.
        if (commit) edited.setLabel(editor.getValue());
        ui.hook().serverlistplus$remove(editor);
        editor = null;
        edited = null;
        // Runs on cancel too, so the list is rebuilt whether or not the label changed.
        ui.changed();
    }

    /** Per-frame check: an editor that lost focus commits and closes. */
    void tick() {
        // Losing focus counts as confirmation, not cancel; only Escape discards the text.
        if (editor != null && !editor.isFocused()) finishEditing(true);
    }

    /** A press away from the editor commits it. */
    void pressAnywhere(Pointer pointer) {
        if (editor != null && !editor.isMouseOver(pointer.x(), pointer.y())) finishEditing(true);
    }

    /** Enter commits and Escape cancels an open editor. Returns true when consumed. */
    boolean key(Key key) {
        if (editor != null && (key == Key.CONFIRM || key == Key.ESCAPE)) {
            // Both keys close the editor, but only CONFIRM writes the label.
            finishEditing(key == Key.CONFIRM);
            return true;
        }
        return false;
    }

    /** Mouse-down on one of our divider rows: right-click menu, double-click rename, drag start. */
    boolean press(DividerEntry entry, Pointer pointer) {
        Divider divider = entry.divider();
        if (pointer.isRight()) {
            openMenu(divider, (int) pointer.x(), (int) pointer.y());
            return true;
        }
        if (!pointer.isLeft()) return false;
        // Double-click renames.
        long now = System.currentTimeMillis();
        // Identity comparison: the second click must land on the same Divider object within 400
        // ms.
        if (divider == lastClicked && now - lastClickTime < DOUBLE_CLICK_MILLIS) {
            // Cleared so a third quick click starts a new pair instead of renaming again.
            lastClicked = null;
            startEditing(divider);
            return true;
        }
        lastClicked = divider;
        lastClickTime = now;
        // Start tracking a potential reorder drag.
        pressed = divider;
        pressX = pointer.x();
        pressY = pointer.y();
        // Returns false so the press still reaches the list; the drag only begins once the cursor
        // moves.
        return false;
    }

    /** A press that did not hit one of our rows cancels a pending reorder drag. */
    void pressElsewhere() {
        pressed = null;
    }

    /** Whether a reorder drag is pending or active. */
    boolean isDragging() {
        return pressed != null;
    }

    /** Per-frame drag: starts the reorder ghost once the cursor moves, then tracks the drop target. */
    boolean drag(Pointer pointer) {
        if (pressed == null || !pointer.isLeft()) return false;
        if (ghost == null) {
            // A 5-pixel dead zone keeps a plain click from turning into a drag: moving (3, 4) from
            // the press is exactly 5 and starts it.
            if (Math.hypot(pointer.x() - pressX, pointer.y() - pressY) < ServerDragging.THRESHOLD) return false;
            String preview = pressed.label().isEmpty() ? "\u2500\u2500\u2500\u2500\u2500\u2500" : "\u2500\u2500 " + pressed.label() + " \u2500\u2500";
            ghost = new DragGhost(ui.font(), Component.literal(preview));
            ui.hook().serverlistplus$addOverlay(ghost);
        }

        ServerSelectionList list = ui.list();
        ServerSelectionList.Entry over = ServerListBridge.childAt(list, pointer.x(), pointer.y());
        int left = list.getX() + (list.getWidth() - list.getRowWidth()) / 2;
        targetValid = true;
        if (over instanceof ServerSelectionList.OnlineServerEntry server) {
            int[] bounds = ServerListBridge.rowBounds(list, server);
            // The row's midpoint decides the side: the upper half drops above this server, the
            // lower half above the next one.
            boolean below = pointer.y() > (bounds[0] + bounds[1]) / 2.0;
            List<ServerSelectionList.OnlineServerEntry> shown = ServerListBridge.shownServers(list);
            String serverKey = ServerView.key(server.getServerData());
            // Targets are always stored as the key of the entry the divider sits above; a drop
            // below a server becomes "above its successor".
            target = below ? DividerLayout.nextAnchor(shown, s -> ServerView.key(s.getServerData()), serverKey)
                    : serverKey;
            ghost.setLine(below ? bounds[1] + 2 : bounds[0] - 2, left, left + list.getRowWidth());
        } else if (over instanceof DividerEntry other && other.divider() != pressed) {
            target = other.divider().beforeKey();
            int[] bounds = ServerListBridge.rowBounds(list, other);
            ghost.setLine(bounds[0] - 2, left, left + list.getRowWidth());
        } else if (over == null && list.isMouseOver(pointer.x(), pointer.y())) {
            // Empty list space below the rows gives a null target, which here stands for the end
            // of the list.
            target = null;
            ghost.setLine(-1, 0, 0);
        } else {
            // Outside the list the drop is rejected and the ghost shows as invalid.
            targetValid = false;
            ghost.setLine(-1, 0, 0);
        }
        ghost.setValid(targetValid);
        return true;
    }

    /** Release: ends the reorder drag. Returns true when this controller consumed the release. */
    boolean release() {
        // Cleared before the ghost check so a press that never became a drag still ends the
        // pending state.
        Divider dragged = pressed;
        pressed = null;
        // Without a ghost the cursor never left the dead zone, so the release is left to the list.
        if (dragged == null || ghost == null) return false;
        ui.hook().serverlistplus$remove(ghost);
        ghost = null;
        if (targetValid) {
            dragged.setBeforeKey(target);
            ui.changed();
        }
        return true;
    }
}
