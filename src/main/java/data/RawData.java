package data;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The raw streams a converter reads payloads from and writes them to.
 */
public class RawData {

    private final InputStream input;
    private final OutputStream output;

    public RawData(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    public InputStream getInput() {
        return input;
    }

    public OutputStream getOutput() {
        return output;
    }
}
