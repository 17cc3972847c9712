// Stand-in for Minecraft's language table: en_us translations from every assets/*/lang/en_us.json in the class directories.
package net.minecraft.client.resources.language;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Language {

    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static volatile Language instance;

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) instance = new Language(load());
                language = instance;
            }
        }
        return language;
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    /** Fills {@code %s}, {@code %1$s} and {@code %%} like Minecraft's translations; a missing argument stays as written. */
    public static String format(String pattern, Object... args) {
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if (m.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                replacement = index >= 0 && index < args.length ? String.valueOf(args[index]) : m.group();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** Reads every assets/<namespace>/lang/en_us.json in the class directories (the client runs from those, not jars). */
    private static Map<String, String> load() {
        Map<String, String> table = new HashMap<>();
        try {
            // Only en_us files in directory roots are read; Minecraft builds its table through the
            // resource manager from the selected language, with en_us as fallback and mod jars
            // included.
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (!root.getProtocol().equals("file")) continue;
                try (Stream<Path> namespaces = Files.list(Path.of(URI.create(root.toString())))) {
                    namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile)
                            .forEach(file -> read(file, table));
                }
            }
        } catch (IOException e) {
            System.err.println("[lang] cannot list assets: " + e);
        }
        return Map.copyOf(table);
    }

    private static void read(Path file, Map<String, String> table) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                table.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("[lang] cannot read " + file + ": " + e);
        }
    }
}
