// Stands in for Appodeal's network registry: the networks a waterfall entry's "status" names.
package com.appodeal.ads;

import java.util.HashMap;
import java.util.Map;

public class NetworkRegistry {
    private final Map<String, AdNetwork<?>> networks = new HashMap<>();

    NetworkRegistry() {
        networks.put("stub", new AdNetwork<Object>());
    }

    public AdNetwork<?> getNetwork(String name) {
        return networks.get(name);
    }

    public static class Holder {
        private static final NetworkRegistry registry = new NetworkRegistry();

        public static NetworkRegistry getInstance() {
            return registry;
        }
    }
}
