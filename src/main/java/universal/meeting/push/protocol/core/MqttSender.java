/*
 * Runs as a thread that opens the socket to the broker, starts the receiving thread on its input
 * side, then writes queued MQTT messages in order and queues a ping request when nothing has been
 * sent for the keep-alive interval. Other threads enqueue through sendMqtt or sendMqttToken, and
 * the queue and the wait for work share the mLock monitor, which stopRunning notifies so the loop
 * can exit. A failed connect or write stops the core.
 */
package universal.meeting.push.protocol.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.LinkedList;

import javax.net.SocketFactory;

import universal.meeting.push.protocol.message.MqttMessage;
import universal.meeting.push.protocol.message.MqttPingReq;
import universal.meeting.push.protocol.util.Log;
import universal.meeting.push.protocol.util.Utility;

public class MqttSender extends Thread {

  /**
   * Zero-length array used only as the monitor for the queue and its wait and notify calls.
   */
  private byte[] mLock = new byte[0];

  private ClientCore mCore;
  private String mUrl;
  private long mKeepAliveInterval; // ms
  private NetworkListener mListener;
  private boolean mRunning;

  private LinkedList<MqttToken> mSendingQueue;
  private MqttOutputStream mOutputStream;
  private MqttReceiver mReceiver;
  /**
   * Stays zero until the first successful write, which keeps the ping timer off before any message
   * has gone out.
   */
  private long mLastSendTime; // ms

  private Socket mSocket;

  public MqttSender(ClientCore core, String url, int keepalive, NetworkListener listener) {
    setName("MqttSender"); // for debug
    mCore = core;
    mUrl = url;
    mKeepAliveInterval = keepalive * 1000; // convert to ms
    mListener = listener;
    mRunning = false;
    mSendingQueue = new LinkedList<MqttToken>();
    mLastSendTime = 0;
    mSocket = null;
  }

  /**
   * put the mqtt message in the sending queue
   * 
   * @param msg
   */
  public void sendMqtt(MqttMessage msg) {
    if (msg == null) {
      Log.w("MqttSender do not need to send empty message");
    } else {
      synchronized (mLock) {
        MqttToken token = new MqttToken(msg);
        mSendingQueue.addLast(token);
        mLock.notifyAll();
      }
    }
  }

  public void sendMqttToken(MqttToken token) {
    if (token.getMessage() == null) {
      Log.w("MqttSender do not need to send empty token");
    } else {
      // Unlike sendMqtt, a token is dropped without notice when the thread is not running.
      if (mRunning) {
        synchronized (mLock) {
          mSendingQueue.addLast(token);
          mLock.notifyAll();
        }
      }
    }
  }

  /**
   * stop the sending thread
   */
  public void stopRunning() {
    mRunning = false;
    if (mReceiver != null) {
      mReceiver.stopRunning();
    }
    // Clearing under the lock discards pending messages and wakes the wait in run, which then sees
    // mRunning false and breaks.
    synchronized (mLock) {
      mSendingQueue.clear();
      mLock.notifyAll();
    }
  }

  public void closeSocket() {
    if (mSocket != null && !mSocket.isClosed()) {
      Log.d("Socket is colsed");
      try {
	mSocket.shutdownInput();
	mSocket.shutdownOutput();
	mSocket.close();
      } catch (IOException e) {
	e.printStackTrace();
      }
    }
  }

  /**
   * get the last sending time
   * 
   * @return
   */
  public long getLastSendTime() {
    return mLastSendTime;
  }

  /**
   * get the receiving thread
   * 
   * @return
   */
  public MqttReceiver getReceiver() {
    return mReceiver;
  }

  public void run() {

    mRunning = true;

    // open the socket to connect
    SocketAddress address = new InetSocketAddress(Utility.getHost(mUrl), Utility.getPort(mUrl));
    try {
      mSocket = SocketFactory.getDefault().createSocket();
      // A zero read timeout lets the receiver block on the input stream indefinitely, while the
      // connect itself gives up after 90 seconds.
      mSocket.setSoTimeout(0);
      mSocket.connect(address, 90000);

      mOutputStream = new MqttOutputStream(mSocket.getOutputStream());
      mReceiver = new MqttReceiver(mCore, mListener, mSocket.getInputStream());
      mReceiver.start();

      mListener.onNetworkConnected();
    } catch (Exception e) {
      mCore.stopCore("Fail to connect to server by socket", true);
      e.printStackTrace();
      return;
    }

    // loop to sending the mqtt message
    while (mRunning) {

      MqttToken token = null;
      synchronized (mLock) {
        while (mSendingQueue.size() == 0 && mRunning) {
          // no ping is scheduled until something has been sent
          if (mLastSendTime <= 0) {
            try {
              mLock.wait();
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          } else {
            try {
              // add a small adjustment so the ping fires slightly early
              long timepass = System.currentTimeMillis() - mLastSendTime
                  + 20L;
              // Example: with keepalive 60 the interval is 60000 ms; a last send 59990 ms ago
              // gives timepass 60010, so a ping is queued now, while one 30000 ms ago gives 30020
              // and a wait of 29980 ms. Queuing the ping ends this inner loop, so it is sent like
              // any other message.
              if (timepass >= mKeepAliveInterval) {
                Log.d("MqttSender Ping timer is out, send ping now");
                MqttToken pingToken = new MqttToken(new MqttPingReq());
                mSendingQueue.addLast(pingToken);
              } else {
                Log.d("MqttSender nothing to send, wait for ping after: "
                    + (mKeepAliveInterval - timepass) + " ms");
                long beforeWait = System.currentTimeMillis(); // for debug
                // Returns early when a message is enqueued or stopRunning notifies; the loop then
                // recomputes the elapsed time.
                mLock.wait(mKeepAliveInterval - timepass);
                Log.d("MqttSender is wakeup, total wait:" + (System.currentTimeMillis() - beforeWait)
                    + " ms");
              }
            } catch (InterruptedException e) {
              Log.d("MqttSender sending queue  is interruped in thread: "
                  + Thread.currentThread().getName()); // for
                                                       // debug
              e.printStackTrace();
            }
          }
        }

        if (!mRunning) {
          break;
        }

        // Taken while holding the lock, so the write below runs outside it and enqueuing threads
        // are not blocked during network I/O.
        token = mSendingQueue.removeFirst();
      }

      if (token == null) {
        Log.d("MqttSender fail to synchronized ... ... ...");
        continue;
      }

      MqttMessage msg = token.getMessage();
      Log.d("MqttSender is sending msg key [" + msg.getKey() + "]");
      if (msg != null) {
        try {
          mOutputStream.writeMqttMessage(msg);
          mOutputStream.flush();
          // Only a completed write and flush restart the keep-alive clock, so a ping goes out only
          // after a full idle interval.
          mLastSendTime = System.currentTimeMillis();
          mListener.onMqttMessageSent(token);
        } catch (IOException e) {
          // A failed write ends this loop and asks the core to stop.
          mRunning = false;
          e.printStackTrace();
          mCore.stopCore("MqttSender fail to write message, abort!", true);
        }
      }
    }
    Log.d("MqttSender is end");
  }
}
