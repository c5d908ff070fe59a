/*
 * Runs ResourceDownload against a one-shot HTTP server on loopback and checks where the body is
 * saved, and that every failure reaches the completion callback as null. serve answers a single
 * request on a daemon thread and returns its URL. download hands the callback's path to a queue
 * and waits for it.
 */
package com.elranor.skyisland.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A file download over loopback, as getTheFileResource runs it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadTest {

    /** Answers one request on 127.0.0.1 with the given head lines and body, then closes. */
    static String serve(final String head, final byte[] body) throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 1 suffices because only one
        // client ever connects.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            // Both sockets close when the reply is written, so the server answers once and the
            // closed connection marks the end of a body that has no Content-Length.
            try (ServerSocket s = server; Socket client = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
                // The request headers are drained up to the blank line before the reply is
                // written.
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) { }
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\n" + head + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
                out.write(body);
            } catch (IOException ignored) {
                // the client went away
            }
        });
        // As a daemon thread, a server that nobody connects to cannot keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/v.wav";
    }

    /** The path the completion callback gets ("null" for null), waiting at most 5 s. */
    static String download(String url) throws InterruptedException {
        final BlockingQueue<String> done = new LinkedBlockingQueue<>();
        ResourceDownload download = new ResourceDownload();
        download.setResourceAddress(url);
        // LinkedBlockingQueue rejects null elements, so String.valueOf turns a null path into the
        // string "null".
        download.setOnFileCompleteCallBack(path -> done.add(String.valueOf(path)));
        download.getTheFileResource();
        // poll returns null if no callback arrives within 5 s.
        return done.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void theBodyIsSavedInTheDownloadFolderAndAFailedDownloadGivesNull() throws Exception {
        // The download folder is created first so that the test does not depend on it already
        // existing.
        File folder = new File(Configuration.downloadPath);
        folder.mkdirs();
        byte[] body = {1, 2, 3, 4, 5};
        // with and without a Content-Length
        for (String head : new String[]{"Content-Length: 5\r\n", ""}) {
            File saved = new File(download(serve(head, body)));
            assertEquals(folder, saved.getParentFile());
            assertTrue(saved.getName().matches("\\d+\\.wav"));
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
        }
        // the connection ends before the announced length
        assertEquals("null", download(serve("Content-Length: 10\r\n", body)));
        // nothing listens at the port
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Closing the socket frees its port, so the connection is refused.
        closed.close();
        assertEquals("null", download("http://127.0.0.1:" + closed.getLocalPort() + "/v.wav"));
        // an address that is no URL
        assertEquals("null", download("no address"));
    }
}
