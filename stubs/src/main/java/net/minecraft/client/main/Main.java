// Stand-in for Minecraft's client main: starts the loader, then runs the client loop over stdin commands.
package net.minecraft.client.main;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import standin.launch.Launcher;
import standin.launch.LoaderHooks;

/**
 * {@code --gameDir DIR} (default run/) and {@code --loader fabric|neoforge}. One command a line
 * from standard input (see the README); end of input is {@code quit}. Errors in a command's
 * arguments print an {@code error:} line; an exception from the game's or the mod's code ends
 * the client, as a crash would.
 */
public final class Main {
    /** The key names of the README's {@code key} command, besides a letter. */
    private static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("ENTER", KeyEvent.KEY_ENTER), Map.entry("KP_ENTER", KeyEvent.KEY_KP_ENTER),
            Map.entry("ESCAPE", KeyEvent.KEY_ESCAPE), Map.entry("TAB", KeyEvent.KEY_TAB),
            Map.entry("BACKSPACE", KeyEvent.KEY_BACKSPACE), Map.entry("DELETE", KeyEvent.KEY_DELETE),
            Map.entry("UP", KeyEvent.KEY_UP), Map.entry("DOWN", KeyEvent.KEY_DOWN),
            Map.entry("LEFT", KeyEvent.KEY_LEFT), Map.entry("RIGHT", KeyEvent.KEY_RIGHT),
            Map.entry("HOME", KeyEvent.KEY_HOME), Map.entry("END", KeyEvent.KEY_END));

    private final Minecraft minecraft;
    private double mouseX;
    private double mouseY;
    /** The held button of {@code press}, or -1. */
    private int heldButton = -1;
    private int heldModifiers;

    private Main(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static void main(String[] args) throws Exception {
        // The game directory defaults to run under the working directory. The game's own client
        // main defaults it to the working directory itself.
        Path dir = Path.of(Launcher.option(args, "--gameDir", "run")).toAbsolutePath().normalize();
        Files.createDirectories(dir);
        String hooksClass = Launcher.loaderOption(args).equals("fabric")
                ? "net.fabricmc.loader.impl.FabricStart" : "net.neoforged.fml.loading.NeoForgeStart";
        LoaderHooks loader = (LoaderHooks) Class.forName(hooksClass, true, Main.class.getClassLoader())
                .getDeclaredConstructor().newInstance();
        Minecraft minecraft = new Minecraft(dir.toFile(), loader);
        loader.start(dir);
        new Main(minecraft).loop();
    }

    /**
     * Commands come from standard input, not from the game's window loop. Nothing ticks or draws
     * between commands unless a tick, wait or shot command asks for it.
     */
    private void loop() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String command = line.stripLeading();
            if (command.isBlank() || command.startsWith("#")) {
                continue;
            }
            if (command.strip().equals("quit")) {
                break;
            }
            try {
                run(command);
            } catch (BadCommand e) {
                System.out.println("error: " + command.strip() + ": " + e.getMessage());
            }
            System.out.flush();
        }
        minecraft.stop();
        System.out.flush();
    }

    private void run(String line) throws IOException {
        String[] w = line.strip().split("\\s+");
        switch (w[0]) {
            case "size" -> minecraft.resize(parseInt(w, 1), parseInt(w, 2));
            case "open" -> {
                if (w.length != 2 || !w[1].equals("multiplayer")) {
                    throw new BadCommand("only 'open multiplayer' is known");
                }
                minecraft.setScreen(new JoinMultiplayerScreen(null));
            }
            case "click" -> {
                press(w, false);
                release(mouseX, mouseY);
            }
            case "dclick" -> {
                press(w, false);
                release(mouseX, mouseY);
                // The second press is marked as a double click however long after the first it
                // comes. The game sets that flag only when the same button is pressed again within
                // a short time.
                press(w, true);
                release(mouseX, mouseY);
            }
            case "press" -> press(w, false);
            case "drag", "move" -> moveTo(parseDouble(w, 1), parseDouble(w, 2));
            case "release" -> {
                if (heldButton < 0) {
                    throw new BadCommand("no button is held");
                }
                release(parseDouble(w, 1), parseDouble(w, 2));
            }
            case "scroll" -> {
                double x = parseDouble(w, 1);
                double y = parseDouble(w, 2);
                double amount = parseDouble(w, 3);
                moveTo(x, y);
                Screen screen = minecraft.screen;
                if (screen != null) {
                    screen.mouseScrolled(x, y, 0, amount);
                }
            }
            case "key" -> {
                String name = arg(w, 1).toUpperCase(Locale.ROOT);
                Integer key = KEYS.get(name);
                if (key == null && name.length() == 1 && Character.isLetter(name.charAt(0))) {
                    key = (int) name.charAt(0);
                }
                if (key == null) {
                    throw new BadCommand("unknown key " + w[1]);
                }
                int modifiers = modifiers(w, 2);
                Screen screen = minecraft.screen;
                if (screen != null) {
                    // Only keyPressed is sent, with scancode 0 and no release. A real key press
                    // also brings keyReleased and, for printable keys, charTyped; here typed
                    // characters need the separate type command.
                    screen.keyPressed(new KeyEvent(key, 0, modifiers));
                }
            }
            case "type" -> {
                String text = line.length() > 5 ? line.substring(5) : "";
                text.codePoints().forEach(cp -> {
                    Screen screen = minecraft.screen;
                    if (screen != null) {
                        screen.charTyped(new CharacterEvent(cp, 0));
                    }
                });
            }
            case "tick" -> {
                int n = w.length > 1 ? parseInt(w, 1) : 1;
                // Ticks run back to back, each followed by one drawn frame, with no
                // twenty-per-second timer as in the game.
                for (int i = 0; i < n; i++) {
                    minecraft.tick();
                    frame();
                }
            }
            case "wait" -> {
                long end = System.currentTimeMillis() + parseInt(w, 1);
                long left;
                while ((left = end - System.currentTimeMillis()) > 0) {
                    try {
                        Thread.sleep(Math.min(left, 10));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                    minecraft.runTasks();
                }
                minecraft.runTasks();
            }
            case "shot" -> {
                arg(w, 1);
                String file = line.strip().substring(5).strip();
                BufferedImage image = new BufferedImage(minecraft.guiWidth(), minecraft.guiHeight(), BufferedImage.TYPE_INT_ARGB);
                GuiGraphicsExtractor graphics = frame(image);
                File out = new File(file);
                if (out.getAbsoluteFile().getParentFile() != null) {
                    Files.createDirectories(out.getAbsoluteFile().getParentFile().toPath());
                }
                ImageIO.write(image, "png", out);
                for (GuiGraphicsExtractor.DrawnText text : graphics.texts()) {
                    System.out.println("text " + text.x() + " " + text.y() + " \"" + escape(text.text()) + "\"");
                }
            }
            case "disconnect" -> minecraft.disconnect();
            default -> throw new BadCommand("unknown command");
        }
    }

    /** A command the loop cannot run: printed as an error line, the loop goes on. */
    private static final class BadCommand extends RuntimeException {
        BadCommand(String message) {
            super(message);
        }
    }

    private static String arg(String[] w, int i) {
        if (i >= w.length) {
            throw new BadCommand("missing argument " + i);
        }
        return w[i];
    }

    private static int parseInt(String[] w, int i) {
        try {
            return Integer.parseInt(arg(w, i));
        } catch (NumberFormatException e) {
            throw new BadCommand("not a whole number: " + w[i]);
        }
    }

    private static double parseDouble(String[] w, int i) {
        try {
            return Double.parseDouble(arg(w, i));
        } catch (NumberFormatException e) {
            throw new BadCommand("not a number: " + w[i]);
        }
    }

    private static int modifiers(String[] w, int from) {
        int modifiers = 0;
        for (int i = from; i < w.length; i++) {
            switch (w[i]) {
                case "shift" -> modifiers |= KeyEvent.MOD_SHIFT;
                case "ctrl" -> modifiers |= KeyEvent.MOD_CONTROL;
                case "right" -> {
                }
                default -> throw new BadCommand("unknown option " + w[i]);
            }
        }
        return modifiers;
    }

    /** {@code press X Y [right] [shift] [ctrl]}: the pointer moves there, then the button goes down. */
    private void press(String[] w, boolean doubleClick) {
        double x = parseDouble(w, 1);
        double y = parseDouble(w, 2);
        int button = List.of(w).subList(3, w.length).contains("right") ? 1 : 0;
        int modifiers = modifiers(w, 3);
        if (heldButton >= 0) {
            release(mouseX, mouseY);
        }
        moveTo(x, y);
        heldButton = button;
        heldModifiers = modifiers;
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.mouseClicked(new MouseButtonEvent(x, y, button, modifiers), doubleClick);
        }
    }

    /** The pointer moves to X,Y (dragging when a button is held), then the held button comes up. */
    private void release(double x, double y) {
        moveTo(x, y);
        int button = heldButton;
        heldButton = -1;
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.mouseReleased(new MouseButtonEvent(x, y, button, heldModifiers));
        }
    }

    /** A pointer move: {@code mouseMoved}, and {@code mouseDragged} while a button is held. */
    private void moveTo(double x, double y) {
        double dx = x - mouseX;
        double dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        Screen screen = minecraft.screen;
        if (screen == null || (dx == 0 && dy == 0)) {
            return;
        }
        screen.mouseMoved(x, y);
        if (heldButton >= 0) {
            screen.mouseDragged(new MouseButtonEvent(x, y, heldButton, heldModifiers), dx, dy);
        }
    }

    private void frame() {
        frame(new BufferedImage(minecraft.guiWidth(), minecraft.guiHeight(), BufferedImage.TYPE_INT_ARGB));
    }

    /** Draws a frame: the open screen, then the toasts, then what was deferred (tooltips). */
    private GuiGraphicsExtractor frame(BufferedImage image) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image);
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0f);
        } else {
            // In game: no world in the stand-in, a plain backdrop.
            graphics.fill(0, 0, minecraft.guiWidth(), minecraft.guiHeight(), 0xFF3A5F2A);
        }
        minecraft.getToastManager().extractRenderState(graphics, minecraft.guiWidth(), minecraft.font);
        graphics.finish();
        return graphics;
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }
}
