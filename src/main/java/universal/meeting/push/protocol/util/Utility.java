/*
 * Static helpers for an MQTT wire format. The assert methods reject bad message types, QoS levels
 * and wildcard topics by throwing MqttSpecificationException. Other methods encode and decode
 * length-prefixed UTF-8 strings, split a host and port out of a URL, and encode or decode the
 * variable-length remaining-length field of a fixed header, from an array or from a stream. No
 * state is shared between calls, and the dump methods print bits to standard output.
 */
package universal.meeting.push.protocol.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import universal.meeting.push.protocol.exception.MqttSpecificationException;

public class Utility {


    /**
     * Only types 1 through 14 pass; 0, 15 and every negative byte throw.
     */
    public static void assertMessageTypeValid(byte msgType) {
        if (msgType <= 0 || msgType >= 15) {
            throw new MqttSpecificationException("Unacceptable message type: " + msgType);
        }
    }


    /** QoS一般取值为0，1，2，3位共有4种，编码时其他非法 */
    public static void assertQoSLevelValid(byte qos) {
        if (qos < 0 || qos > 2) {
            throw new MqttSpecificationException("Unacceptable QoS level: " + qos);
        }
    }

    /** 客户端发布的消息topic不能带有通配符，这与服务器端订阅的不同 */
    public static void assertTopicNoWildcard(String topic) {
        if (null == topic) {
            throw new MqttSpecificationException("Empty topic");
        }

        // Both the '#' and the '+' wildcard characters are refused anywhere in the string.
        if (topic.contains("#")
                || topic.contains("+")) {
            throw new MqttSpecificationException("Topic contains wildcard");
        }
    }


    /** 对UTF-8字符串进行编码，先写两个字节的长度，再写字节数组 */
    public static void encodeUTF8(OutputStream output, String stringToEncode) {
        if (null != stringToEncode) {
            try {
                byte[] encodedString = stringToEncode.getBytes("UTF-8");
                // The length goes out as two bytes, high byte first, so a 300-byte string writes
                // 0x01 then 0x2C.
                byte byte1 = (byte)((encodedString.length >>> 8) & 0xFF);
                byte byte2 = (byte)((encodedString.length >>> 0) & 0xFF);
                output.write(byte1);
                output.write(byte2);
                output.write(encodedString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** 对字符串编码，以字节数组形式返回 */
    public static byte[] encodeUTF8(String stringToEncode) {
        // Returns null for null input; otherwise the array holds the two length bytes followed by
        // the string bytes.
        byte[] encodedString = null;
        if (null != stringToEncode) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            encodeUTF8(dos, stringToEncode);
            try {
                dos.flush();
                dos.close();
                encodedString = baos.toByteArray();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return encodedString;
    }


    /** 读取客户端应用层传输的字符串 */
    public static String decodeUTF8(DataInputStream input) throws IOException {
        // Reads the two-byte length as a value from 0 to 65535, then readFully waits for exactly
        // that many bytes or throws EOFException.
        int encodedLength = input.readUnsignedShort();
        byte[] encodedString = new byte[encodedLength];
        input.readFully(encodedString);
        return new String(encodedString, "UTF-8");
    }


    /** 控制台打印一个字节的1和0 */
    public static void dump(byte b) {
        // Walks from the most significant bit down, so (byte)5 prints 0 0 0 0 0 1 0 1 with no
        // newline at the end.
        int mask = 0x80;
        for (int i = 0; i < Byte.SIZE; ++i) {
            if ((b & mask) == 0) {
                System.out.print("0  ");
            } else {
                System.out.print("1  ");
            }
            mask >>= 1;
        }
    }

    public static void dump(byte[] bytes) {
        for (byte b : bytes) {
            dump(b);
            System.out.println();
        }
    }

    /** ip:port */
    public static int getPort(String url) {
        int schemeIndex = url.lastIndexOf('/');
        int portIndex = url.lastIndexOf(':');

        int port;
        if (portIndex < schemeIndex) { //采用默认的端口
            port = 1883;
        } else {
            port = Integer.valueOf(url.substring(portIndex + 1));
        }
        return port;
    }

    /** ip:port */
    public static String getHost(String url) {
        int schemeIndex = url.lastIndexOf('/');
        int portIndex = url.lastIndexOf(':');
        if (portIndex < schemeIndex) { //采用默认的端口
            portIndex = url.length();
        }
        return url.substring(schemeIndex + 1, portIndex);
    }


    /** 对报文除开首部固定和变长首部（若有其中一个的情况，有些报文的变长首部长度为0）的剩余长度（包括变长首部（若有）和载荷长度）进行编码 */
    public static byte[] encodeRemainLength(long lengthToEncode) {
        long length = lengthToEncode; //long是避免编码时长度超过int的最大值，而这是不允许的
        byte count = 0;
        byte[] tempResult = new byte[4]; //剩余长度最多占用四个字节
        do {
            // Each byte carries seven bits, lowest group first, and the top bit marks that another
            // byte follows: 321 becomes 0xC1 (65 plus the flag), then 0x02.
            byte digit = (byte) (length % 128);
            length /= 128L;
            if (length > 0) { //最高位为1表示后面还有长度字节
                digit |= 0x80;
            }
            // The check runs before storing, so a fifth byte, needed from 268435456 upward, throws
            // instead of overrunning the four-byte buffer.
            if (count >= 4) {
                throw new IllegalStateException("Mqtt message max remain size is: 268435455"
                        + ", current length is: " + lengthToEncode);
            }
            tempResult[count++] = digit;
        } while (length > 0L);

        // Only the bytes actually used are copied, so values from 0 to 127 encode to a single
        // byte.
        byte[] result = new byte[count];
        for (int i = 0; i < count; ++i) {
            result[i] = tempResult[i];
        }
        return result;
    }


    /**
     * 对报文除开首部固定和变长首部（若有）（有些报文的变长首部长度为0）的剩余长度（包括变长首部（若有）和载荷长度）进行解码
     * 返回剩余长度
     */
    public static int decodeRemainLength(byte[] bytes) {
        int msgLength = 0;
        int multiplier = 1;
        int count = 0;
        byte digit;
        do {
            // Reads from index 0 and adds each seven-bit group at rising powers of 128: 0xC1, 0x02
            // gives 65 + 2*128 = 321.
            if (count >= 4) {
                throw new MqttSpecificationException("Remain length exceeds 4 bytes");
            }
            digit = bytes[count++];
            msgLength += (digit & 0x7F) * multiplier;
            multiplier *= 128;
        } while ((digit & 0x80) != 0);
        return msgLength;
    }


    /** return[0]: remain length, return[1]: length byte count */
    public static int[] decodeRemainLength(InputStream input) throws IOException {
        int msgLength = 0;
        int multiplier = 1;
        int count = 0;

        byte digit;
        do {
            if (count >= 4) {
                throw new MqttSpecificationException("Remain length exceeds 4 bytes");
            }
            // A -1 from read means the stream ended in the middle of the field.
            int read = input.read();
            if (read < 0) {
                throw new EOFException();
            }
            digit = (byte)(read & 0xFF);
            count++;
            msgLength += (digit & 0x7F) * multiplier;
            multiplier *= 128;
        } while ((digit & 0x80) != 0);

        // The count, from 1 to 4, tells callers how many header bytes the length field used.
        int[] result = new int[]{msgLength, count};
        return result;
    }

}
