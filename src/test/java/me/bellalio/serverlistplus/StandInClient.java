package me.bellalio.serverlistplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Drives the stand-in client as a user does: a child JVM started by the stand-in launcher, a game
 * directory of its own, and a command script on standard input.
 */
final class StandInClient {

    /**
     * This matches a drawn text line: x, y and the text in quotes. The greedy group runs to the
     * last quote, so quotes inside the text are kept.
     */
    private static final Pattern TEXT = Pattern.compile("text (-?\\d+) (-?\\d+) \"(.*)\"");

    private final Path gameDir;
    private final String loader;
    private List<String> jvmOptions = List.of();

    StandInClient(Path gameDir) {
        // Without a loader the client starts as Fabric.
        this(gameDir, "fabric");
    }

    StandInClient(Path gameDir, String loader) {
        this.gameDir = gameDir;
        this.loader = loader;
    }

    /** Options for the client's JVM in the runs that follow, such as {@code -Dkey=value}. */
    void jvmOptions(List<String> options) {
        // The options are copied, so changing the caller's list afterwards does not change the
        // command line.
        jvmOptions = List.copyOf(options);
    }

    Path storeFile() {
        // This is the mod's own store, kept apart from the game's servers.json at the directory
        // root.
        return gameDir.resolve("config/serverlistplus/servers.json");
    }

    JsonObject store() throws IOException {
        return JsonParser.parseString(Files.readString(storeFile())).getAsJsonObject();
    }

    /** Writes the saved server list: name and address pairs. */
    void servers(String... nameAndAddress) throws IOException {
        StringBuilder json = new StringBuilder("[");
        // The arguments are taken two at a time, so an odd count throws on the missing address.
        // Values go in unescaped and must not hold quotes or backslashes.
        for (int i = 0; i < nameAndAddress.length; i += 2) {
            json.append(i > 0 ? "," : "").append("{\"name\":\"").append(nameAndAddress[i])
                    .append("\",\"ip\":\"").append(nameAndAddress[i + 1]).append("\"}");
        }
        Files.createDirectories(gameDir);
        Files.writeString(gameDir.resolve("servers.json"), json.append(']').toString());
    }

    /** Writes the mod's store file as it would be found at start. */
    void writeStore(String json) throws IOException {
        Files.createDirectories(storeFile().getParent());
        Files.writeString(storeFile(), json);
    }

    /** Runs the script to its end and returns what the client printed; the client must exit cleanly. */
    Output run(String... commands) throws IOException, InterruptedException {
        Session session = start();
        session.send(commands);
        return session.finish();
    }

    /** Starts the client for a script sent in parts, reading what it printed in between. */
    Session start() throws IOException {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        command.addAll(jvmOptions);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"),
                "standin.launch.Launcher", "--loader", loader, "--gameDir", gameDir.toString()));
        // The client runs in the game directory, so shots and other relative paths land there.
        // Standard error is appended to client.log for log(), while standard output stays a pipe
        // read by the session.
        return new Session(new ProcessBuilder(command)
                .directory(gameDir.toFile())
                .redirectError(ProcessBuilder.Redirect.appendTo(gameDir.resolve("client.log").toFile()))
                .start());
    }

    /** A running client: {@link #send} commands, {@link #await} what they print, {@link #finish} at the end. */
    final class Session implements AutoCloseable {

        private final Process process;
        private final Writer in;
        private final BufferedReader out;

        private Session(Process process) {
            this.process = process;
            in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
            out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        }

        void send(String... commands) throws IOException {
            // Each command goes on its own line, so a command holding newlines becomes several.
            in.write(String.join("\n", commands) + "\n");
            in.flush();
        }

        /** Reads until what was printed since the last await passes the check, and returns that. */
        Output await(Predicate<Output> done) throws IOException {
            List<String> lines = new ArrayList<>();
            // The check runs before any read, so one already met returns at once with no lines. A
            // null line means the client closed its output.
            while (!done.test(new Output(lines))) {
                String line = out.readLine();
                assertTrue(line != null, () -> "client stopped:\n" + log());
                lines.add(line);
            }
            return new Output(lines);
        }

        /** Ends the script and returns what was printed since the last await; the client must exit cleanly. */
        Output finish() throws IOException, InterruptedException {
            // Closing standard input after quit also ends the script with end of input.
            try (in) {
                in.write("quit\n");
            }
            List<String> lines = new ArrayList<>();
            try (out) {
                // Reading to the end of output before waiting keeps the child from blocking on a
                // full pipe.
                for (String line; (line = out.readLine()) != null; ) {
                    lines.add(line);
                }
            }
            // The client gets at most 90 seconds to exit after its output closed.
            assertTrue(process.waitFor(90, TimeUnit.SECONDS), "client did not stop");
            assertEquals(0, process.exitValue(), () -> "client failed:\n" + log());
            return new Output(lines);
        }

        /** Stops a client left running, as when a test failed halfway. */
        @Override
        public void close() {
            // Destroying a process that has already exited has no effect, so this can follow
            // finish.
            process.destroy();
        }
    }

    String log() {
        try {
            return Files.readString(gameDir.resolve("client.log"));
        } catch (IOException e) {
            // A log file that does not exist yet reads as empty.
            return "";
        }
    }

    /** What one run printed. */
    record Output(List<String> lines) {

        /** The texts of every {@code shot}, in the order they were drawn. */
        List<String> texts() {
            List<String> texts = new ArrayList<>();
            for (String line : lines) {
                Matcher m = TEXT.matcher(line);
                if (m.matches()) {
                    texts.add(m.group(3));
                }
            }
            return texts;
        }

        /** The position of the last drawn text that contains the needle, as {x, y}. */
        int[] at(String needle) {
            int[] found = null;
            for (String line : lines) {
                Matcher m = TEXT.matcher(line);
                if (m.matches() && m.group(3).contains(needle)) {
                    // Later matches overwrite earlier ones, so the last drawn wins.
                    found = new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
                }
            }
            assertTrue(found != null, () -> "no text with \"" + needle + "\" in " + texts());
            return found;
        }

        boolean has(String needle) {
            // This is a substring match against each drawn text, not equality.
            return texts().stream().anyMatch(text -> text.contains(needle));
        }

        @Override
        public String toString() {
            return String.join("\n", lines);
        }
    }
}
