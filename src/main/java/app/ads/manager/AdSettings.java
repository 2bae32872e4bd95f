/*
 * Holds a type's name and debug placement name, both fixed at construction; the package-private
 * flags and ratio are set by code in this package and read through the getters.
 */
package app.ads.manager;

/**
 * Settings of one ad type: its name, the debug placement's name, and how its requests keep data.
 */
public class AdSettings<T extends AdSettings<T>> {
    private final String name;
    private final String debugPlacementName;
    boolean autoLoad;
    boolean keepCachedData;
    /**
     * ratio starts at 1.0, and both flags start false.
     */
    double ratio = 1.0d;

    public AdSettings(String name, String debugPlacementName) {
        this.name = name;
        this.debugPlacementName = debugPlacementName;
    }

    public String getName() {
        return name;
    }

    public boolean isAutoLoad() {
        return autoLoad;
    }

    public boolean isKeepCachedData() {
        return keepCachedData;
    }

    public String getDebugPlacementName() {
        return debugPlacementName;
    }

    public double getRatio() {
        return ratio;
    }
}
