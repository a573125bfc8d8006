/*
 * Encodes and decodes the server's reply to a connect request: a fixed header followed by exactly
 * two bytes, a reserved zero and a return code. The CODE_ constants name codes 0 to 5. getKey
 * shares "Connect" with MqttConnect so the reply can be matched to the request.
 */
package universal.meeting.push.protocol.message;

import universal.meeting.push.protocol.exception.MqttException;
import universal.meeting.push.protocol.util.Log;

/**
 * 服务端确认建立连接
 *
 * variable header
 *          0x0 connection accepted 0x1 connection refused: unaccepted protocol version 0x2
 *          connection refused: identifier rejected 0x3 connection refused: server unavailable 0x4 connection
 *          refused: bad user name or password 0x5 connection refused: not authorized 0x6-0xF reserved. 0
 */
public class MqttConnectAck extends MqttAckMessage {

  public static final byte CODE_ACCEPTED = 0;
  public static final byte CODE_REFUSED_NO_AUTH = 5;
  public static final byte CODE_REFUSED_WRONG_USER_INFO = 4;
  public static final byte CODE_REFUSED_WRONG_PROTOCOL = 1;
  public static final byte CODE_REFUSED_WRONG_CLIENT_ID = 2;
  public static final byte CODE_REFUSED_SERVER_UNAVA= 3;

  private byte mReturnCode;

  public MqttConnectAck() {
    super(MessageType.CONNACK);
  }

  public void setReturnCode(byte returnCode) {
    mReturnCode = returnCode;
    // Values below 0 or above 6 throw MqttException.
    if (mReturnCode< CODE_ACCEPTED || mReturnCode> 6) {
      throw new MqttException("CONNACK return code must be between 0-5, current is: "
              + mReturnCode);
    }
  }

  public byte getReturnCode() {
    return mReturnCode;
  }

  @Override
  public byte[] toByte() {
    byte[] varAndPayload = new byte[]{
            0x0,// 保留位默认为0
            mReturnCode
    };
    mFixHeader.setRemainLength(varAndPayload.length);
    byte[] fixHeader = mFixHeader.toBytes();
    byte[] result = new byte[fixHeader.length + varAndPayload.length];
    System.arraycopy(fixHeader, 0, result, 0, fixHeader.length);
    System.arraycopy(varAndPayload, 0, result, fixHeader.length, varAndPayload.length);

    return result;
  }

  @Override
  public MqttMessage fromByte(byte[] data, int remainLengthCount) {
    MqttMessage result = this;
    byte byte0 = data[0];
    byte messageType = (byte) ((byte0 >>> 4) & 0x0f);
    if (messageType != MessageType.CONNACK) {
      result = null;
    } else {
      byte byte1 = data[1];
      // Byte 1 is the remaining length and must be 2. Byte 2 is the reserved byte and byte 3 is
      // the code; for example, 0x20 0x02 0x00 0x05 yields code 5, not authorized.
      if (byte1 != 2) {
        result = null;
      } else {
        mReturnCode = data[3];
        // An out-of-range received code is not rejected; it is logged and replaced with 1.
        if (mReturnCode< CODE_ACCEPTED || mReturnCode> 6) {
          Log.e("CONNACK return code must be between 0-5, current is: " + data[3]
              + ", change to 1(unacceptable protocol version)");
          mReturnCode = 1;
        }
      }
    }
    return result;
  }

  @Override
  public String getKey() {
    return "Connect";
  }
}
