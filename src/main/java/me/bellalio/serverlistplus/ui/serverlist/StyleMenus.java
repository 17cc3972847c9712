package me.bellalio.serverlistplus.ui.serverlist;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import me.bellalio.serverlistplus.core.style.FolderIcons;
import me.bellalio.serverlistplus.core.style.Palette;
import me.bellalio.serverlistplus.core.style.Styled;
import me.bellalio.serverlistplus.core.style.Wallpaper;
import me.bellalio.serverlistplus.ui.widget.ContextMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;

/** Context menus for tab styling: colors, icons, and backgrounds. */
final class StyleMenus {

    private final UiContext ui;

    /** Opens the interactive wallpaper adjuster for a tab's wallpaper. */
    private final BiConsumer<String, Styled> adjustWallpaper;

    StyleMenus(UiContext ui, BiConsumer<String, Styled> adjustWallpaper) {
        this.ui = ui;
        this.adjustWallpaper = adjustWallpaper;
    }

    // region Color

    /**
     * The color menu for one {@link Styled} — a tab, folder or the all tab. {@code current} is the
     * color to check.
     *
     * @param noneKey the translation key for the "no color" entry
     */
    List<ContextMenu.Item> colors(Palette.Color current, Consumer<Palette.Color> set, String noneKey) {
        // The first entry clears the color and is checked only when current is null; a palette
        // entry is checked when it equals current.
        List<ContextMenu.Item> items = new ArrayList<>();
        items.add(ContextMenu.Item.action(Component.translatable(noneKey),
                () -> { set.accept(null); ui.changed(); }).checked(current == null));
        for (Palette.Color color : Palette.COLORS) {
            // Each label is a dot tinted with the palette color's own RGB, followed by the color's
            // translated name.
            Component label = Component.literal("● ")
                    .withStyle(st -> st.withColor(TextColor.fromRgb(color.rgb())))
                    .append(Component.translatable("serverlistplus.color." + color.key()));
            // Every pick reports a change through the UI context so the new color is drawn and
            // persisted.
            items.add(ContextMenu.Item.action(label,
                    () -> { set.accept(color); ui.changed(); }).checked(color.equals(current)));
        }
        return items;
    }

    /** The icon menu for one tab or folder. */
    List<ContextMenu.Item> icons(Styled style) {
        List<ContextMenu.Item> items = new ArrayList<>();
        // The "none" entry clears the icon and is checked only while no icon is set.
        items.add(ContextMenu.Item.action(Component.translatable("serverlistplus.icon.none"),
                () -> { style.setIcon(null); ui.changed(); }).checked(style.icon() == null));
        for (String icon : FolderIcons.ICONS) {
            // Icons are shown as their own literal text, so the glyph itself is the label.
            items.add(ContextMenu.Item.action(Component.literal(icon),
                            () -> { style.setIcon(icon); ui.changed(); })
                    .checked(icon.equals(style.icon())));
        }
        return items;
    }

    // endregion
    // region Backgrounds

    /** The background menu for one tab or folder — picture files, built-in sources, and a cutout toggle. */
    List<ContextMenu.Item> backgrounds(String tab, Styled style) {
        Wallpaper current = style.wallpaper();

        // Picture entries go in a submenu; the separator appears only when at least one picture
        // file exists, so an empty folder shows just the open-directory entry.
        List<ContextMenu.Item> imageItems = new ArrayList<>();
        for (String image : Wallpapers.files()) {
            imageItems.add(wallpaper(style, Wallpaper.image(image), Component.literal(image), current));
        }
        if (!imageItems.isEmpty()) imageItems.add(ContextMenu.Item.separator());
        imageItems.add(ContextMenu.Item.action(
                Component.translatable("serverlistplus.wallpaper.open"),
                Wallpapers::openDirectory));

        List<ContextMenu.Item> items = new ArrayList<>();
        items.add(wallpaper(style, Wallpaper.NONE, Component.translatable("serverlistplus.wallpaper.none"), current));
        items.add(wallpaper(style, Wallpaper.GRADIENT, Component.translatable("serverlistplus.wallpaper.gradient"), current));
        items.add(wallpaper(style, Wallpaper.SERVER_ICON, Component.translatable("serverlistplus.wallpaper.icon"), current));
        // The picture submenu is checked for any image wallpaper, whichever file it uses.
        items.add(ContextMenu.Item.submenu(Component.translatable("serverlistplus.wallpaper.picture"), imageItems)
                .checked(current.kind() == Wallpaper.Kind.IMAGE));
        items.add(ContextMenu.Item.separator());
        // Cutout and adjust only mean anything for a picture, so they grey out otherwise.
        boolean adjustable = Wallpapers.isAdjustable(style);
        // Cutout counts as on only for an adjustable picture, so the toggle never shows checked
        // while disabled.
        boolean cutout = adjustable && style.wallpaperFrame().cutout(current.kind());
        // The toggle flips the value captured when the menu was built, not the value read at click
        // time.
        items.add(new ContextMenu.Item(Component.translatable("serverlistplus.wallpaper.cutout"),
                () -> { style.wallpaperFrame().setCutout(!cutout); ui.changed(); },
                List.of(), adjustable).checked(cutout));
        items.add(new ContextMenu.Item(Component.translatable("serverlistplus.wallpaper.adjust"),
                () -> adjustWallpaper.accept(tab, style), List.of(), adjustable));
        return items;
    }

    /**
     * Builds one wallpaper choice, checked when it equals the wallpaper in use when the menu
     * opened.
     */
    private ContextMenu.Item wallpaper(Styled style, Wallpaper value, Component label, Wallpaper current) {
        return ContextMenu.Item.action(label, () -> {
            style.setWallpaper(value);
            ui.changed();
        }).checked(value.equals(current));
    }

    // endregion
}
