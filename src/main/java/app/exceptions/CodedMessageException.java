/*
 * Checked CodedException that always carries code 1002 plus the given message.
 */
package app.exceptions;

public class CodedMessageException extends CodedException {
    public CodedMessageException(String message) {
        super(1002, message);
    }
}
