package me.bellalio.serverlistplus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void fabricStartShowsTabs(@TempDir Path dir) throws Exception {
        StandInClient client = new StandInClient(dir);
        client.servers("Alpha", "127.0.0.1:1");
        StandInClient.Output out = client.run("open multiplayer", "tick", "shot shot.png");
        assertTrue(out.has("Alpha"), out::toString);
        assertTrue(client.log().contains("initialized on Fabric"), client::log);
    }
}
