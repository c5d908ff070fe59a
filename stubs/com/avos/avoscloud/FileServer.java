/*
 * A small in-process stand-in for the AVOSCloud SDK: the HTTP server that gives saved files their
 * URLs.
 */
package com.avos.avoscloud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;

/**
 * Serves GET /files/&lt;id&gt; with a saved file's bytes, on 127.0.0.1 at a free port. It starts
 * with the first saved file and runs on daemon threads.
 */
final class FileServer {

    private static String prefix;

    private FileServer() {
    }

    /** A new file id, ending in the name's extension so that the URL's last part keeps it. */
    static String newFileId(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "");
        return Store.newId() + (extension.isEmpty() ? "" : "." + extension);
    }

    /** The URL of a saved file, starting the server when it is not running yet. */
    static synchronized String urlOf(String id) throws IOException {
        if (prefix == null) {
            final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            daemon(() -> {
                while (true) {
                    try {
                        final Socket client = server.accept();
                        daemon(() -> answer(client));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            prefix = "http://127.0.0.1:" + server.getLocalPort() + "/files/";
        }
        return prefix + id;
    }

    /** The file id in one of this server's URLs, or null for any other URL. */
    static synchronized String idOf(String url) {
        return prefix != null && url != null && url.startsWith(prefix)
                ? url.substring(prefix.length()) : null;
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "file-server");
        thread.setDaemon(true);
        thread.start();
    }

    private static void answer(Socket client) {
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
            String request = in.readLine();
            for (String header = request; header != null && !header.isEmpty(); ) {
                header = in.readLine();
            }
            String[] parts = request == null ? new String[0] : request.split(" ");
            byte[] body = null;
            String id = null;
            if (parts.length > 1 && parts[0].equals("GET") && parts[1].startsWith("/files/")) {
                id = parts[1].substring("/files/".length()).split("\\?")[0];
                body = Store.file(id);
            }
            String head;
            if (body != null) {
                String type = URLConnection.guessContentTypeFromName(id);
                head = "HTTP/1.1 200 OK\r\nContent-Type: "
                        + (type == null ? "application/octet-stream" : type) + "\r\n";
            } else {
                body = new byte[0];
                head = "HTTP/1.1 404 Not Found\r\n";
            }
            OutputStream out = client.getOutputStream();
            out.write((head + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes("ISO-8859-1"));
            out.write(body);
            out.flush();
        } catch (IOException ignored) {
            // The client went away; there is no one left to answer.
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
                // Already closed.
            }
        }
    }
}
