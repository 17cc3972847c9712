package me.bellalio.serverlistplus;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

import me.bellalio.serverlistplus.core.model.Store;
import me.bellalio.serverlistplus.core.update.ModrinthReleases;
import me.bellalio.serverlistplus.platform.Platform;

/**
 * Checks Modrinth in the background for a release newer than this one.
 *
 * <p>The request is async, and the result only sets a volatile field. The opt-in switch is
 * consulted lazily ({@link #pending()}), so turning it off stops showing a result that already
 * came back.
 */
public final class UpdateCheck {

    private static final String PROJECT = "YOUR_MODRINTH_PROJECT_ID";
    private static final Duration TIMEOUT = Duration.ofSeconds(10);

    /**
     * Not volatile; start is expected to be called from one thread, as init does.
     */
    private static boolean started;
    /**
     * Written by the HTTP completion thread and read on the client thread, hence volatile.
     */
    private static volatile String available;

    private UpdateCheck() {
    }

    /** Kicks off one background request. Later calls do nothing. */
    public static void start() {
        if (started) {
            return;
        }
        started = true;

        // Filters the release list to this loader and Minecraft version, so only matching builds
        // can count as newer.
        String query = "loaders=" + jsonList(loader()) + "&game_versions=" + jsonList(ServerListPlus.MINECRAFT);
        HttpRequest request = HttpRequest.newBuilder(URI.create("https://api.modrinth.com/v2/project/" + PROJECT + "/version?" + query))
                .timeout(TIMEOUT)
                .header("User-Agent", "ExampleDev/ServerListPlus/" + ServerListPlus.VERSION
                        + " (serverlistplus.example)")
                .build();

        HttpClient.newBuilder().connectTimeout(TIMEOUT).build()
                .sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> {
                    // Any status other than 200 leaves available null, so nothing is announced.
                    if (response.statusCode() != 200) {
                        ServerListPlus.LOGGER.debug("Update check got HTTP {}", response.statusCode());
                        return;
                    }
                    ModrinthReleases.newerThan(ServerListPlus.VERSION, response.body()).ifPresent(version -> {
                        available = version;
                        ServerListPlus.LOGGER.info("ServerListPlus {} is available: {}", version, downloadPage());
                    });
                })
                .exceptionally(e -> {
                    ServerListPlus.LOGGER.debug("Update check failed", e);
                    return null;
                });
    }

    /**
     * The newer version to announce, or {@code null}. Null until the request answered, while the
     * opt-in switch is off, and once that exact version was dismissed.
     */
    public static String pending() {
        String version = available;
        Store store = ServerListPlus.store();
        // Checking the switch here, not when the answer arrived, lets turning it off hide a result
        // already received.
        if (version == null || !store.checksUpdates() || version.equals(store.dismissedUpdate())) {
            return null;
        }
        return version;
    }

    /** The page a user follows to get the update, narrowed to this loader and version. */
    public static URI downloadPage() {
        return URI.create("https://modrinth.com/mod/" + PROJECT + "/versions?g="
                + ServerListPlus.MINECRAFT + "&l=" + loader());
    }

    private static String loader() {
        // Locale.ROOT keeps the lowercasing independent of the user's locale, so the query value
        // stays stable.
        return Platform.INSTANCE.loaderName().toLowerCase(Locale.ROOT);
    }

    /** One-element JSON array, URL-encoded; Modrinth expects arrays for these filters. */
    private static String jsonList(String value) {
        return URLEncoder.encode("[\"" + value + "\"]", StandardCharsets.UTF_8);
    }
}
