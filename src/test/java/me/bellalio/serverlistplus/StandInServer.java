package me.bellalio.serverlistplus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** A stand-in game server on a free loopback port, in a child JVM, for as long as a test needs it. */
final class StandInServer implements AutoCloseable {

    private final Process process;
    private final String address;

    /** Options as the game server takes them, e.g. {@code "--motd", "Hello", "--online", "3"}. */
    StandInServer(String... options) throws IOException {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.server.GameServer", "--port", "0"));
        command.addAll(List.of(options));
        // Errors are merged into standard output, so a failed start puts its first error line in
        // the exception.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))
                .readLine();
        if (line == null || !line.startsWith("listening ")) {
            process.destroy();
            throw new IOException("game server did not start: " + line);
        }
        // Everything after "listening ", trimmed, is the host:port.
        address = line.substring("listening ".length()).strip();
    }

    /** The {@code host:port} it listens on. */
    String address() {
        return address;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
