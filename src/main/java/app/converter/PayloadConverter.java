package app.converter;

import errors.ConverterException;

import payload.Payload;

import java.io.IOException;

/**
 * Sends and receives {@link Payload}s in a serialized form.
 */
public interface PayloadConverter {

    /**
     * Sends the given payload.
     *
     * @param payload the payload to send.
     * @throws IOException may occur during input/output operations.
     */
    void send(Payload payload) throws IOException;

    /**
     * Returns the next received payload.
     *
     * @return the received {@link Payload}.
     * @throws IOException          may occur during input/output operations.
     * @throws ConverterException   may occur during data parsing.
     */
    Payload receive() throws IOException, ConverterException;

    /**
     * Handles an exception raised while converting.
     *
     * @throws IOException may occur during input/output operations.
     */
    void handleError(Exception e) throws IOException;
}
