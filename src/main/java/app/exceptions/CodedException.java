/*
 * Checked exception that carries an integer code along with an optional message or cause; getCode
 * returns the value given to the constructor.
 */
package app.exceptions;

public class CodedException extends Exception {
    private int code;

    public CodedException(int code) {
        this.code = code;
    }

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CodedException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
