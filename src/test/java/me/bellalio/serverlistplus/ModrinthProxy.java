package me.bellalio.serverlistplus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stands in for api.modrinth.com, so the client's update check gets an answer without a network: a loopback HTTPS
 * proxy that takes the {@code CONNECT} and answers the tunnelled request itself, over TLS with a certificate made
 * for that host at start. The client's JVM is pointed at it by {@link #jvmOptions()}.
 */
final class ModrinthProxy implements AutoCloseable {

    private static final String HOST = "api.modrinth.com";
    /**
     * Used both to write the key store and, in the client, to read it as the trust store.
     */
    private static final String PASSWORD = "password";

    private final Path keyStore;
    private final ServerSocket server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** Makes the certificate's key store in {@code dir}, then answers every request with {@code json}. */
    ModrinthProxy(Path dir, String json) throws Exception {
        keyStore = dir.resolve("modrinth.p12");
        // keytool of the running JDK is used, so none is needed on the PATH; the SAN entry is what
        // HTTPS hostname checking matches against.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", keyStore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                "-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST)
                .redirectErrorStream(true).start();
        // Output is read before waitFor so a full pipe cannot stall keytool; errors are merged in
        // to show in the exception.
        String printed = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + printed);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(keyStore.toFile(), PASSWORD.toCharArray()), PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the defaults; the proxy asks no certificate
        // of the client.
        tls.init(keys.getKeyManagers(), null, null);
        // Port 0 picks a free port, and only loopback can connect.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> serve(tls, json.getBytes(StandardCharsets.UTF_8)), "modrinth-proxy");
        // A daemon thread so a blocked accept cannot keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /** Sends the JVM's HTTPS through this proxy and makes it trust the certificate (the one entry of the store). */
    List<String> jvmOptions() {
        // Options for the client's JVM, not this one.
        return List.of("-Dhttps.proxyHost=" + server.getInetAddress().getHostAddress(),
                "-Dhttps.proxyPort=" + server.getLocalPort(),
                "-Djavax.net.ssl.trustStore=" + keyStore, "-Djavax.net.ssl.trustStorePassword=" + PASSWORD,
                "-Djavax.net.ssl.trustStoreType=PKCS12");
    }

    /** The request lines so far: each {@code CONNECT}, then the request it tunnelled. */
    List<String> requests() {
        return List.copyOf(requests);
    }

    private void serve(SSLContext tls, byte[] json) {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                // The first line is the CONNECT to api.modrinth.com, recorded before the tunnel is
                // answered.
                requests.add(requestLine(socket.getInputStream()));
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                // No application protocol is offered back, so the client speaks HTTP/1.1 in the tunnel.
                try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, HOST, 443, true)) {
                    // Server mode must be set before the first read, which starts the handshake.
                    secure.setUseClientMode(false);
                    requests.add(requestLine(secure.getInputStream()));
                    OutputStream out = secure.getOutputStream();
                    // Content-Length and Connection: close tell the client where the body ends.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + json.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(json);
                    out.flush();
                }
            } catch (IOException e) {
                // Closing the server ends the loop; a broken exchange shows in the recorded requests.
            }
        }
    }

    /** Reads a request's head up to the empty line and returns its first line. */
    private static String requestLine(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        // Reads one byte at a time so nothing after the head is consumed: the TLS handshake
        // follows the CONNECT head on the same stream.
        for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1; ) {
            head.append((char) b);
        }
        // An empty string when the stream ended before any line.
        return head.toString().lines().findFirst().orElse("");
    }

    @Override
    public void close() throws IOException {
        // Closing makes the blocked accept throw, which ends the serve loop.
        server.close();
    }
}
