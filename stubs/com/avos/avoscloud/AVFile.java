/*
 * A small in-process stand-in for the AVOSCloud SDK: files, kept in the process and served over
 * HTTP on 127.0.0.1.
 */
package com.avos.avoscloud;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A named file. Saving keeps its bytes and gives it a URL that the replacement's own HTTP
 * server answers.
 */
public class AVFile {

    private final String name;
    private String url;
    private byte[] data;

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    /** A file that is already saved at a URL. */
    public AVFile(String name, String url, Map<String, Object> metaData) {
        this.name = name;
        this.url = url;
    }

    /** A file holding the bytes that the local file has now. */
    public static AVFile withFile(String name, File file) throws FileNotFoundException {
        InputStream in = new FileInputStream(file);
        try {
            return new AVFile(name, readAll(in));
        } catch (IOException e) {
            throw new FileNotFoundException(file + ": " + e.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // Nothing was written, so a failed close loses nothing.
            }
        }
    }

    public String getName() {
        return name;
    }

    /** The URL, or null until the file is saved. */
    public String getUrl() {
        return url;
    }

    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        if (url == null) {
            if (data == null) {
                error = new AVException(1, "The file has no data");
            } else {
                String id = FileServer.newFileId(name);
                Store.putFile(id, data);
                try {
                    url = FileServer.urlOf(id);
                } catch (IOException e) {
                    error = new AVException(100, "The file server could not start: " + e);
                }
            }
        }
        final AVException result = error;
        Store.post(() -> callback.done(result));
    }

    public void getDataInBackground(GetDataCallback callback) {
        getDataInBackground(callback, null);
    }

    /**
     * Reads the bytes: those held here, those of a file this process saved, or else those the
     * URL answers, fetched on a thread of its own. Progress reports 100 just before the data.
     */
    public void getDataInBackground(final GetDataCallback callback,
            final ProgressCallback progressCallback) {
        if (data == null) {
            data = Store.file(FileServer.idOf(url));
        }
        if (data != null || url == null) {
            deliver(data, data == null ? new AVException(1, "The file has no data") : null,
                    callback, progressCallback);
            return;
        }
        final String from = url;
        Thread thread = new Thread(() -> {
            try {
                byte[] bytes = download(from);
                data = bytes;
                deliver(bytes, null, callback, progressCallback);
            } catch (IOException e) {
                deliver(null, new AVException(100, "Could not read " + from + ": " + e),
                        callback, progressCallback);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** The copy of this file that an object's field holds. */
    AVFile copy() {
        AVFile copy = new AVFile(name, url, null);
        copy.data = data;
        return copy;
    }

    private static void deliver(final byte[] bytes, final AVException error,
            final GetDataCallback callback, final ProgressCallback progressCallback) {
        Store.post(() -> {
            if (error == null && progressCallback != null) {
                progressCallback.done(100);
            }
            callback.done(bytes, error);
        });
    }

    private static byte[] download(String from) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
