/*
 * Extends each online server row in the multiplayer list: vanilla's draw gets a blank name when
 * the name is styled, and after vanilla's draw the styled name is redrawn and a details strip of
 * pin, note glyph, activity info and tags is laid out left to right from the name up to where the
 * status text begins. Before vanilla's draw, rows that are multi-selected but not the primary
 * selection get an outline box. Shift+Up/Down is intercepted so the screen's sort mode decides
 * whether the row moves. The position of the last drawn note is kept per row, so the screen can
 * ask through the hook whether the mouse is over it.
 */
package me.bellalio.serverlistplus.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.Arrays;

import me.bellalio.serverlistplus.bridge.MultiplayerScreenHook;
import me.bellalio.serverlistplus.bridge.ServerEntryHook;
import me.bellalio.serverlistplus.bridge.ServerListBridge;
import me.bellalio.serverlistplus.bridge.ServerView;
import me.bellalio.serverlistplus.compat.Gfx;
import me.bellalio.serverlistplus.core.model.Activity;
import me.bellalio.serverlistplus.core.model.ServerMeta;
import me.bellalio.serverlistplus.core.sort.SortMode;
import me.bellalio.serverlistplus.ui.text.InfoText;
import me.bellalio.serverlistplus.ui.text.NameText;
import me.bellalio.serverlistplus.ui.text.NotePreview;
import me.bellalio.serverlistplus.ui.widget.Glyph;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerSelectionList.OnlineServerEntry.class)
public abstract class OnlineServerEntryMixin implements ServerEntryHook {

    @Unique private static final int NAME_COLOR = 0xFFFFFFFF;
    @Unique private static final int DETAILS_COLOR = 0xFF8C8C8C;

    @Unique private static final int TAG_TEXT = 0xFFF0F0F0;
    /**
     * Width kept free at the right edge of the content, subtracted in serverlistplus$statusLeft
     * along with the status text and STATUS_GAP.
     */
    @Unique private static final int PING_ICON_SPACE = 20;
    @Unique private static final int STATUS_GAP = 6;
    /**
     * X offset of the name from the row's content left; the details strip starts from the same
     * point.
     */
    @Unique private static final int NAME_OFFSET = 35;
    /**
     * Name of the vanilla draw method, shared by the three injectors below that target it.
     */
    @Unique private static final String RENDER_METHOD = "extractContent";
    @Unique private static final int PIN_COLOR = 0xFFE5484D;
    @Unique private static final int NOTE_COLOR = 0xFFE8C468;

    @Shadow @Final private JoinMultiplayerScreen screen;
    @Shadow @Final private ServerData serverData;
    @Shadow private byte[] lastIconBytes;
    @Shadow private boolean uploadServerIcon(final byte[] iconBytes) {
        throw new AssertionError();
    }
    @Shadow private void refreshStatus() { throw new AssertionError(); }

    /// Position of the note glyph in the last drawn row; `Integer.MIN_VALUE` when none was drawn.
    /// [#serverlistplus$overNote] tests the mouse against it.
    @Unique private int serverlistplus$noteX = Integer.MIN_VALUE;
    /**
     * Only meaningful while serverlistplus$noteX is not Integer.MIN_VALUE.
     */
    @Unique private int serverlistplus$noteY;

    @Override
    public void serverlistplus$refreshStatus() {
        this.refreshStatus();
    }

    @Override
    public void serverlistplus$loadIcon() {
        byte[] iconBytes = this.serverData.getIconBytes();
        // Arrays.equals treats two nulls as equal, so a missing icon that is still missing
        // triggers no upload; lastIconBytes is only updated when the upload reports success, so a
        // failed upload is tried again on the next call.
        if (!Arrays.equals(iconBytes, this.lastIconBytes) && uploadServerIcon(iconBytes)) {
            this.lastIconBytes = iconBytes;
        }
    }

    @Override
    public boolean serverlistplus$isOverNotes(double mouseX, double mouseY) {
        return serverlistplus$overNote(serverlistplus$noteX, serverlistplus$noteY, mouseX, mouseY);
    }

    @Unique
    private static boolean serverlistplus$overNote(int noteX, int noteY, double mouseX, double mouseY) {
        // The hit box reaches 2 px left of and above the glyph and 1 px past its right and bottom
        // edges; the Integer.MIN_VALUE check makes a row with no drawn note never count as
        // hovered.
        return noteX != Integer.MIN_VALUE
            && mouseX >= noteX - 2 && mouseX <= noteX + Glyph.NOTE.width() + 1
            && mouseY >= noteY - 2 && mouseY <= noteY + Glyph.NOTE.height() + 1;
    }

    @Unique
    private boolean serverlistplus$moveByKey(final boolean up) {
        var hook = ((MultiplayerScreenHook) (Object) this.screen);
        // In vanilla order the key is left to the list's own handling.
        if (ServerView.showsVanillaOrder(this.screen.getServers(), hook.serverlistplus$query())) return false;
        // Only manual order moves the entry; in any other sort mode the key is swallowed without a
        // move.
        if (ServerView.sortMode() == SortMode.MANUAL) {
            ServerListBridge.moveByKey(
                hook.serverlistplus$list(),
                this.screen.getServers(),
                (ServerSelectionList.OnlineServerEntry) (Object) this,
                up
            );
        }
        // Consumed in sorted modes too, so vanilla's handling doesn't run.
        return true;
    }

    /// Shift+Up/Down reorders servers in this mod's view.
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void serverlistplus$keyPressed(final KeyEvent keyEvent, final CallbackInfoReturnable<Boolean> cir) {
        // Injected at HEAD, so setting the return value cancels vanilla's keyPressed; when
        // moveByKey returns false nothing is set and vanilla runs as usual.
        if (keyEvent.hasShiftDown() && (keyEvent.isUp() || keyEvent.isDown())
            && serverlistplus$moveByKey(keyEvent.isUp())) cir.setReturnValue(true);
    }

    @Unique
    private int serverlistplus$statusLeft(final Font font, final int contentRight) {
        // Incompatible servers show their version in place of the status, so that is the text
        // whose width is measured; a null component counts as zero width.
        Component status = this.serverData.state() == ServerData.State.INCOMPATIBLE ? this.serverData.version : this.serverData.status;
        final int statusWidth = status == null ? 0 : font.width(status);
        // Gives the rightmost x the details may reach, e.g. contentRight 300 with a 40 px status
        // gives 300 - 20 - 40 - 6 = 234.
        return contentRight - PING_ICON_SPACE - statusWidth - STATUS_GAP;
    }

    /// First form of the activity info that fits the room, or `null` if none does.
    @Unique
    private static net.minecraft.network.chat.Component serverlistplus$fittingSummary(
        final Font font,
        final Activity activity,
        final int room) {
        // Forms are tried in this order, so the full summary wins whenever it fits; null forms are
        // skipped, and a zero or negative room makes every form fail.
        for (net.minecraft.network.chat.Component text : new net.minecraft.network.chat.Component[]{
            InfoText.summary(activity),
            InfoText.lastPlayed(activity),
            InfoText.playtimeOrNull(activity)
        }) {
            if (text != null && font.width(text) <= room) return text;
        }
        return null;
    }

    /// Draws the clock together with its full summary tooltip; returns the x after the symbol.
    @Unique
    private static int serverlistplus$drawClock(
        final Gfx gfx,
        final Font font,
        final net.minecraft.network.chat.Component summary,
        int x,
        final int y,
        final int limit,
        final int mouseX,
        final int mouseY) {
        final Glyph clock = Glyph.CLOCK;
        // A clock that would pass the limit is not drawn and x is returned unchanged, so the
        // caller's cursor does not move.
        if (x + clock.width() > limit) return x;
        final boolean over =
            mouseX >= x - 1 && mouseX <= x + clock.width() && mouseY >= y - 1 && mouseY <= y + clock.height();
        clock.draw(gfx, x, y, over ? TAG_TEXT : DETAILS_COLOR);
        if (over) gfx.tooltip(font, summary, mouseX, mouseY);
        // 5 px of spacing follow the symbol, the same gap used after inline text and the note
        // glyph.
        return x + clock.width() + 5;
    }

    /// Everything after the server name: pin, note, the activity info and tags.
    ///
    /// Custom info starts right next to the name instead of the right edge.
    @Unique
    private void serverlistplus$drawDetails(
        final Gfx gfx,
        final int contentX,
        final int contentY,
        final int contentRight,
        int mouseX,
        int mouseY,
        boolean hovered) {
        // While the screen reports its card covering the list, the mouse is moved to
        // Integer.MIN_VALUE and hover is cleared, so no hit test, highlight or tooltip in this row
        // can fire.
        if (((MultiplayerScreenHook) (Object) this.screen).serverlistplus$isCardCovering()) {
            mouseX = Integer.MIN_VALUE;
            mouseY = Integer.MIN_VALUE;
            hovered = false;
        }
        final Font font = Minecraft.getInstance().font;
        final int y = contentY + 1;
        // Styled names are drawn here; vanilla's draw gets a blank name.
        final net.minecraft.network.chat.Component name = NameText.of(this.serverData.name);
        if (NameText.isStyled(this.serverData.name)) gfx.text(font, name, contentX + NAME_OFFSET, y, NAME_COLOR);
        // The cursor starts 4 px after the name's width whether or not the name was drawn here,
        // since vanilla draws plain names at the same offset.
        int x = contentX + NAME_OFFSET + font.width(name) + 4;
        final int limit = serverlistplus$statusLeft(font, contentRight);

        // The pin is drawn without checking the limit, unlike the note, activity info and tags.
        if (ServerView.isPinned(this.serverData)) {
            Glyph.PIN.draw(gfx, x, y, PIN_COLOR);
            x += Glyph.PIN.width() + 4;
        }

        var meta = ServerView.meta(this.serverData);

        // The hit area is remembered for mouse handling; a note that doesn't fit gets none.
        serverlistplus$noteX = Integer.MIN_VALUE;
        // The noteX reset above happens before this check, so a note that no longer fits or was
        // removed leaves no stale hit area from an earlier frame.
        if (meta != null && !meta.notes().isBlank() && x + Glyph.NOTE.width() <= limit) {
            serverlistplus$noteX = x;
            serverlistplus$noteY = y;
            final boolean overNote = serverlistplus$overNote(x, y, mouseX, mouseY);
            Glyph.NOTE.draw(gfx, x, y, overNote ? TAG_TEXT : NOTE_COLOR);
            if (overNote)
                gfx.tooltip(font, NotePreview.tooltip(font, meta.notes()), mouseX, mouseY);
            x += Glyph.NOTE.width() + 5;
        }

        // Empty activity has no summary and nothing is drawn.
        final Activity activity = ServerView.activity(this.serverData);
        final net.minecraft.network.chat.Component summary = InfoText.summary(activity);
        // The mode is read only when a summary exists, so empty activity draws nothing in any
        // mode.
        if (summary != null) switch (ServerView.detailsMode()) {
            case INLINE -> {
                final net.minecraft.network.chat.Component inline =
                    serverlistplus$fittingSummary(font, activity, limit - x);
                // Example: with limit 234 and x at 150 the room is 84, so the first form no wider
                // than 84 px is drawn and the cursor moves past it by its width plus 5.
                if (inline != null) {
                    gfx.text(font, inline, x, y, DETAILS_COLOR);
                    x += font.width(inline) + 5;
                } else {
                    // No text form fits; the clock and its tooltip stand in.
                    x = serverlistplus$drawClock(gfx, font, summary, x, y, limit, mouseX, mouseY);
                }
            }
            // In icon mode the clock is used even when text would fit.
            case ICON -> x = serverlistplus$drawClock(gfx, font, summary, x, y, limit, mouseX, mouseY);
            // Hover mode draws nothing in the row itself and leaves x unchanged, so tags start
            // right after the note.
            case HOVER -> {
                // Only the row under the mouse gets the tooltip,
                // and not while it is over a note (that note's own tooltip is in play there).
                if (hovered && mouseX < limit
                    && !serverlistplus$overNote(serverlistplus$noteX, serverlistplus$noteY, mouseX, mouseY))
                    gfx.tooltip(font, summary, mouseX, mouseY);
            }
            default -> {
            }
        }
        // Without meta there are no tags; the pin and activity steps above do not need it.
        if (meta == null) return;

        // As many tags as fit before the status text.
        for (String tag : meta.tags()) {
            // Each tag is 6 px wider than its text: 3 px of padding on each side, matching the
            // text drawn at x + 3.
            final int width = font.width(tag) + 6;
            // The loop stops at the first tag that does not fit, so later, shorter tags are not
            // tried.
            if (x + width > limit) break;

            // The rounded box runs from 1 px above the text line down to y + 9.
            gfx.roundedRect(x, y - 1, x + width, y + 9, InfoText.tagColor(tag));
            gfx.text(font, net.minecraft.network.chat.Component.literal(tag), x + 3, y, TAG_TEXT);
            x += width + 3;
        }
    }

    /// Blanks styled names in vanilla's draw; [#serverlistplus$drawDetails] draws them styled.
    @ModifyExpressionValue(
        method = RENDER_METHOD,
        at = @At(value = "FIELD",
            target = "Lnet/minecraft/client/multiplayer/ServerData;name:Ljava/lang/String;",
            opcode = Opcodes.GETFIELD)
    )
    private String serverlistplus$hideStyledName(final String raw) {
        // Non-styled names pass through so vanilla keeps drawing them; styled ones become empty
        // here and are drawn by serverlistplus$drawDetails after vanilla returns.
        return NameText.isStyled(raw) ? "" : raw;
    }

    /// Screen readers should read what they see, not the control sequences: the plain name replaces the raw one.
    @ModifyExpressionValue(
        method = "getNarration",
        at = @At(value = "FIELD",
            target = "Lnet/minecraft/client/multiplayer/ServerData;name:Ljava/lang/String;",
            opcode = Opcodes.GETFIELD)
    )
    private String serverlistplus$plainNarration(final String raw) {
        return NameText.plain(raw);
    }
    /**
     * Runs at HEAD so the outline is drawn before, and so under, vanilla's row content.
     */
    @Inject(method = RENDER_METHOD, at = @At("HEAD"))
    private void serverlistplus$multiSelection(
        final GuiGraphicsExtractor gui,
        int mouseX, int mouseY,
        boolean hovered, float partialTick,
        final CallbackInfo ci
    ) {
        serverlistplus$drawMultiSelection(new Gfx(gui));
    }

    @Unique
    private void serverlistplus$drawMultiSelection(final Gfx gfx) {
        var hook = (MultiplayerScreenHook) (Object) this.screen;
        var entries = hook.serverlistplus$list();
        var self = (ServerSelectionList.Entry) (Object) this;

        // Nothing is drawn while the bridge reports it is drawing a moved row.
        if (ServerListBridge.isDrawingMoved()) return;

        // The primary selection keeps vanilla's box.
        if (entries.getSelected() == self) return;
        if (!hook.serverlistplus$isMultiSelected(this.serverData)) return;

        // The four values from rowBox are used as the fill's corner coordinates.
        final int[] b = ServerListBridge.rowBox(entries, self);
        // The outer fill is white while the list has focus and grey otherwise; the black fill
        // inset by 1 px on each side leaves a one-pixel outline.
        gfx.fill(b[0], b[1], b[2], b[3], entries.isFocused() ? 0xFFFFFFFF : 0xFF808080);
        gfx.fill(b[0] + 1, b[1] + 1, b[2] - 1, b[3] - 1, 0xFF000000);
    }

    /**
     * Runs at RETURN so the details are drawn over vanilla's row; the right edge passed on is
     * contentX plus contentWidth.
     */
    @Inject(method = RENDER_METHOD, at = @At("RETURN"))
    private void serverlistplus$details(
        final GuiGraphicsExtractor guiGraphics,
        int mouseX,
        int mouseY,
        boolean hovered,
        float partialTick,
        final CallbackInfo ci
    ) {
        var self = (ServerSelectionList.Entry) (Object) this;
        serverlistplus$drawDetails(new Gfx(guiGraphics),
            self.getContentX(), self.getContentY(), self.getContentX() + self.getContentWidth(),
            mouseX, mouseY, hovered);
    }
}
