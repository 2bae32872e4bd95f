/*
 * Single-method holder that gives back the object it carries through get.
 */
package wrappers;

/**
 * An object handed across the ad layer in a wrapper; Wrappers.unwrap gives it back.
 */
public interface WrappedObject {
    Object get();
}
