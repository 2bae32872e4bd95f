/*
 * Storage starts enabled; the public static field can switch it off for the whole process.
 */
package app.ads.manager;

public class StorageSettings {

    public static boolean storageEnabled = true;

    public static boolean isStorageEnabled() {
        return storageEnabled;
    }
}
