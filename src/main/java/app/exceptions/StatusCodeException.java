/*
 * CodedException fixed to code 1009 that carries the given message.
 */
package app.exceptions;

public class StatusCodeException extends CodedException {
    public StatusCodeException(String message) {
        super(1009, message);
    }
}
