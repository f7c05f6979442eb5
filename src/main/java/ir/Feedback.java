package ir;

/**
 * What the last remote button did: whether its command went out, a status code and a label. The
 * empty form means nothing has been sent yet.
 */
public class Feedback {
    public final boolean success;
    public final int code;
    public final String message;

    public Feedback() {
        this(false, 0, "");
    }

    public Feedback(boolean success, int code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }
}
