/*
 * Unchecked exception that only wraps a given cause and has no code.
 */
package app.exceptions;

public class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(Throwable cause) {
        super(cause);
    }
}
