// Stand-in helper: Java edition packet framing (VarInt length, VarInt id, body) for the status exchange.
package standin.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Used by the stand-in pinger and the stand-in game server. */
public final class Packets {
    private Packets() {
    }

    public static void writeVarInt(DataOutputStream out, int value) throws IOException {
        while ((value & ~0x7F) != 0) {
            out.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.writeByte(value);
    }

    public static int readVarInt(InputStream in) throws IOException {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("Connection closed");
            }
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IOException("VarInt too long");
    }

    public static void writeString(DataOutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(out, bytes.length);
        out.write(bytes);
    }

    public static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[readVarInt(in)];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Writes the whole frame at once (one small segment, so loopback pings stay fast). */
    public static void writePacket(OutputStream out, int id, byte[] body) throws IOException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        writeVarInt(new DataOutputStream(packet), id);
        packet.write(body);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        writeVarInt(new DataOutputStream(frame), packet.size());
        packet.writeTo(frame);
        out.write(frame.toByteArray());
        out.flush();
    }

    /** Reads one packet and returns its body; the id must be the expected one. */
    public static DataInputStream readPacket(DataInputStream in, int expectedId) throws IOException {
        byte[] packet = new byte[readVarInt(in)];
        in.readFully(packet);
        DataInputStream body = new DataInputStream(new ByteArrayInputStream(packet));
        int id = readVarInt(body);
        if (id != expectedId) {
            throw new IOException("Unexpected packet " + id);
        }
        return body;
    }
}
