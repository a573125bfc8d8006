/*
 * Reads MQTT frames from a socket stream through a buffered DataInputStream, and also passes plain
 * read calls through to it. readMqttMessage reads one whole frame, rebuilds its header bytes and
 * the body into one byte array, and hands that to MqttMessage.createMessage to decode. It blocks
 * until the whole frame has arrived.
 */
package universal.meeting.push.protocol.core;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import universal.meeting.push.protocol.exception.MqttSpecificationException;
import universal.meeting.push.protocol.message.MqttMessage;
import universal.meeting.push.protocol.util.Log;
import universal.meeting.push.protocol.util.Utility;

public class MqttInputStream extends InputStream {

    // Largest value the four-byte Remaining Length field of MQTT 3.1 can carry
    private static final int MAX_REMAINING_LENGTH = 268435455;

    /**
     * The body buffer never grows past this size, whatever length the header claims.
     */
    private static final int READ_CHUNK_SIZE = 4096;

    private DataInputStream mIn;

    public MqttInputStream(InputStream in) {
        mIn = new DataInputStream(new BufferedInputStream(in));
    }

    @Override
    public int read() throws IOException {
        return mIn.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return mIn.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        return mIn.read(buffer, off, len);
    }

    @Override
    public void close() throws IOException {
        mIn.close();
    }

    /**
     * Returns null when the type in the first byte is 0 or 15; a short body makes readFully throw
     * EOFException.
     */
    public MqttMessage readMqttMessage() throws IOException, MqttSpecificationException {
        byte first;
        byte type;
        byte left[];
        int length[];

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // At the end of the stream read() returns -1, which becomes 0xFF and so type 15, and the
        // method returns null.
        first = (byte) mIn.read();
        type = (byte) ((first >>> 4) & 0x0F);
        if (type <= 0 || type >= 15) {
            Log.e("MqttInputStream read a unknown message type: " + type);
            return null;
        }

        baos.write(first);

        // decodeRemainLength return 0 is remaining length, 1 is Remaining Length
        // bytes
        length = Utility.decodeRemainLength(mIn);
        // length[0] is the decoded remaining length, length[1] the number of bytes that encoded
        // it.
        int remaining = length[0];
        if (remaining < 0 || remaining > MAX_REMAINING_LENGTH) {
            throw new MqttSpecificationException("Remaining length out of range: " + remaining);
        }
        // The length is encoded again so the array starts with the complete fixed header, as
        // createMessage expects.
        baos.write(Utility.encodeRemainLength(remaining));

        // Read the payload in chunks so memory grows only with data actually received
        left = new byte[Math.min(remaining, READ_CHUNK_SIZE)];
        int total = 0;
        // Example: remaining 10000 uses a 4096-byte buffer and reads 4096, 4096, then 1808 bytes;
        // remaining 0 reads nothing.
        while (total < remaining) {
            int chunk = Math.min(left.length, remaining - total);
            mIn.readFully(left, 0, chunk);
            baos.write(left, 0, chunk);
            total += chunk;
        }
        baos.flush();
        // The array holds the fixed header followed by the body, and length[1] tells the decoder
        // how many header bytes follow the first byte.
        MqttMessage message = MqttMessage.createMessage(baos.toByteArray(), length[1]);

        baos.close();

        return message;
    }
}
