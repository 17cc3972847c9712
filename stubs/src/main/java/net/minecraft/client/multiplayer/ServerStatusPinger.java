// Stand-in for Minecraft's ServerStatusPinger: the client side of the server-list status exchange over a plain socket.
package net.minecraft.client.multiplayer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;
import net.minecraft.SharedConstants;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.EventLoopGroupHolder;

import static standin.server.Packets.readPacket;
import static standin.server.Packets.readString;
import static standin.server.Packets.writePacket;
import static standin.server.Packets.writeString;
import static standin.server.Packets.writeVarInt;

/**
 * {@link #pingServer} blocks on the calling thread for the whole exchange: handshake (next state
 * status), status request, JSON answer, then a ping whose pong must echo the same long. Packets
 * are VarInt length-framed, each starting with a VarInt id, as in the Java edition protocol.
 */
public class ServerStatusPinger {
    private static final int CONNECT_TIMEOUT_MILLIS = 3000;
    private static final int READ_TIMEOUT_MILLIS = 5000;
    private static final String PNG_PREFIX = "data:image/png;base64,";

    /** Exchanges still open; {@link #removeAll} closes them. */
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    /**
     * Fills the data from the server's answer; calls onPersistentDataChange when the icon changed
     * and onPingResult once the pong came back. A server that does not answer leaves the data
     * UNREACHABLE and throws; an exchange dropped by {@link #removeAll} throws and changes nothing.
     */
    public void pingServer(ServerData data, Runnable onPersistentDataChange, Runnable onPingResult,
            EventLoopGroupHolder eventLoop) throws IOException {
        // Unlike Minecraft, whose pinger ignores nothing here and finishes the status exchange
        // over a Netty connection in later tick() calls, this stub ignores the event loop holder
        // and runs the whole exchange on one blocking plain socket before returning.
        ServerAddress address = ServerAddress.parseString(data.ip);
        Socket socket = new Socket();
        open.add(socket);
        try {
            long sentAt;
            DataInputStream in;
            DataOutputStream out;
            try {
                InetSocketAddress target = new InetSocketAddress(address.host(), address.port());
                if (target.isUnresolved()) {
                    throw new UnknownHostException(address.host());
                }
                socket.connect(target, CONNECT_TIMEOUT_MILLIS);
                socket.setTcpNoDelay(true);
                socket.setSoTimeout(READ_TIMEOUT_MILLIS);
                in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                ByteArrayOutputStream handshake = new ByteArrayOutputStream();
                DataOutputStream body = new DataOutputStream(handshake);
                writeVarInt(body, SharedConstants.getCurrentVersion().protocolVersion());
                writeString(body, address.host());
                body.writeShort(address.port());
                writeVarInt(body, 1);
                writePacket(out, 0, handshake.toByteArray());
                writePacket(out, 0, new byte[0]);
                DataInputStream answer = readPacket(in, 0);
                apply(JsonParser.parseString(readString(answer)).getAsJsonObject(), data, onPersistentDataChange);
            } catch (IOException | RuntimeException e) {
                if (open.contains(socket)) {
                    data.setState(ServerData.State.UNREACHABLE);
                    data.motd = Component.translatable(e instanceof UnknownHostException
                            ? "multiplayer.status.cannot_resolve" : "multiplayer.status.cannot_connect")
                            .withStyle(ChatFormatting.DARK_RED);
                    data.status = Component.empty();
                    data.playerList = List.of();
                }
                throw e instanceof IOException io ? io : new IOException(e);
            }
            sentAt = System.currentTimeMillis();
            ByteArrayOutputStream ping = new ByteArrayOutputStream();
            new DataOutputStream(ping).writeLong(sentAt);
            writePacket(out, 1, ping.toByteArray());
            if (readPacket(in, 1).readLong() != sentAt) {
                throw new IOException("Pong did not echo the ping");
            }
            data.ping = System.currentTimeMillis() - sentAt;
            onPingResult.run();
        } finally {
            open.remove(socket);
            socket.close();
        }
    }

    private static void apply(JsonObject status, ServerData data, Runnable onPersistentDataChange) {
        // The description is flattened to plain text, so its colours and styles are lost;
        // Minecraft keeps the server's description as a styled Component for the server list.
        data.motd = Component.literal(description(status.get("description")));
        if (status.has("players")) {
            JsonObject players = status.getAsJsonObject("players");
            int online = players.get("online").getAsInt();
            int max = players.get("max").getAsInt();
            data.players = new ServerData.Players(max, online);
            data.status = Component.literal(online + "/" + max).withStyle(ChatFormatting.GRAY);
            List<Component> names = new ArrayList<>();
            if (players.has("sample")) {
                for (JsonElement player : players.getAsJsonArray("sample")) {
                    names.add(Component.literal(player.getAsJsonObject().get("name").getAsString()));
                }
            }
            data.playerList = names;
        } else {
            data.players = null;
            data.status = Component.translatable("multiplayer.status.unknown").withStyle(ChatFormatting.DARK_GRAY);
            data.playerList = List.of();
        }
        if (status.has("version")) {
            JsonObject version = status.getAsJsonObject("version");
            data.version = Component.literal(version.get("name").getAsString());
            data.protocol = version.get("protocol").getAsInt();
        } else {
            data.version = Component.translatable("multiplayer.status.old");
            data.protocol = 0;
        }
        byte[] icon = null;
        if (status.has("favicon")) {
            String favicon = status.get("favicon").getAsString();
            if (favicon.startsWith(PNG_PREFIX)) {
                icon = Base64.getDecoder().decode(favicon.substring(PNG_PREFIX.length()).replace("\n", ""));
            }
        }
        if (!Arrays.equals(icon, data.getIconBytes())) {
            data.setIconBytes(icon);
            onPersistentDataChange.run();
        }
        boolean same = data.protocol == SharedConstants.getCurrentVersion().protocolVersion();
        data.setState(same ? ServerData.State.SUCCESSFUL : ServerData.State.INCOMPATIBLE);
    }

    /** Plain text of a description: a string, or an object with "text" and "extra" parts. */
    private static String description(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "";
        }
        if (element.isJsonPrimitive()) {
            return element.getAsString();
        }
        if (element.isJsonArray()) {
            StringBuilder text = new StringBuilder();
            element.getAsJsonArray().forEach(part -> text.append(description(part)));
            return text.toString();
        }
        JsonObject object = element.getAsJsonObject();
        StringBuilder text = new StringBuilder(object.has("text") ? object.get("text").getAsString() : "");
        if (object.has("extra")) {
            JsonArray extra = object.getAsJsonArray("extra");
            extra.forEach(part -> text.append(description(part)));
        }
        return text.toString();
    }

    /** Nothing to do each tick: every exchange runs on the thread that started it. */
    public void tick() {
    }

    /** Drops every exchange still open; their pingServer calls end with an exception. */
    public void removeAll() {
        for (Socket socket : List.copyOf(open)) {
            open.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
