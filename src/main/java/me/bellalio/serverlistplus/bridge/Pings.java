package me.bellalio.serverlistplus.bridge;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.server.network.EventLoopGroupHolder;

/**
 * Single-server status pings, run on a small fixed pool of daemon threads.
 */
public final class Pings {

    /**
     * Three threads cap how many pings run at once; daemon threads never keep the game from
     * exiting.
     */
    private static final ExecutorService POOL =
            Executors.newFixedThreadPool(3, runnable -> {
                Thread thread = new Thread(runnable, "ServerListPlus status ping");
                thread.setDaemon(true);
                return thread;
            });

    private Pings() {
    }

    /**
     * One in-flight ping. {@link #answered} means the server responded (the data may still report it
     * as {@code INCOMPATIBLE} by protocol); {@code failed} means the attempt itself threw.
     */
    public static final class Ping {
        private final ServerData data;
        /**
         * Set at creation, so age includes time spent queued behind other pings.
         */
        private final long started = System.currentTimeMillis();
        /**
         * Both flags are set on pool or network threads and read on the client tick, hence
         * volatile.
         */
        private volatile boolean answered;
        private volatile boolean failed;

        private Ping(ServerData data) {
            this.data = data;
        }

        public ServerData data() {
            return data;
        }

        public boolean answered() {
            return answered;
        }

        public boolean failed() {
            return failed;
        }

        public long ageMillis() {
            return System.currentTimeMillis() - started;
        }
    }

    /**
     * Starts pinging {@code data} off the render thread; the returned ping reports the outcome.
     */
    public static Ping start(ServerStatusPinger pinger, ServerData data) {
        Ping ping = new Ping(data);
        POOL.submit(() -> {
            try {
                // The first callback is a no-op; only the second, which marks an answer, is used.
                pinger.pingServer(data, () -> {
                }, () -> ping.answered = true,
                        EventLoopGroupHolder.remote(Minecraft.getInstance().options.useNativeTransport()));
            } catch (Exception e) {
                // Exceptions are not rethrown; a ping that never sets either flag is caught by the
                // caller's timeout.
                ping.failed = true;
            }
        });
        return ping;
    }

    /** The protocol version this client and the server must share for a connection. */
    public static int currentProtocol() {
        return SharedConstants.getCurrentVersion().protocolVersion();
    }

    /** Whether a pinged server speaks our protocol. */
    public static boolean isCompatible(ServerData data) {
        // Both must hold: an explicit incompatible state, or a different protocol number, each
        // count as incompatible.
        return data.state() != ServerData.State.INCOMPATIBLE && data.protocol == currentProtocol();
    }
}
