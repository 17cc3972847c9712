/*
 * Adds search, folder tabs, sorting, multi-select and auto-refresh to the multiplayer screen by
 * implementing MultiplayerScreenHook, whose accessors let ServerListUi and ServerView read and
 * drive the screen's list, servers and widgets. After vanilla init it adds a search box first in
 * input order, builds a fresh ServerListUi and creates an AutoRefresh once. Each tick advances the
 * UI, the auto-refresh and a throttled live re-sort. Keyboard and mouse events reach the UI before
 * vanilla, and the add and edit callbacks file servers into folders before saving.
 */
package me.bellalio.serverlistplus.mixin;

import java.util.ArrayList;
import java.util.List;

import me.bellalio.serverlistplus.ServerListPlus;
import me.bellalio.serverlistplus.bridge.AutoRefresh;
import me.bellalio.serverlistplus.bridge.MultiplayerScreenHook;
import me.bellalio.serverlistplus.bridge.ServerView;
import me.bellalio.serverlistplus.compat.Key;
import me.bellalio.serverlistplus.compat.Pointer;
import me.bellalio.serverlistplus.core.model.Folder;
import me.bellalio.serverlistplus.core.model.Store;
import me.bellalio.serverlistplus.core.naming.FolderPath;
import me.bellalio.serverlistplus.core.query.Query;
import me.bellalio.serverlistplus.core.sort.SortMode;
import me.bellalio.serverlistplus.ui.serverlist.DividerEntry;
import me.bellalio.serverlistplus.ui.serverlist.HiddenSectionEntry;
import me.bellalio.serverlistplus.ui.serverlist.ServerListUi;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(JoinMultiplayerScreen.class)
public abstract class JoinMultiplayerScreenMixin extends Screen implements MultiplayerScreenHook {
    /**
     * Used both as the search box's message and as its placeholder hint.
     */
    @Unique private static final Component SEARCH_HINT = Component.translatable("serverlistplus.search.hint")
            .withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY);
    @Unique private static final int ROW_HEIGHT = 20;
    // Minimum gap between live re-sorts.
    @Unique private static final long LIVE_SORT_INTERVAL_NANOS = 1_000_000_000L;
    @Shadow protected ServerSelectionList serverSelectionList;
    @Shadow private ServerList servers;
    @Shadow private ServerData editingServer;
    @Shadow private Button joinButton;
    @Shadow public abstract void join(ServerData server);

    /**
     * The search text outlives re-inits: init seeds the new box from it, and incoming text is
     * compared against it to skip updates that change nothing.
     */
    @Unique private String serverlistplus$search = "";
    /**
     * Parsed form of serverlistplus$search, kept in step by onSearchChanged, and Query.EMPTY until
     * something is typed.
     */
    @Unique private Query serverlistplus$query = Query.EMPTY;
    @Unique private EditBox serverlistplus$searchBox;
    @Unique private ServerListUi serverlistplus$ui;
    /**
     * System.nanoTime stamp of the last live re-sort, used to keep re-sorts at least
     * LIVE_SORT_INTERVAL_NANOS apart.
     */
    @Unique private long serverlistplus$lastLiveSort;
    /**
     * Created on the first init and kept across later inits, unlike the UI, which is rebuilt each
     * time.
     */
    @Unique private AutoRefresh serverlistplus$autoRefresh;
    // Whether the hidden section is expanded.
    @Unique private boolean serverlistplus$hiddenExpanded;

    protected JoinMultiplayerScreenMixin(Component title) {
        super(title);
    }

    @Override
    public Query serverlistplus$query() {
        return serverlistplus$query;
    }

    @Override
    public String serverlistplus$search() {
        return serverlistplus$search;
    }

    @Override
    public void serverlistplus$setSearch(String value) {
        // Route through the box so its responder sees the new text; without a
        // box the text is applied directly.
        if (serverlistplus$searchBox != null) {
            serverlistplus$searchBox.setValue(value);
        } else {
            serverlistplus$onSearchChanged(value);
        }
    }

    @Override
    public boolean serverlistplus$hiddenExpanded() {
        return serverlistplus$hiddenExpanded;
    }

    @Override
    public void serverlistplus$setHiddenExpanded(boolean expanded) {
        serverlistplus$hiddenExpanded = expanded;
    }

    @Override
    public EditBox serverlistplus$searchBox() {
        return serverlistplus$searchBox;
    }

    @Override
    public ServerSelectionList serverlistplus$list() {
        return serverSelectionList;
    }

    @Override
    public ServerList serverlistplus$servers() {
        return servers;
    }

    @Override
    public boolean serverlistplus$isMultiSelected(ServerData server) {
        // Returns false before init, while no UI exists.
        return serverlistplus$ui != null && serverlistplus$ui.isMultiSelected(server);
    }

    @Override
    public void serverlistplus$frame() {
        if (serverlistplus$ui != null) {
            serverlistplus$ui.frame();
        }
    }

    @Override
    public void serverlistplus$add(AbstractWidget widget) {
        addRenderableWidget(widget);
    }

    @Override
    public boolean serverlistplus$isCardCovering() {
        return serverlistplus$ui != null && serverlistplus$ui.isCardCovering();
    }

    @Override
    public void serverlistplus$addOverlay(AbstractWidget widget) {
        // addRenderableOnly draws the widget without adding it to children, so the widget gets no
        // input.
        addRenderableOnly(widget);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void serverlistplus$addInFront(AbstractWidget widget) {
        addRenderableOnly(widget);
        // Putting the widget first in children makes it get input before the list does; it is
        // drawn only through addRenderableOnly. children() hands out the screen's own list under a
        // wildcard type, so it is cast back to add to it.
        ((List<GuiEventListener>) children()).addFirst(widget);
    }

    @Override
    public void serverlistplus$remove(AbstractWidget widget) {
        removeWidget(widget);
    }

    @Override
    public void serverlistplus$focus(AbstractWidget widget) {
        setFocused(widget);
    }

    @Override
    public void serverlistplus$join(ServerData server) {
        join(server);
    }

    @Override
    public void serverlistplus$refresh() {
        ServerView.refresh(serverSelectionList, servers);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void serverlistplus$addControls(CallbackInfo ci) {
        EditBox box = new EditBox(font, 0, 0, 100, 20, SEARCH_HINT);
        box.setMaxLength(256);
        // Restores the earlier search text on re-init, and the responder isn't set yet, so this
        // doesn't call onSearchChanged.
        box.setValue(serverlistplus$search);
        box.setHint(SEARCH_HINT);
        box.setResponder(this::serverlistplus$onSearchChanged);
        serverlistplus$searchBox = box;
        // addInFront puts the box first in children, so it gets input before the list does.
        serverlistplus$addInFront(box);

        // A new ServerListUi is made on every init, replacing the previous one, and layoutList
        // places it for the current size.
        serverlistplus$ui = new ServerListUi(this);
        serverlistplus$ui.layoutList();
        if (serverlistplus$autoRefresh == null) {
            // The cast goes through Object because the compiler sees this as the mixin class, not
            // as JoinMultiplayerScreen.
            serverlistplus$autoRefresh = new AutoRefresh((JoinMultiplayerScreen) (Object) this);
        }
    }

    @Inject(method = "repositionElements", at = @At("TAIL"))
    private void serverlistplus$reposition(CallbackInfo ci) {
        if (serverlistplus$ui != null) {
            // Lays the UI out again after vanilla has repositioned its own widgets.
            serverlistplus$ui.layoutList();
        }
    }

    @Unique
    private void serverlistplus$onSearchChanged(String value) {
        // Text equal to the current search is ignored, so setting the same value twice does
        // nothing.
        if (value.equals(serverlistplus$search)) {
            return;
        }
        boolean wasEmpty = serverlistplus$query.isEmpty();
        serverlistplus$search = value;
        serverlistplus$query = Query.parse(value);
        // A query that was empty and stays empty skips showFromTop, so the scroll position is
        // kept.
        if (wasEmpty && serverlistplus$query.isEmpty()) {
            return;
        }
        // The query changed: show the matches from the top.
        ServerView.showFromTop(serverSelectionList, servers);
    }

    @Override
    public void serverlistplus$setSort(SortMode mode) {
        // The mode is stored in the view and saved first, then the sort tooltip and the list are
        // updated.
        ServerListPlus.store().view().setSort(mode);
        ServerListPlus.save();
        if (serverlistplus$ui != null) {
            serverlistplus$ui.updateSortTooltip();
        }
        ServerView.refresh(serverSelectionList, servers);
    }

    @Inject(method = "removed", at = @At("HEAD"))
    private void serverlistplus$removed(CallbackInfo ci) {
        if (serverlistplus$ui != null) {
            // Closes the UI at the start of removed, and a fresh UI is built on the next init.
            serverlistplus$ui.close();
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void serverlistplus$tick(CallbackInfo ci) {
        if (serverlistplus$ui != null) {
            serverlistplus$ui.tick();
        }
        if (serverlistplus$autoRefresh != null) {
            // The interval is read from the store on each tick, so a changed setting takes effect
            // without reopening the screen.
            serverlistplus$autoRefresh.tick(serverSelectionList, ServerListPlus.store().view().autoRefreshSeconds());
        }
        serverlistplus$liveSort();
    }

    // For live sorts: re-sorts at most once per interval, and only when the
    // shown or hidden part of the list is out of order.
    @Unique
    private void serverlistplus$liveSort() {
        SortMode mode = ServerView.sortMode();
        if (!mode.isLive()) {
            return;
        }
        long now = System.nanoTime();
        // With an interval of 1,000,000,000 ns, a check 0.4 s after the last re-sort returns here,
        // and checks resume once a full second has passed.
        if (now - serverlistplus$lastLiveSort < LIVE_SORT_INTERVAL_NANOS) {
            return;
        }
        List<ServerSelectionList.OnlineServerEntry> shown = new ArrayList<>();
        List<ServerSelectionList.OnlineServerEntry> hidden = new ArrayList<>();
        // part switches from shown to hidden at the HiddenSectionEntry, so later online entries
        // count as hidden, while divider and other rows are skipped.
        List<ServerSelectionList.OnlineServerEntry> part = shown;
        for (ServerSelectionList.Entry entry : serverSelectionList.children()) {
            if (entry instanceof HiddenSectionEntry) {
                part = hidden;
            } else if (entry instanceof ServerSelectionList.OnlineServerEntry online) {
                part.add(online);
            }
        }
        if (ServerView.SORTER.isSorted(shown, mode)
                && ServerView.SORTER.isSorted(hidden, mode)) {
            return;
        }
        // The stamp moves only when a re-sort runs, so an in-order list is checked again on every
        // tick once the interval has passed.
        serverlistplus$lastLiveSort = now;
        ServerView.refresh(serverSelectionList, servers);
    }

    @Inject(method = "onSelectedChange", at = @At("TAIL"))
    private void serverlistplus$selectionChanged(CallbackInfo ci) {
        if (serverlistplus$ui != null) {
            serverlistplus$ui.selectedChanged();
        }
    }

    // Divider and hidden-section rows can't be joined.
    @Inject(method = "onSelectedChange", at = @At("TAIL"))
    private void serverlistplus$noJoinOnDivider(CallbackInfo ci) {
        // Injected at TAIL, so it overrides whatever state vanilla gave the join button for the
        // new selection.
        if (serverSelectionList.getSelected() instanceof DividerEntry
                || serverSelectionList.getSelected() instanceof HiddenSectionEntry) {
            joinButton.active = false;
        }
    }

    @Inject(method = "addServerCallback", at = @At("HEAD"))
    private void serverlistplus$beforeAdd(boolean confirmed, CallbackInfo ci) {
        // A cancelled add dialog changes nothing and saves nothing.
        if (!confirmed) {
            return;
        }
        // Folder routing beats the active tab: a slash prefix in the name always
        // decides where the server lands (the prefix never stays in the name); the
        // active tab is only the fallback home when it's a plain folder.
        Folder folder = serverlistplus$takeFolderPrefix(editingServer);
        String tab = ServerListPlus.store().view().tab();
        if (folder == null) {
            // Smart folders choose members by query, so a smart active tab is never used as a home
            // and the server stays unfiled.
            folder = ServerListPlus.store().folder(tab)
                    .filter(open -> !open.isSmart())
                    .orElse(null);
        }
        if (folder != null) {
            // metaOrCreate gives the new server metadata when it has none, so the folder id can be
            // recorded.
            ServerView.metaOrCreate(editingServer).addToFolder(folder.id());
        }
        // Saves even when no folder was chosen, because taking the prefix may have created a
        // folder.
        ServerListPlus.save();
    }

    // Editing a server to "<folder>/<name>" files the selected entry into <folder>.
    @Inject(method = "editServerCallback", at = @At("HEAD"))
    private void serverlistplus$beforeEdit(boolean confirmed, CallbackInfo ci) {
        if (!confirmed) {
            return;
        }
        // The prefix is stripped from editingServer's name, while folder membership goes on the
        // selected entry's own ServerData.
        Folder folder = serverlistplus$takeFolderPrefix(editingServer);
        if (folder != null
                && serverSelectionList.getSelected() instanceof ServerSelectionList.OnlineServerEntry entry) {
            ServerView.metaOrCreate(entry.getServerData()).addToFolder(folder.id());
            ServerListPlus.save();
        }
    }

    // Splits a "<folder>/<name>" name, retargets `server` at the leaf name, and
    // returns the plain folder the prefix names, creating it when there is none.
    // Returns null, leaving the server untouched, when there's no valid prefix.
    @Unique
    private Folder serverlistplus$takeFolderPrefix(ServerData server) {
        // An empty result from FolderPath.parse means there is no usable prefix, and the name
        // stays as typed.
        FolderPath.Split split = FolderPath.parse(server.name).orElse(null);
        if (split == null) {
            return null;
        }
        Store store = ServerListPlus.store();
        // A smart folder with that name is passed over, and a new plain folder is added instead;
        // for example "Survival/Hub" files the server into plain folder "Survival" and renames it
        // "Hub".
        Folder folder = store.folderNamed(split.folder())
                .filter(existing -> !existing.isSmart())
                .orElseGet(() -> store.addFolder(new Folder(split.folder())));
        // This runs at the callback's HEAD, so vanilla then stores the server under the leaf name.
        server.name = split.name();
        return folder;
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void serverlistplus$keyPressed(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        // Key code 70 (F) together with control is treated as the find shortcut.
        boolean find = event.shortcutKey() == 70 && event.hasControlDownWithQuirk();
        // Find takes priority over confirm and escape, and every other key maps to OTHER and still
        // goes to the UI.
        Key key = find ? Key.FIND
                : event.isConfirmation() ? Key.CONFIRM
                : event.isEscape() ? Key.ESCAPE
                : Key.OTHER;
        // handleKey sets a return value only when it consumes the key, and otherwise vanilla
        // keyPressed runs as usual.
        serverlistplus$handleKey(key, cir);
    }

    @Unique
    private void serverlistplus$handleKey(Key key, CallbackInfoReturnable<Boolean> cir) {
        // The UI gets first say on every key, Find included. Only when it declines does Find open
        // the search, or Escape clear a focused, non-empty search box.
        if (serverlistplus$ui != null && serverlistplus$ui.key(key)) {
            cir.setReturnValue(true);
        } else if (key == Key.FIND && serverlistplus$ui != null) {
            serverlistplus$ui.openSearch();
            cir.setReturnValue(true);
        } else if (key == Key.ESCAPE && serverlistplus$searchBox != null
                && serverlistplus$searchBox.isFocused() && !serverlistplus$searchBox.getValue().isEmpty()) {
            // super.keyPressed would navigate back off the whole screen — clearing
            // the filter is the more useful escape while it is focused
            serverlistplus$searchBox.setValue("");
            cir.setReturnValue(true);
        }
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        if (serverlistplus$ui != null) {
            // Pointer moves are passed on without being consumed, so vanilla mouseMoved still
            // runs.
            serverlistplus$ui.pointerMoved(mouseX, mouseY);
        }
        super.mouseMoved(mouseX, mouseY);
    }

    // The UI gets the wheel first; vanilla otherwise.
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (serverlistplus$ui != null && serverlistplus$ui.scroll(mouseX, mouseY, deltaY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A press the UI consumes skips vanilla and afterClick. Otherwise afterClick runs after
        // vanilla has handled the click, whether or not vanilla used it.
        if (serverlistplus$ui != null && serverlistplus$ui.press(
                new Pointer(event.x(), event.y(), event.button(), event.hasShiftDown(), event.hasControlDownWithQuirk()))) {
            return true;
        }
        boolean used = super.mouseClicked(event, doubleClick);
        if (serverlistplus$ui != null) {
            serverlistplus$ui.afterClick();
        }
        return used;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        // Unlike a press, drag and release pointers carry no shift or control flags.
        if (serverlistplus$ui != null && serverlistplus$ui.drag(
                new Pointer(event.x(), event.y(), event.button()))) {
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        boolean used = serverlistplus$ui != null
                && serverlistplus$ui.release(new Pointer(event.x(), event.y(), event.button()));
        // Vanilla's release runs even when the UI used the event, and the result is true if either
        // of them handled it.
        return super.mouseReleased(event) || used;
    }
}
