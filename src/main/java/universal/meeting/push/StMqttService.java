/*
 * Keeps one MQTT client connection alive for the app and passes its events on to listeners in the
 * same process. Connect requests can come from a bound caller, a connectivity change or the screen
 * turning on. All of them go through startService with SERVICE_ACTION_CONNECT, so onStartCommand
 * calls tryConnectMqtt, which connects only when the client is neither connected nor connecting. A
 * disconnect that suggests retrying starts a retry chain with doubling delays on a background
 * HandlerThread, and a successful connect cancels it. Listeners are held weakly in mListenerList,
 * and every MqttClient callback is forwarded to each one still alive.
 */
package universal.meeting.push;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import universal.meeting.push.protocol.MqttClient;
import universal.meeting.push.protocol.MqttClient.MqttEventListener;

/**
 * RetryHandler and the receivers are inner classes that use the service's fields directly, which
 * is the pattern this lint check would flag.
 */
@SuppressLint("HandlerLeak")
public class StMqttService extends Service {
    
    /**
     * Intent action that makes onStartCommand attempt a connection; every reconnect path sends it.
     */
    public static final String SERVICE_ACTION_CONNECT = "mqtt_sa_connect";
    
    private LocalBinder mBinder = new LocalBinder();
    private MqttClient mClient;
    private String mClientId;
    private NetworkIntentReceiver mNetworkReceiver;
    private ScreenIntentReceiver mScreenReceiver;
    private Handler mRetryHandler;
    private Looper mLooper;
    /**
     * Weak references let a listener be garbage-collected without unregistering; cleared entries
     * are skipped during dispatch and pruned in registerListener and unregisterListener.
     */
    private ArrayList<WeakReference<MqttEventListener>> mListenerList;
    private FLog mLog = new FLog();
    
    private final String mServerUrl = "tcp://203.0.113.10:8080";
    private final String mUserName = "YOUR_MQTT_USER";
    private final String mUserPswd = "YOUR_MQTT_PASSWORD";
    /**
     * Passed as the clean-session argument of every connect call.
     */
    private final boolean mCleanSession = true;
    
    /**
     * Message code for all retry messages; hasMessages and removeMessages use it to tell whether a
     * retry chain is pending.
     */
    private final int MSG_RETRY = 120;
    /**
     * Base delay in milliseconds; a retry message's arg1 multiplies it, so arg1 = 4 gives 60 s.
     */
    private final int FIRST_RETRY_DELAY = 15 * 1000;
    /**
     * Upper bound for arg2, the number of retries already scheduled, checked in RetryHandler.
     */
    private final int MAX_RETRY_COUNT = 6;
    
    @Override
    public void onCreate() {
        super.onCreate();
        mLog.start();
        mLog.d("MqttClientService onCreate()");
        
        // Retry messages are handled on this background thread, not on the main thread where the
        // broadcast receivers run.
        HandlerThread ht = new HandlerThread("MqttServiceThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        ht.start();
        mLooper = ht.getLooper();
        mRetryHandler = new RetryHandler(mLooper);
        mListenerList = new ArrayList<WeakReference<MqttEventListener>>();
        // The client is created before the receivers are registered, so any broadcast that arrives
        // after registration finds mClient set.
        mClient = new MqttClient(new MyMqttEventListener());
        registeBroadcastReceivers();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLog.d("MqttClientService onStartCommand()  Id = " + startId);
        if (intent != null) {
            String action = intent.getAction();
            // START_STICKY restarts deliver a null intent, and the null check above turns that
            // into no connection attempt.
            if (SERVICE_ACTION_CONNECT.equals(action)) {
                tryConnectMqtt();
            }
        }
        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        mLog.d("@@@MqttClientService onDestroy()");
        
        mClient.disconnect();
        unregisteBroadcastReceivers();
        mLog.end();
        // The client is quit two seconds later on the main looper, after the disconnect request
        // above, and mClient is cleared only then.
        Handler h = new Handler(getMainLooper());
        h.postDelayed(new Runnable() {
            public void run() {
                Log.d("XXX", "******************** QUIT");
                mClient.quit();
                mClient = null;
            }
        }, 2000);
        // Ending the looper stops the retry thread, so pending retry messages are never handled.
        mLooper.quit();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        mLog.d("MqttClientService onBind()");
        return mBinder;
    }
    
    private boolean isNetworkAvaiable() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network, and also when one exists but is not yet
        // connected.
        return (cm.getActiveNetworkInfo() != null) && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected();
    }
    
    private void tryConnectMqtt() {
        // the broker: system property push.mqtt.url, else the address given here
        String serverUrl = System.getProperty("push.mqtt.url", mServerUrl);
        Log.d("XXX", "Push Server Url: "+serverUrl);
        int currentState = mClient.getClientState();
        // client states: 2 = connected, 1 = connecting
        if (mClient != null && (currentState != 2) && (currentState != 1)) {
            // The id comes from generateClientId, so every connection from this service instance
            // uses the same cached id.
            mClient.connect(generateClientId(), serverUrl, 180, mUserName, mUserPswd, false, (byte)0, false,
                    mCleanSession, null, null);
        }
    }
    
    private void cancelRetry() {
        // Does nothing when no retry is pending; one removal clears the whole chain because each
        // step is a single queued message.
        if (mRetryHandler.hasMessages(MSG_RETRY)) {
            mLog.d("MqttClient is retrying, cancel now");
            mRetryHandler.removeMessages(MSG_RETRY);
        }
    }
    
    private void registeBroadcastReceivers() {
        if (mNetworkReceiver == null) {
            mNetworkReceiver = new NetworkIntentReceiver();
        }
        // Registered once in onCreate and unregistered in onDestroy, where the null checks keep a
        // second unregister from running.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        
        if (mScreenReceiver == null) {
            mScreenReceiver = new ScreenIntentReceiver();
        }
        registerReceiver(mScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }
    
    private void unregisteBroadcastReceivers() {
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
        
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }
    }
    
    private String generateClientId() {
        // Cached after the first non-null result; if the device id comes back null, the next call
        // queries it again.
        if (mClientId == null) {
            mClientId = ((TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE))
                    .getDeviceId();
            mLog.d("Generated Client id: " + mClientId);
        }
        return mClientId;
    }
    
    private class MyMqttEventListener implements MqttEventListener {
        
        @Override
        public void onMqttConnected() {
            mLog.d("MqttClientService  onMqttConnected()");
            // A successful connect stops the pending retry chain.
            cancelRetry();
            for (WeakReference<MqttEventListener> l : mListenerList) {
                if (l.get() != null) {
                    l.get().onMqttConnected();
                }
            }
        }
        
        @Override
        public void onMqttDisconnect(String reason, boolean suggestRetry) {
            mLog.d("MqttClientService  onMqttDisconnect() Reason: " + reason);
            if (suggestRetry) {
                // Only a disconnect with no chain pending starts a new one; while a chain is
                // pending, further disconnects leave its current delay untouched.
                if (!mRetryHandler.hasMessages(MSG_RETRY)) {
                    Message retryMsg = new Message();
                    retryMsg.what = MSG_RETRY;
                    retryMsg.arg1 = 1;
                    retryMsg.arg2 = 0;
                    // arg1 = 1 is the delay multiplier and arg2 = 0 the count of retries so far,
                    // so the first attempt comes 15 s after the disconnect.
                    mRetryHandler.sendMessageDelayed(retryMsg, FIRST_RETRY_DELAY);
                    mLog.d("MqttClientService  onMqttDisconnect(): retry in " + (FIRST_RETRY_DELAY / 1000) + " seconds");
                }
            } else {
                mLog.d("MqttClientService  onMqttDisconnect(): not suggest retry");
            }
            // Listeners are notified whether or not a retry was scheduled.
            for (WeakReference<MqttEventListener> l : mListenerList) {
                if (l.get() != null) {
                    l.get().onMqttDisconnect(reason, suggestRetry);
                }
            }
        }
        
        @Override
        public void onSubscribed(String[] topic, byte[] qos) {
            mLog.d("MqttClientService  onSubscribed()");
            for (WeakReference<MqttEventListener> l : mListenerList) {
                if (l.get() != null) {
                    l.get().onSubscribed(topic, qos);
                }
            }
        }
        
        @Override
        public void onPublished(String topic, byte[] content) {
            mLog.d("MqttClientService  onPublished()");
            for (WeakReference<MqttEventListener> l : mListenerList) {
                if (l.get() != null) {
                    l.get().onPublished(topic, content);
                }
            }
        }
        
        @Override
        public void onNotified(String topic, byte[] content, byte qos) {
            mLog.d("MqttClientService  onNotified()");
            for (WeakReference<MqttEventListener> l : mListenerList) {
                if (l.get() != null) {
                    l.get().onNotified(topic, content, qos);
                }
            }
        }
        
        @Override
        public void onUnsubscribed(String[] topic) {
            mLog.d("MqttClientService  onUnsubscribed()");
            for (WeakReference<MqttEventListener> l : mListenerList) {
                if (l.get() != null) {
                    l.get().onUnsubscribed(topic);
                }
            }
        }
        
        @Override
        public void onPingRespReceived() {
            // Ping responses are only logged and never forwarded to listeners.
            mLog.d("MqttClientService  onPingRespReceived()");
        }
    }
    
    private class NetworkIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (isNetworkAvaiable()) {
                    int currentState = mClient.getClientState();
                    mLog.d("NetworkIntentReceiver onReceiver: network avaiable, client state:" + currentState);
                    // Reconnects only when the client is not connected or connecting; a pending
                    // retry is cancelled first so this immediate attempt replaces it instead of
                    // running alongside it.
                    if ((currentState != 2)
                            && (currentState != 1)) {
                        cancelRetry();
                        Intent serviceIntent = new Intent(context, StMqttService.class);
                        serviceIntent.setAction(SERVICE_ACTION_CONNECT);
                        context.startService(serviceIntent);
                    }
                } else {
                    mLog.d("@@@ NetworkIntentReceiver onReceiver: network is not avaiable, quit core now!!!!");
                    // Losing the network quits the client but leaves the retry chain alone, so a
                    // pending retry can still fire.
                    mClient.quit();
                }
            }
        }
    }
    
    private class ScreenIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                int currentState = mClient.getClientState();
                mLog.d("ScreenIntentReceiver onReceiver: screen ON, client state:" + currentState);
                if ((currentState != 2)
                        && (currentState != 1)) {
                    if (isNetworkAvaiable()) {
                        mLog.d("ScreenIntentReceiver onReceiver: screen ON/network ON/client NOT connect, connect now");
                        cancelRetry();
                        Intent serviceIntent = new Intent(context, StMqttService.class);
                        serviceIntent.setAction(SERVICE_ACTION_CONNECT);
                        context.startService(serviceIntent);
                    }
                } else {
                    // For a client that reports connected or connecting, time since its last send
                    // is the test for a stale link. More than 270000 ms of silence counts as
                    // stale, so the client is quit and, if a network is up, reconnected through
                    // the service intent. A last send 300 s ago gives 300000 > 270000 and
                    // reconnects; 200 s ago leaves it alone.
                    long interval = System.currentTimeMillis() - mClient.getLastSendTime();
                    if (interval > (270 * 1000)) {
                        // The quit happens even with no network; reconnecting then waits for a
                        // connectivity or screen broadcast.
                        mClient.quit();
                        if (isNetworkAvaiable()) {
                            mLog.d("ScreenIntentReceiver onReceiver: client is connected or connecting, but timeout, reconnect");
                            cancelRetry();
                            Intent serviceIntent = new Intent(context, StMqttService.class);
                            serviceIntent.setAction(SERVICE_ACTION_CONNECT);
                            context.startService(serviceIntent);
                        }
                    } else {
                        mLog.d("ScreenIntentReceiver onReceiver: client is connected or connecting and not timeout");
                    }
                }
            }
        }
    }
    
    private class RetryHandler extends Handler {
        
        public RetryHandler(Looper looper) {
            super(looper);
        }
        
        public void handleMessage(Message msg) {
            if(MSG_RETRY == msg.what) {
                // The next message is queued before tryConnectMqtt, so a disconnect reported by
                // this attempt finds a chain pending and does not restart it at 15 s. Trace: (arg1
                // 1, arg2 0) queues (2,1) for 30 s and connects; then (4,2) at 60 s, (8,3) at 120
                // s, (16,4) at 240 s, (32,5) at 480 s, and (64,6) at 960 s. That last message
                // fails arg2 < 6 and only ends the chain, so there are six attempts in all.
                if (msg.arg2 < MAX_RETRY_COUNT) {
                    // current delay = retryDelay * 2; retryCount ++
                    Message nextMsg = new Message();
                    nextMsg.what = MSG_RETRY;
                    nextMsg.arg1 = msg.arg1 * 2;
                    nextMsg.arg2 = msg.arg2 + 1;
                    mRetryHandler.sendMessageDelayed(nextMsg, FIRST_RETRY_DELAY * nextMsg.arg1);
                    mLog.d("RetryHandler next retry happens: " +( nextMsg.arg1 * FIRST_RETRY_DELAY / 1000) + " seconds later" );
                    tryConnectMqtt();
                } else {
                    mLog.d("@@@RetryHandler exceed max retry count, stop retry handler");
                    // This ends the chain; a later disconnect that suggests retrying starts a
                    // fresh one at 15 s.
                    cancelRetry();
                }
            }
        }
    }
    
    /**
     * Returned from onBind, so a caller bound in the same process gets this service instance and
     * can call registerListener and the API methods on it.
     */
    public class LocalBinder extends Binder {
        public StMqttService getMqttService() {
            return StMqttService.this;
        }
    }
    
    /**
     * The identity check makes registering the same object twice a no-op, and the same pass drops
     * entries whose referent was collected; null is ignored.
     */
    public void registerListener(MqttEventListener listener) {
        if (listener != null) {
            Iterator<WeakReference<MqttEventListener>> it = mListenerList.iterator();
            while (it.hasNext()) {
                WeakReference<MqttEventListener> l = it.next();
                if (l.get() == null) {
                    it.remove();
                } else {
                    if (l.get() == listener) {
                        return;
                    }
                }
            }
            mListenerList.add(new WeakReference<MqttEventListener>(listener));
        }
    }
    
    /**
     * Removes the first entry that refers to listener and stops there; cleared entries met before
     * it are pruned on the way.
     */
    public void unregisterListener(MqttEventListener listener) {
        if (listener == null) {
            return;
        }
        Iterator<WeakReference<MqttEventListener>> it = mListenerList.iterator();
        while (it.hasNext()) {
            WeakReference<MqttEventListener> l = it.next();
            if (l.get() == null) {
                it.remove();
            } else {
                if (l.get() == listener) {
                    it.remove();
                    return;
                }
            }
        }
    }
    
    /**
     * ------------------------------ APIs ---------------------------------------
     */
    public void connect() {
        int currentState = mClient.getClientState();
        // Same connected-or-connecting test as tryConnectMqtt; otherwise it goes through the
        // service intent like the receivers do.
        if ((currentState != 2) && (currentState != 1)) {
            mLog.d("User command connect, but is not connected now, reconnecting");
            cancelRetry();
            Intent serviceIntent = new Intent(this, StMqttService.class);
            serviceIntent.setAction(SERVICE_ACTION_CONNECT);
            startService(serviceIntent);
        } else {
            mLog.d("User command connect and is already connected, notify user");
            
            // Only the most recently registered entry is told, and nothing is sent if that entry
            // has been collected, even when older listeners are still alive.
            int size = mListenerList.size();
            if (size != 0) {
                MqttEventListener listener = mListenerList.get(size - 1).get();
                if (listener != null) {
                    listener.onMqttConnected();
                }
            }
        }
    }
    
    public void subscribe(String[] topic, byte[] qos) {
        // Passed straight to the client without checking its state first.
        mClient.subscribe(topic, qos);
    }
    
    public void publish(String topic, String message, byte qos, boolean retain) {
        // getBytes uses the platform default charset, which is UTF-8 on Android; a null message
        // throws here.
        mClient.publish(topic, message.getBytes(), qos, retain);
    }
    
    public void unsubscribe(String[] topic) {
        mClient.unSubscribe(topic);
    }
    
    public void disconnect() {
        // Does not cancel a pending retry, so an already scheduled retry can still reconnect
        // afterwards.
        mClient.disconnect();
    }
    
    public int getState() {
        // Returns the raw client state code, the same values the connected and connecting checks
        // compare against.
        return mClient.getClientState();
    }
}
