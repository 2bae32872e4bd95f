/*
 * Adds nothing to AdSettings; it only passes both names through.
 */
package app.ads.manager;

public class AdTypeInfo<T extends AdTypeInfo<T>> extends AdSettings<T> {
    public AdTypeInfo(String name, String debugPlacementName) {
        super(name, debugPlacementName);
    }
}
