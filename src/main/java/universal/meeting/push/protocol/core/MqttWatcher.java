/*
 * Runs as a thread that keeps sent MQTT tokens in a queue sorted by absolute timeout and sleeps
 * until the earliest one expires. releaseMqtt drops a token once its ack arrives, getMqtt looks
 * one up by key, and each change notifies mLock so the sleeping thread re-reads the head. An
 * expired ping request stops the core; any other expired token is just discarded.
 */
package universal.meeting.push.protocol.core;

import java.util.LinkedList;

import universal.meeting.push.protocol.message.MqttMessage;
import universal.meeting.push.protocol.message.MqttPingReq;
import universal.meeting.push.protocol.util.Log;

public class MqttWatcher extends Thread {

  private byte[] mLock = new byte[0];
  private ClientCore mCore;
  private LinkedList<MqttToken> mWatchingQueue;
  private boolean mRunning;

  public MqttWatcher(ClientCore core) {
    setName("MqttWatcher"); // for debug
    mCore = core;
    mWatchingQueue = new LinkedList<MqttToken>();
    mRunning = false;
  }

  /**
   * wait for a mqtt message to ack or to timeout
   * 
   * @param token
   */
  public void watchMqtt(MqttToken token) {
    synchronized (mLock) {

      // insert the item into queue, ordered by timeout
      int i = mWatchingQueue.size();
      // Scans from the tail and inserts after the last token with a strictly smaller timeout, so a
      // new token goes ahead of existing ones with an equal timeout; for example timeouts [10, 20]
      // plus a new 20 give [10, new 20, 20]. If no smaller timeout is found the loop ends with i
      // at 0 and the token becomes the head.
      for (i = mWatchingQueue.size(); i > 0; i--) {
        MqttToken t = mWatchingQueue.get(i - 1);
        if (t.getTimeout() < token.getTimeout()) {
          mWatchingQueue.add(i, token);
          break;
        }
      }
      if (i == 0) {
        mWatchingQueue.addFirst(token);
      }
      mLock.notifyAll();
    }
  }

  /**
   * this message is ack and wait for this message no more
   * 
   * @param key
   */
  public void releaseMqtt(String key) {
    synchronized (mLock) {
      // Removes tokens whose key matches, then notifies so run re-reads the head instead of
      // sleeping toward a released deadline.
      for (int i = 0; i < mWatchingQueue.size(); i++) {
        MqttToken token = mWatchingQueue.get(i);
        if (token != null && token.getKey().equals(key)) {
          mWatchingQueue.remove(i);
          Log.d("["+token.getKey()+"] is released, watcher size = " + mWatchingQueue.size());
        }
      }
      mLock.notifyAll();
    }
  }

  public MqttToken getMqtt(String key) {
    synchronized (mLock) {
      int size = mWatchingQueue.size();
      // Returns the first match in timeout order, or null when no token has this key.
      for (int i = 0; i < size; i++) {
        MqttToken m = mWatchingQueue.get(i);
        if (m != null && m.getKey().equals(key)) {
          return m;
        }
      }
      return null;
    }
  }

  public void stopRunning() {
    mRunning = false;
    synchronized (mLock) {
      mWatchingQueue.clear();
      mLock.notifyAll();
    }
  }

  public void run() {

    mRunning = true;
    while (mRunning) {
      synchronized (mLock) {
        while (mWatchingQueue.size() == 0 && mRunning) {
          try {
            mLock.wait();
          } catch (InterruptedException e) {
            Log.d("MqttWatcher watching queue is interruped!");
            e.printStackTrace();
          }
        }
      }

      if (!mRunning) {
        break;
      }

      MqttToken token;
      synchronized (mLock) {
        // Peeks without removing, so the head stays queued until it is released by key or found
        // expired.
        token = mWatchingQueue.peek();
      }
      if (token == null) {
        Log.d("MqttWatcher fail to synchronized ... ... ...");
        continue;
      }

      MqttMessage msg = token.getMessage();

      long current = System.currentTimeMillis();

      // wait until the earliest token times out
      if (token.getTimeout() > current) {
        synchronized (mLock) {
          try {
            // Sleeps only until the head's deadline; a watch or release notifies earlier, and the
            // continue re-peeks because the head may have changed. A token whose timeout was never
            // set keeps 0 and counts as expired at once.
            mLock.wait(token.getTimeout() - current);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        continue;
      }

      if (msg instanceof MqttPingReq) {
        mCore.stopCore("MqttPingReq is time out", true);
      } else {
        Log.w(" Mqtt [" + token.getKey() + "]is time out");
        // stop watching the timed out token
        synchronized (mLock) {
          mWatchingQueue.remove(token);
        }
      }
    }
    Log.d("MqttWatcher is end");
  }

}
