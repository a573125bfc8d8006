/*
 * Common base for reply packets; it only forwards the type to MqttMessage.
 */
package universal.meeting.push.protocol.message;

/**
 * acknowledge messages
 */
public abstract class MqttAckMessage extends MqttMessage {

  public MqttAckMessage(byte type) {
    super(type);
  }
}
