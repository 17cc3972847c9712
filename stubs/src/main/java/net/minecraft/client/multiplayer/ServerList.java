// Stand-in for Minecraft's ServerList: the saved servers, kept as <gameDirectory>/servers.json.
package net.minecraft.client.multiplayer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;

/**
 * File shape: a JSON array of {"name": ..., "ip": ..., "icon": base64 PNG (optional),
 * "hidden": true (optional; remembered but not listed)}.
 */
public class ServerList {
    private final Minecraft minecraft;
    private final List<ServerData> serverList = new ArrayList<>();
    private final List<ServerData> hiddenServerList = new ArrayList<>();

    public ServerList(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private Path file() {
        // The saved servers are kept as JSON here, unlike the game, which keeps them as NBT in
        // servers.dat.
        return minecraft.gameDirectory.toPath().resolve("servers.json");
    }

    public void load() {
        serverList.clear();
        hiddenServerList.clear();
        Path file = file();
        if (!Files.exists(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                JsonObject json = element.getAsJsonObject();
                ServerData data = new ServerData(text(json, "name"), text(json, "ip"), ServerData.Type.OTHER);
                if (json.has("icon")) {
                    data.setIconBytes(Base64.getDecoder().decode(json.get("icon").getAsString()));
                }
                boolean hidden = json.has("hidden") && json.get("hidden").getAsBoolean();
                (hidden ? hiddenServerList : serverList).add(data);
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("Couldn't load server list: " + e);
        }
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsString() : "";
    }

    public void save() {
        JsonArray array = new JsonArray();
        for (ServerData data : serverList) {
            array.add(toJson(data, false));
        }
        for (ServerData data : hiddenServerList) {
            array.add(toJson(data, true));
        }
        try {
            Files.createDirectories(file().getParent());
            try (Writer writer = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
                new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(array, writer);
            }
        } catch (IOException e) {
            System.err.println("Couldn't save server list: " + e);
        }
    }

    private static JsonObject toJson(ServerData data, boolean hidden) {
        JsonObject json = new JsonObject();
        json.addProperty("name", data.name);
        json.addProperty("ip", data.ip);
        if (data.getIconBytes() != null) {
            json.addProperty("icon", Base64.getEncoder().encodeToString(data.getIconBytes()));
        }
        if (hidden) {
            json.addProperty("hidden", true);
        }
        return json;
    }

    public ServerData get(int index) {
        return serverList.get(index);
    }

    public void remove(ServerData data) {
        if (!serverList.remove(data)) {
            hiddenServerList.remove(data);
        }
    }

    public void add(ServerData data, boolean hidden) {
        (hidden ? hiddenServerList : serverList).add(data);
    }

    public int size() {
        return serverList.size();
    }

    public void swap(int a, int b) {
        ServerData first = serverList.get(a);
        serverList.set(a, serverList.get(b));
        serverList.set(b, first);
        save();
    }
}
