/*
 * Holds DefaultHandler, an empty nested class with no state or behaviour.
 */
package plugins;

public class Handlers {

    public static class DefaultHandler {
    }
}
