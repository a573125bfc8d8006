/*
 * Runs as a thread that reads MQTT messages from the socket input stream, links each one to the
 * token the core is watching under the same key, and hands it to the network listener. A read
 * failure, or too many unreadable messages in a row, stops the core.
 */
package universal.meeting.push.protocol.core;

import java.io.IOException;
import java.io.InputStream;

import universal.meeting.push.protocol.message.MqttMessage;
import universal.meeting.push.protocol.util.Log;

public class MqttReceiver extends Thread {

  /**
   * Five consecutive null reads end the loop; any successfully read message resets the count to
   * zero.
   */
  private static final int MAX_UNKNOWN_MSG_RCV = 5;
  
  private boolean mRunning;
  private ClientCore mCore;
  private NetworkListener mListener;
  private MqttInputStream mInputStream;
  private int unknownMsgRecved = 0;

  public MqttReceiver(ClientCore core, NetworkListener listener, InputStream is) {
    setName("MqttReceiver");
    mCore = core;
    mListener = listener;
    mInputStream = new MqttInputStream(is);
  }

  public void run() {
    mRunning = true;
    while (mRunning) {
      try {
        MqttMessage msg = mInputStream.readMqttMessage();
        if (msg != null) {
          MqttToken token = new MqttToken(msg);
          // Pairs the incoming reply with the outgoing token waiting on the same key, so the
          // listener can pass the ack back to its source.
          MqttToken other = mCore.getWatchedToken(msg.getKey());
          if (other != null) {
            token.setRelatedToken(other);
          }
          mListener.onMqttMessageReceived(token);
          unknownMsgRecved = 0;
        } else {
          unknownMsgRecved++;
          if (unknownMsgRecved >= MAX_UNKNOWN_MSG_RCV) {
            throw new IOException("too many unknow message!");
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
        mRunning = false;
        mCore.stopCore("MqttReceiver fail to read message, abort!", true);
      }
    }
    Log.d("MqttReceiver is end");
  }

  public void stopRunning() {
    mRunning = false;
  }
}
