/*
 * Keeps one static handler; each setHandler call replaces the previous one, including with null.
 */
package plugins;

public class PluginRegistry {

    private static Handlers.DefaultHandler handler;

    public static void setHandler(Handlers.DefaultHandler handler) {
        PluginRegistry.handler = handler;
    }
}
