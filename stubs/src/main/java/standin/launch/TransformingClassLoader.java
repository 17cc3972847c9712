// Stand-in launcher: the class loader that applies the mod's mixins, as a mod loader's would.
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Child first over the class path (the app class loader also holds untransformed copies): the
 * mod, the stand-ins and their libraries are defined here, each class passed through the Mixin
 * transformer. JDK, Mixin, ASM, Gson/Guava, slf4j and this package stay with the parent. The
 * other loader's packages and mod files are hidden, so code can tell the present loader by
 * trying to load one of its classes.
 */
public final class TransformingClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final List<String> PARENT_PACKAGES = List.of(
            "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "com.llamalad7.mixinextras.",
            "org.objectweb.asm.", "com.google.", "org.slf4j.", "net.jodah.typetools.", "org.apache.logging.",
            "standin.launch.");
    private static final String SYNTHETIC = "org.spongepowered.asm.synthetic.";

    private final ClassLoader parent;
    private final IMixinTransformer transformer;
    private final List<String> hiddenPackages;
    private final List<String> hiddenResources;
    private final Map<URL, ProtectionDomain> domains = new ConcurrentHashMap<>();

    /**
     * @param hiddenPackages class name prefixes that do not exist for this loader, e.g. "net.neoforged."
     * @param hiddenResources resource names that do not exist, e.g. "META-INF/neoforge.mods.toml"
     */
    public TransformingClassLoader(ClassLoader parent, IMixinTransformer transformer,
            List<String> hiddenPackages, List<String> hiddenResources) {
        super("standin-transforming", parent);
        this.parent = parent;
        this.transformer = transformer;
        this.hiddenPackages = List.copyOf(hiddenPackages);
        List<String> resources = new ArrayList<>(hiddenResources);
        for (String p : hiddenPackages) {
            resources.add(p.replace('.', '/'));
        }
        this.hiddenResources = List.copyOf(resources);
    }

    private boolean isHidden(String className) {
        for (String p : hiddenPackages) {
            if (className.startsWith(p)) {
                return true;
            }
        }
        return false;
    }

    private boolean isHiddenResource(String name) {
        String n = name.startsWith("/") ? name.substring(1) : name;
        for (String r : hiddenResources) {
            if (n.equals(r) || (r.endsWith("/") && n.startsWith(r))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isParentClass(String name) {
        if (name.startsWith(SYNTHETIC)) {
            return false;
        }
        for (String p : PARENT_PACKAGES) {
            if (name.startsWith(p)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (isHidden(name)) {
            throw new ClassNotFoundException(name);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = isParentClass(name) ? parent.loadClass(name) : findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        MixinEnvironment env = MixinEnvironment.getCurrentEnvironment();
        URL url = parent.getResource(name.replace('.', '/') + ".class");
        byte[] bytes;
        if (url != null) {
            try (InputStream in = url.openStream()) {
                bytes = in.readAllBytes();
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
            bytes = transformer.transformClass(env, name, bytes);
        } else {
            bytes = transformer.generateClass(env, name);
            if (bytes == null) {
                throw new ClassNotFoundException(name);
            }
        }
        return defineClass(name, bytes, 0, bytes.length, domainOf(url, name));
    }

    private ProtectionDomain domainOf(URL classUrl, String name) {
        if (classUrl == null) {
            return null;
        }
        try {
            String s = classUrl.toString();
            String suffix = name.replace('.', '/') + ".class";
            String root = s.substring(0, s.length() - suffix.length());
            if (root.startsWith("jar:") && root.endsWith("!/")) {
                root = root.substring(4, root.length() - 2);
            }
            URL rootUrl = java.net.URI.create(root).toURL();
            return domains.computeIfAbsent(rootUrl,
                    u -> new ProtectionDomain(new CodeSource(u, (Certificate[]) null), null, this, null));
        } catch (RuntimeException | java.net.MalformedURLException e) {
            return null;
        }
    }

    @Override
    public URL getResource(String name) {
        return isHiddenResource(name) ? null : parent.getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        if (isHiddenResource(name)) {
            return Collections.emptyEnumeration();
        }
        return parent.getResources(name);
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        URL url = getResource(name);
        try {
            return url != null ? url.openStream() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** A class file's bytes from a loader's class path, or null. */
    static byte[] readClassBytes(ClassLoader from, String className) throws IOException {
        try (InputStream in = from.getResourceAsStream(className.replace('.', '/') + ".class")) {
            return in != null ? in.readAllBytes() : null;
        }
    }
}
