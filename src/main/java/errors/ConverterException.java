package errors;

/**
 * Raised when received data can't be turned into a payload.
 */
public class ConverterException extends Exception {

    public ConverterException(String message) {
        super(message);
    }
}
