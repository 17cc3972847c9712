/*
 * Rearranges the multiplayer server list into this mod's view. When online servers update, the
 * hook just before vanilla's refreshEntries call indexes the server keys, arranges the online
 * entries by the screen's query and its hidden-expanded flag, loads every entry's icon, and stores
 * the display rows with dividers in two fields. After refreshEntries has rebuilt the children,
 * those stored rows are turned into the final child list, with divider entries, a hidden-section
 * header and the shown hidden entries, and the earlier selection is restored. The two fields are
 * the only state passed between the hooks, so the arrange step must run before refreshEntries in
 * the same update. It also caps row width and exposes the screen and scrolling to the hook
 * interface.
 */
package me.bellalio.serverlistplus.mixin;

import java.util.ArrayList;
import java.util.List;

import me.bellalio.serverlistplus.ServerListPlus;
import me.bellalio.serverlistplus.bridge.MultiplayerScreenHook;
import me.bellalio.serverlistplus.bridge.ServerEntryHook;
import me.bellalio.serverlistplus.bridge.ServerKeys;
import me.bellalio.serverlistplus.bridge.ServerSelectionListHook;
import me.bellalio.serverlistplus.bridge.ServerView;
import me.bellalio.serverlistplus.core.query.Query;
import me.bellalio.serverlistplus.core.style.Styled;
import me.bellalio.serverlistplus.core.view.DividerLayout;
import me.bellalio.serverlistplus.ui.serverlist.DividerEntry;
import me.bellalio.serverlistplus.ui.serverlist.HiddenSectionEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerList;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerSelectionList.class)
public abstract class ServerSelectionListMixin extends ObjectSelectionList<ServerSelectionList.Entry> implements ServerSelectionListHook {

    @Unique private static final int DIVIDER_COLOR = 0xFFA0A0A0;

    @Shadow @Final private JoinMultiplayerScreen screen;
    @Shadow @Final private List<ServerSelectionList.OnlineServerEntry> onlineServers;

    private ServerSelectionListMixin(final Minecraft minecraft, final int width, final int height, final int y, final int itemHeight) {
        super(minecraft, width, height, y, itemHeight);
    }

    /// The display rows of the last list refresh, filtered, sorted, grouped;
    /// computed in [#serverlistplus$arrange].
    @Unique private List<DividerLayout.Row<ServerSelectionList.OnlineServerEntry>> serverlistplus$rows = List.of();
    /// The arrangement of the last refresh.
    @Unique private ServerView.Arrangement serverlistplus$arrangement = ServerView.Arrangement.EMPTY;

    @Override
    public JoinMultiplayerScreen serverlistplus$screen() {
        return this.screen;
    }

    @Override
    public void serverlistplus$scrollTo(final ServerSelectionList.Entry entry) {
        super.scrollToEntry(entry);
    }

    /// Keeps rows at most 30 px narrower than the list.
    @Inject(method = "getRowWidth", at = @At("RETURN"), cancellable = true)
    private void serverlistplus$fitRows(final CallbackInfoReturnable<Integer> cir) {
        // Example: a 250 px wide list gives a 220 px slot, so a vanilla row width of 305 becomes
        // 220 while 200 is left as it is.
        final int slot = this.getWidth() - 30;
        if (slot < cir.getReturnValueI()) cir.setReturnValue(slot);
    }

    /// Recomputes the arrangement before vanilla rebuilds the entries and loads every entry's icon.
    @Inject(
        method = "updateOnlineServers",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/multiplayer/ServerSelectionList;refreshEntries()V"))
    private void serverlistplus$arrange(final ServerList servers, final CallbackInfo ci) {
        final var hook = ((MultiplayerScreenHook) (Object) this.screen);
        final Query query = hook.serverlistplus$query();
        // Keys are indexed from the incoming list before ServerView.arrange runs.
        ServerKeys.index(servers);
        this.serverlistplus$arrangement = ServerView.arrange(this.onlineServers, query, hook.serverlistplus$hiddenExpanded());
        // Icons are loaded for every online entry, including those the arrangement leaves out of
        // view.
        for (ServerSelectionList.OnlineServerEntry entry : this.onlineServers)
            ((ServerEntryHook) entry).serverlistplus$loadIcon();
        // Rows are built only from the visible part of the arrangement; hidden entries are added
        // separately after refresh.
        this.serverlistplus$rows = ServerView.withDividers(this.serverlistplus$arrangement.visible(), query);
    }
    
    /// Adds divider rows and the hidden-section tail;
    /// vanilla rebuilds children from `onlineServers` on every refresh, so both are redone each time.
    @Inject(method = "refreshEntries", at = @At("TAIL"))
    private void serverlistplus$addDividers(final CallbackInfo ci) {
        final ServerView.Arrangement arrangement = this.serverlistplus$arrangement;
        final boolean hasLines = this.serverlistplus$rows.stream()
            .anyMatch(DividerLayout.Line.class::isInstance);
        // With no divider lines and no hidden section, vanilla's rebuilt children stay as they
        // are.
        if (!hasLines && !arrangement.hasHiddenSection()) return;

        final var self = (ServerSelectionList) (Object) this;
        // The selection is read before replaceEntries so it can be restored afterwards.
        final var selected = this.getSelected();
        final Styled style = ServerListPlus.store().style(ServerView.tab());
        // The tab's style colour at full alpha is the default divider colour, falling back to
        // DIVIDER_COLOR when there is no style or no colour.
        final int color = style != null && style.color() != null ? style.color().argb(255) : DIVIDER_COLOR;

        final List<ServerSelectionList.Entry> entries = new ArrayList<>();
        for (DividerLayout.Row<ServerSelectionList.OnlineServerEntry> row : this.serverlistplus$rows)
            switch (row) {
                case DividerLayout.Server<ServerSelectionList.OnlineServerEntry> s -> entries.add(s.value());
                case DividerLayout.Line<ServerSelectionList.OnlineServerEntry> line -> entries.add(
                    new DividerEntry(this.screen, line.divider(),
                        line.divider().color() != null ? line.divider().color().argb(255) : color)
                );
            }

        if (arrangement.hasHiddenSection()) {
            entries.add(new HiddenSectionEntry(
                this.screen, arrangement.hiddenCount(), arrangement.hiddenExpanded()));
            // The header carries the hidden count and expanded flag, and the shown hidden entries
            // follow it.
            entries.addAll(arrangement.hiddenShown());
        }

        // Entries other than online servers are kept after them.
        for (var entry : this.children())
            if (!(entry instanceof ServerSelectionList.OnlineServerEntry)) entries.add(entry);

        this.replaceEntries(entries);
        // The selection is put back only when the same entry is still in the new list.
        if (selected != null && entries.contains(selected)) self.setSelected(selected);
    }
}
