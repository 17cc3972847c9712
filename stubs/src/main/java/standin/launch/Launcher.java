// Stand-in launcher: starts the stand-in client the way Fabric Loader or NeoForge would, mixins applied.
package standin.launch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import com.google.gson.JsonObject;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

/**
 * {@code Launcher --loader fabric|neoforge [--gameDir DIR]}: finds the mod's mixin configs as the
 * chosen loader does, sets up the Mixin library with the stand-in service, applies every mixin
 * (targets are loaded up front, so a failing injection stops the start), then runs
 * {@code net.minecraft.client.main.Main} through the transforming class loader.
 */
public final class Launcher {
    public static final String MAIN_CLASS = "net.minecraft.client.main.Main";

    private Launcher() {
    }

    public static void main(String[] args) {
        int code;
        try {
            run(args);
            code = 0;
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            code = 1;
        } catch (Throwable t) {
            t.printStackTrace();
            code = 1;
        }
        System.out.flush();
        System.err.flush();
        System.exit(code);
    }

    /** The value after the last {@code name} in the arguments, or the fallback: the launcher's and Main's options. */
    public static String option(String[] args, String name, String fallback) {
        String value = fallback;
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals(name)) {
                value = args[i + 1];
            }
        }
        return value;
    }

    /** The loader named by {@code --loader} (default fabric). */
    public static String loaderOption(String[] args) {
        String loader = option(args, "--loader", "fabric");
        if (!loader.equals("fabric") && !loader.equals("neoforge")) {
            throw new IllegalArgumentException("--loader must be fabric or neoforge, not " + loader);
        }
        return loader;
    }

    private static void run(String[] args) throws Throwable {
        String loaderName = loaderOption(args);
        boolean fabric = loaderName.equals("fabric");
        // The NeoForge bus logs through log4j-api; its simple logger avoids a warning about a missing core.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        if (System.getProperty("mixin.service") == null) {
            System.setProperty("mixin.service", StandinMixinService.class.getName());
        }
        if (System.getProperty("mixin.bootstrapService") == null) {
            System.setProperty("mixin.bootstrapService", StandinServiceBootstrap.class.getName());
        }
        ClassLoader app = Launcher.class.getClassLoader();
        Map<String, String> configs = mixinConfigs(app, fabric);
        for (String config : configs.keySet()) {
            if (app.getResource(config) == null) {
                throw new IllegalStateException("mixin config " + config + " is not on the class path");
            }
        }

        MixinBootstrap.init();
        if (StandinMixinService.transformerFactory == null) {
            throw new IllegalStateException("the Mixin library did not offer its transformer factory to the stand-in service");
        }
        IMixinTransformer transformer = StandinMixinService.transformerFactory.createTransformer();
        MixinExtrasBootstrap.init();
        for (String config : configs.keySet()) {
            Mixins.addConfiguration(config);
        }
        // Named like a loader names them, so the library's messages say which mod a mixin is from.
        // Kept: the library empties its pending set once it has selected them.
        List<Config> added = List.copyOf(Mixins.getConfigs());
        for (Config config : added) {
            String modId = configs.get(config.getName());
            if (modId != null && !config.getConfig().hasDecoration(FabricUtil.KEY_MOD_ID)) {
                config.getConfig().decorate(FabricUtil.KEY_MOD_ID, modId);
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        TransformingClassLoader loader = fabric
                ? new TransformingClassLoader(app, transformer, List.of("net.neoforged."), List.of(ModFiles.NEOFORGE_MODS_TOML))
                : new TransformingClassLoader(app, transformer, List.of("net.fabricmc."), List.of(ModFiles.FABRIC_MOD_JSON));
        StandinMixinService.loader = loader;
        Thread.currentThread().setContextClassLoader(loader);

        Class<?> main = Class.forName(MAIN_CLASS, false, loader);
        // Apply every mixin now: loading each target runs the transformer, whose errors end the start.
        Set<String> targets = new LinkedHashSet<>();
        for (Config config : added) {
            targets.addAll(config.getConfig().getTargets());
        }
        for (String target : targets) {
            Class.forName(target.replace('/', '.'), false, loader);
        }
        // The library records an applied mixin on the mixin class's own info.
        Set<String> applied = new TreeSet<>();
        Set<String> notApplied = new TreeSet<>();
        for (String config : configs.keySet()) {
            for (String mixin : mixinClasses(app, config)) {
                (Mixins.getMixinsForClass(mixin).isEmpty() ? notApplied : applied).add(mixin.substring(mixin.lastIndexOf('.') + 1));
            }
        }
        System.err.println("[standin] " + loaderName + ": " + applied.size() + " mixins applied " + applied);
        if (!notApplied.isEmpty()) {
            throw new IllegalStateException("mixins not applied: " + notApplied);
        }
        if (Mixins.getUnvisitedCount() > 0) {
            throw new IllegalStateException(Mixins.getUnvisitedCount() + " mixin config(s) were not applied");
        }
        main.getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** The mixin classes a config lists for the client side ("mixins" and "client"). */
    private static List<String> mixinClasses(ClassLoader app, String config) throws Exception {
        JsonObject json = ModFiles.readJson(app.getResource(config));
        String pkg = json.get("package").getAsString();
        List<String> names = new ArrayList<>();
        for (String list : List.of("mixins", "client")) {
            if (json.has(list)) {
                json.getAsJsonArray(list).forEach(e -> names.add(pkg + "." + e.getAsString()));
            }
        }
        return names;
    }

    /** Mixin config -> id of the mod that names it, from every mod file of the chosen loader on the class path. */
    private static Map<String, String> mixinConfigs(ClassLoader app, boolean fabric) throws Exception {
        String modFile = fabric ? ModFiles.FABRIC_MOD_JSON : ModFiles.NEOFORGE_MODS_TOML;
        List<URL> files = ModFiles.find(app, modFile);
        if (files.isEmpty()) {
            throw new IllegalStateException(modFile + " is not on the class path");
        }
        Map<String, String> configs = new LinkedHashMap<>();
        for (URL url : files) {
            List<String> ids;
            List<String> names;
            if (fabric) {
                JsonObject json = ModFiles.readJson(url);
                ids = json.has("id") ? List.of(json.get("id").getAsString()) : List.of();
                names = ModFiles.fabricMixins(json);
            } else {
                List<Map.Entry<String, Map<String, String>>> toml = ModFiles.readToml(url);
                ids = ModFiles.tomlValues(toml, "mods", "modId");
                names = ModFiles.tomlValues(toml, "mixins", "config");
            }
            for (String config : names) {
                configs.put(config, ids.isEmpty() ? "(unknown)" : ids.get(0));
            }
        }
        return configs;
    }
}
