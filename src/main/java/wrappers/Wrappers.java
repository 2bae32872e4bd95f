/*
 * Casts a wrapper's object to the caller's type without a check, so a mismatch surfaces where the
 * result is used.
 */
package wrappers;

public final class Wrappers {

    @SuppressWarnings("unchecked")
    public static <T> T unwrap(WrappedObject wrapped) {
        return (T) wrapped.get();
    }
}
