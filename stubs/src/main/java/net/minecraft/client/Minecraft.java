// Stand-in for Minecraft's client: the singleton with font, open screen, toasts, options, task queue and join/leave.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.texture.TextureManager;
import standin.launch.LoaderHooks;

public class Minecraft {
    private static volatile Minecraft instance;

    public final Font font = new Font();
    public Screen screen;
    public final Options options = new Options();
    public final File gameDirectory;

    private final TextureManager textureManager = new TextureManager();
    private final ToastManager toastManager = new ToastManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final LoaderHooks loader;
    private volatile ServerData currentServer;
    private int guiWidth = 640;
    private int guiHeight = 360;

    /** Stand-in only: built once by the stand-in Main. */
    public Minecraft(File gameDirectory, LoaderHooks loader) {
        this.gameDirectory = gameDirectory;
        this.loader = loader;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    /** Queues a task for the client thread; it runs at the next step of the client's loop. */
    public void execute(Runnable task) {
        // Always queued here; Minecraft runs the task at once when called on its own thread
        // outside a task.
        tasks.add(task);
    }

    /** Stand-in only: runs the queued tasks (client thread). */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Closes the open screen ({@code removed()}) and opens the new one, sized to the GUI; null for none. */
    public void setScreen(Screen next) {
        // With null this leaves no screen open; Minecraft opens the title screen instead when no
        // world is loaded.
        Screen old = screen;
        screen = next;
        if (old != null) {
            old.removed();
        }
        if (next != null && screen == next) {
            next.init(guiWidth, guiHeight);
        }
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    /** Stand-in only: the {@code size} command; the open screen is resized. */
    public void resize(int width, int height) {
        guiWidth = width;
        guiHeight = height;
        if (screen != null) {
            screen.resize(width, height);
        }
    }

    /** Joins a server with no connection: it becomes current, the loader's join event fires, the screen closes. */
    public void joinServer(ServerData server) {
        currentServer = server;
        loader.joined();
        setScreen(null);
    }

    /** Leaves the joined server (the loader's leave event) and shows the multiplayer screen again. */
    public void disconnect() {
        if (currentServer != null) {
            loader.left();
            currentServer = null;
        }
        setScreen(new JoinMultiplayerScreen(null));
    }

    /** Stand-in only: one client tick. */
    public void tick() {
        runTasks();
        loader.tickStart();
        if (screen != null) {
            screen.tick();
        }
        toastManager.tick();
        loader.tickEnd();
    }

    /** Stand-in only: the loader's stopping event, then the open screen is closed ({@code removed()}) as the game does. */
    public void stop() {
        runTasks();
        loader.stopping();
        if (screen != null) {
            screen.removed();
        }
        runTasks();
    }
}
