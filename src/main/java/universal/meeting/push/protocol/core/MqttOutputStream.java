/*
 * Buffers a socket's output and writes each MqttMessage's toByte bytes in one call; nothing
 * reaches the wrapped stream until flush, close or a full buffer.
 */
package universal.meeting.push.protocol.core;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import universal.meeting.push.protocol.message.MqttMessage;

/**
 * Writes whole packets (MqttMessage.toByte holds the fixed header, the variable header and the
 * payload); they reach the socket on flush.
 */
public class MqttOutputStream extends OutputStream {

    private BufferedOutputStream mOut;

    public MqttOutputStream(OutputStream out) {
        mOut = new BufferedOutputStream(out);
    }

    @Override
    public void write(int b) throws IOException {
        mOut.write(b);
    }

    @Override
    public void flush() throws IOException {
        mOut.flush();
    }

    @Override
    public void close() throws IOException {
        mOut.close();
    }

    public void writeMqttMessage(MqttMessage message) throws IOException {
        // Callers flush after a message for it to go out.
        mOut.write(message.toByte());
    }
}
