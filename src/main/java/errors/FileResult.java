/*
 * Immutable failure message; it may be null when built from an exception that has no message.
 */
package errors;

/**
 * Why a file task failed.
 */
public class FileResult {
    private final String message;

    public FileResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
