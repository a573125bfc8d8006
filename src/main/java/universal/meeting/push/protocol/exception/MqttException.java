/*
 * Unchecked exception for failures inside the protocol stack. It carries an optional numeric
 * reason code, 0 unless the two-argument constructor sets it, and an optional cause. toString
 * shows the "[Stack exception]" tag, the message and the code in parentheses, and adds " - " plus
 * the cause's text when a cause was given.
 */
package universal.meeting.push.protocol.exception;

/**
 * 
 * MQTT 协议栈中需要抛异常的情况.
 */
public class MqttException extends RuntimeException {

    private static final long serialVersionUID = 6371116484157338516L;
    private int mReasonCode = 0;
    private Throwable mCause;

    public MqttException() {
    }

    public MqttException(int reasonCode, String message) {
        super(message);
        mReasonCode = reasonCode;
    }

    public MqttException(String message) {
        super(message);
    }

    public MqttException(Throwable cause) {
        mCause = cause;
    }

    @Override
    public String toString() {
        String result = "[Stack exception]        " + getMessage() + " (" + mReasonCode + ")";

        if (mCause != null) {
            result = result + " - " + mCause.toString();
        }

        return result;
    }
}
