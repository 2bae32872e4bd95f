// Stands in for Appodeal's network registry: the networks a waterfall entry's "status" names.
package com.appodeal.ads;

import java.util.HashMap;
import java.util.Map;

public class azZYypLDEBr342F1 {
    private final Map<String, AdNetwork<?>> networks = new HashMap<>();

    azZYypLDEBr342F1() {
        networks.put("stub", new AdNetwork<Object>());
    }

    public AdNetwork<?> xg0xN7SxrWFIYBa3Pbn(String name) {
        return networks.get(name);
    }

    public static class QqQeanfzlJVx11yMiRRM3aWmZL9P {
        private static final azZYypLDEBr342F1 registry = new azZYypLDEBr342F1();

        public static azZYypLDEBr342F1 MFGcXtWwloOO9G() {
            return registry;
        }
    }
}
