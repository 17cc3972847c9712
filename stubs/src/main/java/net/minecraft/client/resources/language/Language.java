// Stand-in for Minecraft's language table: en_us translations from every assets/*/lang/en_us.json on the class path.
package net.minecraft.client.resources.language;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Language {

    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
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

    public boolean has(String key) {
        return table.containsKey(key);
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

    private static Map<String, String> load() {
        Set<URL> files = new LinkedHashSet<>();
        Set<ClassLoader> loaders = new LinkedHashSet<>();
        if (Thread.currentThread().getContextClassLoader() != null) loaders.add(Thread.currentThread().getContextClassLoader());
        if (Language.class.getClassLoader() != null) loaders.add(Language.class.getClassLoader());
        for (ClassLoader loader : loaders) {
            try {
                Enumeration<URL> roots = loader.getResources("assets");
                while (roots.hasMoreElements()) findIn(roots.nextElement(), files);
            } catch (IOException e) {
                System.err.println("[lang] cannot list assets: " + e);
            }
        }
        // Jars without directory entries do not answer getResources("assets"); scan the class path too.
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) findInClassPathEntry(Path.of(entry), files);
        }
        Map<String, String> table = new HashMap<>();
        Set<String> seen = new LinkedHashSet<>();
        for (URL url : files) {
            if (!seen.add(url.toString())) continue;
            try (InputStream in = open(url); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    table.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[lang] cannot read " + url + ": " + e);
            }
        }
        return Map.copyOf(table);
    }

    private static InputStream open(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setUseCaches(false); // do not keep jar files open
        return connection.getInputStream();
    }

    private static void findIn(URL assets, Set<URL> files) throws IOException {
        if (assets.getProtocol().equals("file")) {
            Path dir = Path.of(URI.create(assets.toString()));
            try (Stream<Path> namespaces = Files.list(dir)) {
                namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile)
                        .forEach(p -> files.add(toUrl(p)));
            }
        } else if (assets.getProtocol().equals("jar")) {
            URLConnection connection = assets.openConnection();
            connection.setUseCaches(false);
            if (connection instanceof JarURLConnection jar) {
                findInJar(Path.of(URI.create(jar.getJarFileURL().toString())), files);
            }
        }
    }

    private static void findInClassPathEntry(Path entry, Set<URL> files) {
        try {
            if (Files.isDirectory(entry)) {
                Path assets = entry.resolve("assets");
                if (Files.isDirectory(assets)) findIn(toUrl(assets), files);
            } else if (Files.isRegularFile(entry)) {
                findInJar(entry, files);
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("[lang] cannot scan " + entry + ": " + e);
        }
    }

    private static void findInJar(Path jarPath, Set<URL> files) throws IOException {
        try (JarFile jar = new JarFile(jarPath.toFile())) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (LANG_FILE.matcher(name).matches()) {
                    files.add(URI.create("jar:" + jarPath.toAbsolutePath().normalize().toUri() + "!/" + name).toURL());
                }
            }
        }
    }

    private static URL toUrl(Path path) {
        try {
            return path.toAbsolutePath().normalize().toUri().toURL();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
