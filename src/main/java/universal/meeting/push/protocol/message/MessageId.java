package universal.meeting.push.protocol.message;

/**
 * publish 和 subscribe 消息允许的 message id
 */
public class MessageId {
    private int mId;

    public MessageId(int id) {
        mId = id;
    }

    /**
     * 返回 message id 的两个字节, 高位在前
     */
    public byte[] getMessageId(){
        // The two bytes are big-endian and keep only the low 16 bits, so 70000 gives 0x11, 0x70
        // (4464).
        byte[] d = { (byte) ((this.mId >>> 8) & 0xFF), (byte) (this.mId & 0xFF) };
        return d;
    }
}
