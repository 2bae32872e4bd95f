/*
 * Resolves a relative path against a root directory through java.io.File and returns it.
 */
package utils;

import java.io.File;

public final class PathUtils {

    /**
     * Joins a path relative to root onto root; ".." segments are kept for the caller to check.
     */
    public static String buildPath(String root, String rel) {
        return new File(root, rel).getPath();
    }
}
