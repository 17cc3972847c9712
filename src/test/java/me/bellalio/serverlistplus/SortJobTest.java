/*
 * Starts two game servers on loopback ports and lists four servers, two of which have no server
 * behind their addresses. Through the settings menu, the test sorts by name, players and ping,
 * turns details off, then sets auto refresh to 15 seconds. The client runs as a Session, so shots
 * can be read mid-run: the first five are awaited together, then the busy server is closed and one
 * shot a second is taken until its player count is gone. Row orders, shot texts and the saved view
 * settings are checked after the client exits.
 */
package me.bellalio.serverlistplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sorting, details mode and auto refresh through the settings button's menu (at 623, 43). */
class SortJobTest {

    private static final String SETTINGS = "click 623 43";
    /**
     * The Sort entry of the menu that SETTINGS opens; each sort is picked by the click that
     * follows it.
     */
    private static final String SORT = "click 530 90";

    @Test
    void sortsDetailsAndAutoRefresh(@TempDir Path dir) throws Exception {
        // The 300 delay makes Charlie answer after Bravo, so the ping sort puts Bravo first;
        // Charlie's 7 online beats Bravo's 2 in the players sort.
        try (StandInServer busy = new StandInServer("--motd", "Busy", "--online", "7", "--delay", "300");
             StandInServer quiet = new StandInServer("--motd", "Quiet", "--online", "2")) {
            StandInClient client = new StandInClient(dir);
            client.servers("Alpha", "127.0.0.1:1", "Charlie", busy.address(), "Bravo", quiet.address(),
                    "Delta", "127.0.0.1:4");
            // Delta is pinned in All, so it stays first in every order. Alpha's 7200000 ms is
            // exactly 2 h, drawn as "2 h 0 min" while details are on.
            client.writeStore("{\"version\":4,\"checkUpdates\":false,"
                    + "\"servers\":{\"127.0.0.1:4#Delta\":{\"pinnedTabs\":[\"all\"]}},"
                    + "\"activity\":{\"127.0.0.1:1\":{\"playtimeMs\":7200000}}}");
            StandInClient.Output out;
            List<String> refreshed;
            try (StandInClient.Session session = client.start()) {
                session.send("open multiplayer", "tick", "wait 2000", "tick", "shot 0.png",
                        SETTINGS, SORT, "click 330 106", "tick", "shot name.png",
                        SETTINGS, SORT, "click 330 138", "tick", "shot players.png",
                        SETTINGS, SORT, "click 330 122", "tick", "shot ping.png",
                        SETTINGS, "click 530 106", "click 430 154", "tick", "shot details-off.png");
                // Blocks until the five shots sent so far have been printed.
                out = session.await(printed -> ListJobsTest.shots(printed).size() == 5);
                // The first pings are in and shown, so the busy server goes away before auto refresh is on.
                busy.close();
                session.send(SETTINGS, "click 530 122", "click 390 138", "tick"); // every 15 seconds
                // A shot a second until a refresh pass found the busy server gone, for at most a minute.
                long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
                // Each await reads only what was printed since the last one, so every pass yields
                // exactly the one new shot.
                do {
                    session.send("wait 1000", "tick", "shot refreshed.png");
                    refreshed = ListJobsTest.shots(session.await(printed -> ListJobsTest.shots(printed).size() == 1))
                            .getFirst();
                } while (refreshed.contains("7/20") && System.nanoTime() < deadline);
                session.finish();
            }
            List<List<String>> shots = ListJobsTest.shots(out);
            List<List<String>> rows = ListJobsTest.rows(out, Set.of("Alpha", "Bravo", "Charlie", "Delta"));
            // Shots 0 to 3 are the saved order, name, players and ping. Alpha and Delta have no
            // server, so they sort last by players and ping, except that the pinned Delta stays on
            // top.
            assertEquals(List.of(
                    List.of("Delta", "Alpha", "Charlie", "Bravo"),
                    List.of("Delta", "Alpha", "Bravo", "Charlie"),
                    List.of("Delta", "Charlie", "Bravo", "Alpha"),
                    List.of("Delta", "Bravo", "Charlie", "Alpha")), rows.subList(0, 4), out::toString);
            assertTrue(shots.get(3).contains("2 h 0 min") && !shots.get(4).contains("2 h 0 min"), out::toString);
            assertTrue(shots.get(4).contains("7/20"), out::toString);
            assertFalse(refreshed.contains("7/20"), "the refresh found the busy server gone:\n" + refreshed);
            // With the busy server closed, Alpha, Charlie and Delta are all unreachable, which
            // gives three such lines.
            assertEquals(3, refreshed.stream().filter("Can't connect to server"::equals).count(), refreshed::toString);
            assertEquals("OFF", client.store().getAsJsonObject("view").get("details").getAsString());
            assertEquals(15, client.store().getAsJsonObject("view").get("autoRefreshSeconds").getAsInt());
        }
    }
}
