/*
 * Throwable subclass carrying an integer code, read back through getCode.
 */
package app.exceptions;

public class CodedThrowable extends Throwable {
    private int code;
    public CodedThrowable(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
