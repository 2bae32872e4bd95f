/*
 * Runs file tasks for the command layer. saveFile streams an HTTP download into a file on its own
 * thread; the other methods run on the caller's thread after checking that the target exists and
 * is the right kind. Listing, sizing and deleting recurse through children, which returns entries
 * sorted by path and an empty array for a folder it cannot read, so such a folder counts as empty.
 */
package filesystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import downloads.FileTaskCallback;
import errors.FileResult;

/**
 * File operations for FileApi. Every failure is thrown with a message meant for the web layer,
 * except saveFile's, which reach its callback from the download thread.
 */
public class FileManager {

    public void saveFile(final FileHandle file, final String url, final FileTaskCallback callback) {
        new Thread(() -> {
            try {
                // A bad URL, a connection error or a non-200 status all end up in the catch below
                // and become onFailure with the exception's message.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    // Only 200 passes; 204 or any other 2xx status counts as a failure.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("Download failed with HTTP " + connection.getResponseCode());
                    }
                    // Creates missing parent folders. For a path with no parent, getParentFile is
                    // null, and the resulting exception goes to onFailure like any other.
                    file.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream()) {
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                callback.onFailure(file, new FileResult(e.getMessage()));
                return;
            }
            // Called outside the try, so an exception thrown by onSuccess is not reported as
            // onFailure for the same file.
            callback.onSuccess(file);
        }).start();
    }

    public void deleteFile(FileHandle file) throws Exception {
        requireFile(file);
        if (!file.delete()) {
            throw new Exception("Could not delete " + file.getName());
        }
    }

    public void deleteFolder(FileHandle folder) throws Exception {
        requireFolder(folder);
        delete(folder);
    }

    // A folder as {"name", "files": [file or folder, ...]}, sorted by name.
    public JSONObject getFiles(FileHandle folder) throws Exception {
        requireFolder(folder);
        JSONArray files = new JSONArray();
        for (File child : children(folder)) {
            FileHandle handle = new FileHandle(child.getPath());
            // Folders become nested objects of this same shape and files become toJson objects, so
            // a "files" key marks a folder.
            files.put(child.isDirectory() ? getFiles(handle) : handle.toJson());
        }
        return new JSONObject().put("name", folder.getName()).put("files", files);
    }

    public long getTotalSize(FileHandle folder) throws Exception {
        requireFolder(folder);
        // Counts file lengths only. Example: files of 10 and 20 bytes plus an empty subfolder give
        // 30.
        return size(folder);
    }

    // The one attribute a file has here is "lastModified" (milliseconds since the epoch).
    public void updateAttributes(FileHandle file, JSONObject attributes) throws Exception {
        requireFile(file);
        if (attributes == null) {
            throw new Exception("Missing attributes to update");
        }
        // An empty attributes object passes with nothing changed; any key other than lastModified
        // throws.
        for (String key : attributes.keySet()) {
            if (!key.equals("lastModified")) {
                throw new Exception("Unknown attribute " + key);
            }
            if (!file.setLastModified(attributes.getLong(key))) {
                throw new Exception("Could not update " + file.getName());
            }
        }
    }

    private static void requireFile(File file) throws Exception {
        if (!file.isFile()) {
            throw new Exception("No such file " + file.getName());
        }
    }

    private static void requireFolder(File folder) throws Exception {
        if (!folder.isDirectory()) {
            throw new Exception("No such folder " + folder.getName());
        }
    }

    // Links are removed, not followed, so nothing outside the folder is touched.
    private static void delete(File file) throws Exception {
        if (!Files.isSymbolicLink(file.toPath())) {
            for (File child : children(file)) {
                delete(child);
            }
        }
        // Children are deleted first because deleting a non-empty folder fails; a link is deleted
        // itself.
        if (!file.delete()) {
            throw new Exception("Could not delete " + file.getName());
        }
    }

    private static long size(File file) {
        long total = file.isFile() ? file.length() : 0;
        for (File child : children(file)) {
            total += size(child);
        }
        return total;
    }

    private static File[] children(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return new File[0];
        }
        // Sorting gives getFiles a stable order, since listFiles promises none.
        Arrays.sort(children);
        return children;
    }
}
