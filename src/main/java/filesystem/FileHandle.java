/*
 * A File that can describe itself as JSON: its name, its size in bytes and its last-modified time
 * in milliseconds. For a missing file, both numbers are 0.
 */
package filesystem;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file or folder beneath the web layer's root folder.
 */
public class FileHandle extends File {

    public FileHandle(String path) {
        super(path);
    }

    public FileHandle(String folder, String name) {
        super(folder, name);
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", getName()).put("size", length()).put("lastModified", lastModified());
    }
}
