/*
 * Builds and parses the connect packet a client sends to open a session. toByte writes the
 * protocol name, version 3, one flag byte and a two-byte keep-alive, then the client id and
 * whatever strings the flags call for, and puts the fixed header in front. fromByte reads the same
 * order back into the same fields, so the flag object decides which payload strings exist in both
 * directions.
 */
package universal.meeting.push.protocol.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import universal.meeting.push.protocol.exception.MqttSpecificationException;
import universal.meeting.push.protocol.util.Log;
import universal.meeting.push.protocol.util.Utility;

/**
 * 客户端发给服务端，用以连接服务器
 * 
 * VariableHeader: protocol name : "MQIsdp", protocol version 3, connect flag check
 * {@link VarHeaderConnectFlag}, 2 bytes keep alive time out
 * 
 * Payload: 'Client id', and 'WillTopic' 'WillMessage' 'UserName' 'UserPassword', according
 * to the ConnectFlag
 */
public class MqttConnect extends MqttMessage {

  private VarHeaderKeepAliveTimer mVarHeaderTimer;// 2bytes
  private VarHeaderConnectFlag mVarHeaderConnect;// 1byte
  private String mClientId;
  private String mWillTopic;
  private String mWillMessage;
  private String mUserName; // a warning is logged when longer than 12
  private String mPassword;

  /**
   * Leaves every string null; createMessage uses this before fromByte fills the flag and timer
   * objects made here.
   */
  public MqttConnect() {
    super(MessageType.CONNECT);
    mVarHeaderTimer = new VarHeaderKeepAliveTimer();
    mVarHeaderConnect = new VarHeaderConnectFlag();
  }

  /**
   * @param clientId : 客户端的id
   * @param keepAlive : 表示自己的超时时间
   */
  public MqttConnect(String clientId, int keepAlive) {
    // All flags are off and will QoS is 0, so the payload holds only the client id.
    this(clientId, keepAlive, new VarHeaderConnectFlag(false, false, false, (byte) 0, false, false));
  }

  /**
   * @param clientId : 客户端的id
   * @param keepAlive : 表示自己的超时时间
   * @param connect : 表示客户端的 Will, qos, userName password ...等内容
   */
  public MqttConnect(String clientId, int keepAlive, VarHeaderConnectFlag connect) {
    super(MessageType.CONNECT);
    mClientId = clientId;
    mVarHeaderTimer = new VarHeaderKeepAliveTimer(keepAlive);
    mVarHeaderConnect = connect;
    if (mVarHeaderConnect == null) {
      throw new MqttSpecificationException("CONNECT message should have a Connect Flags");
    }
  }

  /**
   * 如果有will，设置will的topic 和 message。
   */
  public void setWill(String willTopic, String willMessage) {
    // Will strings are stored only when the will flag is already set; otherwise the call logs an
    // error and changes nothing, so choose the flags first.
    if (mVarHeaderConnect.isWill()) {
      mWillTopic = willTopic;
      mWillMessage = willMessage;
    } else {
      Log.e("If VarHeaderConnectFlag's isWill is not set, no need to call setWill(...)");
    }
  }

  /**
   * @param userName: 超过 12 个字符时会输出警告
   * @param password
   */
  public void setUserInfo(String userName, String password) {
    mUserName = userName;
    mPassword = password;
    if (mUserName != null && mUserName.length() > 12) {
      Log.w("username is larger than 12");
    }
  }

  @Override
  public byte[] toByte() {
    byte[] varHeader = null;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      // The order is fixed: protocol name, version byte 3, flags, keep-alive. fromByte expects
      // this order and returns null for any version other than 3.
      baos.write(VarHeaderProtocolName.NAME);
      baos.write(3);
      baos.write(mVarHeaderConnect.toByte());
      baos.write(mVarHeaderTimer.toByte());

      // start payload
      Utility.encodeUTF8(baos, mClientId);
      // When the will flag is set, a missing topic or message throws rather than writing a packet
      // that its flags misdescribe.
      if (mVarHeaderConnect.isWill()) {
        if (mWillTopic != null && mWillMessage != null) {
          Utility.encodeUTF8(baos,mWillTopic);
          Utility.encodeUTF8(baos,mWillMessage);
        } else {
          throw new MqttSpecificationException(
              "VarHeaderConnectFlag's will flag is set, but will topic or will message is null. Do you forget to call setWill(...)?");
        }
      }

      // The password sits inside the user-name branch, so it is written only when a user name is
      // flagged and non-null. A flagged but null value is left out without a message.
      if (mVarHeaderConnect.isUserName() && mUserName != null) {
        Utility.encodeUTF8(baos, mUserName);
        if (mVarHeaderConnect.isPassword() && mPassword != null) {
          Utility.encodeUTF8(baos, mPassword);
        }
      }

      baos.flush();
      baos.close();
      varHeader = baos.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
    }

    mFixHeader.setRemainLength(varHeader.length);
    byte[] fixHeader = mFixHeader.toBytes();
    byte[] result = new byte[fixHeader.length + varHeader.length];
    System.arraycopy(fixHeader, 0, result, 0, fixHeader.length);
    System.arraycopy(varHeader, 0, result, fixHeader.length, varHeader.length);
    return result;
  }

  @Override
  public MqttMessage fromByte(byte[] value, int remainLengthCount) {
    MqttMessage result = this;
    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(value));
    try {
      // first byte 1 byte
      byte byte0 = dis.readByte();
      byte messageType = (byte) ((byte0 >>> 4) & 0x0f);
      if (messageType != MessageType.CONNECT) {
        // message type invalid
        return null;
      }
      // remain length
      dis.skipBytes(remainLengthCount);

      // protocol name and version
      String protocolName = Utility.decodeUTF8(dis);
      byte protocolVersion = dis.readByte();
      if (!protocolName.equals("MQIsdp")
          || protocolVersion != 3) {
        // A wrong name or version gives null, not an exception.
        Log.d("MqttConnect has a incorrect protocol name or version");
        return null;
      }

      // connect flag 1byte
      byte connectFlag = dis.readByte();
      // Bits from high to low are: user name 0x80, password 0x40, will retain 0x20, will QoS in
      // bits 3-4, will 0x04, clean session 0x02. For example, 0xC2 sets user name, password and
      // clean session, with will QoS 0.
      mVarHeaderConnect.setUserName(((connectFlag & 0x80) == 0x80) ? true : false);
      mVarHeaderConnect.setPassword(((connectFlag & 0x40) == 0x40) ? true : false);
      mVarHeaderConnect.setWillRetain(((connectFlag & 0x20) == 0x20) ? true : false);
      mVarHeaderConnect.setWillQoS((byte) ((connectFlag >>> 3) & 0x03));
      mVarHeaderConnect.setWill(((connectFlag & 0x04) == 0x04) ? true : false);
      mVarHeaderConnect.setCleanSession(((connectFlag & 0x02) == 0x02) ? true : false);

      // timeout 2bytes
      mVarHeaderTimer.setTimeout(dis.readUnsignedShort());

      // start payload
      // Client id
      mClientId = Utility.decodeUTF8(dis);

      if (mVarHeaderConnect.isWill()) {
        // will topic
        mWillTopic = Utility.decodeUTF8(dis);
        mWillMessage = Utility.decodeUTF8(dis);
      }

      if (mVarHeaderConnect.isUserName()) {
        mUserName = Utility.decodeUTF8(dis);
      }

      // Unlike toByte, this reads a password whenever its flag is set, even without the user-name
      // flag.
      if (mVarHeaderConnect.isPassword()) {
        mPassword = Utility.decodeUTF8(dis);
      }
    } catch (IOException e) {
      // An IOException, such as running out of bytes, is only printed, and the partly filled
      // instance is still returned.
      e.printStackTrace();
    } finally {
      try {
        dis.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * MqttConnectAck returns the same key, so the acknowledgement can be paired with this request.
   */
  @Override
  public String getKey() {
    return "Connect";
  }
}
