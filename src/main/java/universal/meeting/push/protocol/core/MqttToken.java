package universal.meeting.push.protocol.core;

import universal.meeting.push.protocol.message.MqttMessage;

/**
 * Wraps a message with its key, an absolute timeout in ms, and an optional related token for
 * passing acks back to the source.
 */
public class MqttToken {

  private String mKey;

  private long mTimeout;
  private MqttMessage mMessage;

  // for pass ack to source
  private MqttToken mRelatedToken;

  public MqttToken(MqttMessage msg) {
    mMessage = msg;
    // The key is copied at construction, so msg must not be null; setKey later changes only the
    // token's key.
    mKey = msg.getKey();
    // A timeout of 0 means none has been set.
    mTimeout = 0;
  }

  /**
   * @return the mMessage
   */
  public MqttMessage getMessage() {
    return mMessage;
  }

  public void setRelatedToken(MqttToken token) {
    mRelatedToken = token;
  }

  public MqttToken getRelatedToken() {
    return mRelatedToken;
  }

  public void updateTimeout() {
    // The deadline is 90 seconds after now, stored as absolute epoch ms.
    setTimeout(System.currentTimeMillis() + 90000L);
  }

  public void setKey(String key) {
    mKey = key;
  }

  public String getKey() {
    return mKey;
  }

  public long getTimeout() {
    return mTimeout;
  }

  /**
   * set the absolute time for this message to timeout
   * 
   * @param timeout
   */
  public void setTimeout(long timeout) {
    mTimeout = timeout;
  }

}
