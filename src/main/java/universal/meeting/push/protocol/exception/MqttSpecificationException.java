/*
 * Unchecked exception for a message that breaks the MQTT 3.1 rules, such as a connect packet with
 * no flag object or an unknown type nibble. Like MqttException, it holds a reason code (0 by
 * default) and an optional cause. toString shows "[MQTT spec v3.1 broken]", the message and
 * "(code)", and appends " - " plus the cause when one is set.
 */
package universal.meeting.push.protocol.exception;

/**
 * 
 * 当此库使用者违反 MQTT 协议时, 或者不按照 MQTT 协议对消息的描述的时候, 会抛出些异常.
 */
public class MqttSpecificationException extends RuntimeException {

    private static final long serialVersionUID = 8724727441722931268L;
    private int mReasonCode = 0;
    private Throwable mCause;

    public MqttSpecificationException() {
    }

    public MqttSpecificationException(int reasonCode, String message) {
        super(message);
        mReasonCode = reasonCode;
    }

    public MqttSpecificationException(String message) {
        super(message);
    }

    public MqttSpecificationException(Throwable cause) {
        mCause = cause;
    }

    @Override
    public String toString() {
        String result = "[MQTT spec v3.1 broken]        " + getMessage() + " (" + mReasonCode + ")";

        if (mCause != null) {
            result = result + " - " + mCause.toString();
        }

        return result;
    }
}
