/*
 * Keeps an MQTT client alive in the background through a bound Android Service. Work is requested
 * through startService intents, whose CONNECT and SEND_PING actions onStartCommand passes to the
 * client. AlarmManager alarms arrive as private broadcasts; the ping and retry receivers, plus a
 * connectivity receiver, take a wake lock and send those intents back to the service.
 * MyMqttEventListener receives every client event, re-arms the ping or retry alarms and forwards
 * the event to listeners registered through the LocalBinder.
 */
package universal.meeting.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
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
import android.os.PowerManager;
import android.os.Process;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import universal.meeting.push.protocol.MqttClient;
import universal.meeting.push.protocol.MqttClient.MqttEventListener;

public class LtMqttService extends Service {

	/**
	 * These two action strings both build the alarm PendingIntents and filter the receivers
	 * registered in onCreate, so the two uses must stay identical.
	 */
	private static final String MQTT_RETRY_ACTION = "mqtt.android.client.service.retry";//重试
	private static final String MQTT_PING_ACTION = "mqtt.android.client.service.ping";//ping
	
	public static final String SERVICE_ACTION_CONNECT = "mqtt_sa_connect";
	public static final String SERVICE_ACTION_SEND_PING = "mqtt_sa_ping";
	
	/**
	 * Seconds; once the backoff has run through MAX_DELAY_COUNT attempts, every later retry waits
	 * one hour.
	 */
	private static final int LOOP_RETRY_TIMER = 60 * 60;//Retry的间隔60*60
	
	/**
	 * Static, so one wake lock is shared by every instance and by the receivers; all access goes
	 * through mWakeLockSync.
	 */
	private static PowerManager.WakeLock mWakeLock;//Wake锁
	private static byte[] mWakeLockSync = new byte[0];
	/**
	 * Static backoff counter: each disconnect that suggests a retry increments it, and a
	 * successful connect resets it to 0.
	 */
	private static int mRetryCount = 0;
	
	private Looper mLooper;
	private MqttClient mClient;
	private NetworkIntentReceiver mNetworkReceiver;//网络相关的广播事件接受
	private PingIntentReceiver mPingReceiver;//Ping相关的广播事件接受
	private RetryIntentReceiver mRetryReceiver;//Retry相关的广播事件接受
	private LocalBinder mBinder = new LocalBinder();//内部类
	/**
	 * Weak references, so registering does not keep a listener alive; entries that have been
	 * collected are skipped when events go out and removed in register and unregister.
	 */
	private ArrayList<WeakReference<MqttEventListener>> mListenerList;//用于监听的类
	private String mClientId;
	private Handler mRetryHandler = null;
	
	
	//日志相关的
	private FLog mLog = new FLog();
	
	//MQTT服务器的信息
	private final String mServerUrl = "tcp://192.168.1.46:8080";
	private final String mUserName = "10000000000-m1";//用户名称
	private final String mUserPswd = "PASSWORD_PLACEHOLDER";//用户密码
	private final boolean mCleanSession = false;
	
	/**
	 * Seconds before the first retry; setRetryAlarm doubles it for each further attempt up to
	 * MAX_DELAY_COUNT.
	 */
	private final int FIRST_RETRY_DELAY = 15;//一次重连延迟
	private final int MAX_DELAY_COUNT = 6;//最大延迟次数
	
	/**
	 * Sole listener given to the client: it updates the alarms first and then forwards the event
	 * to each registered listener that is still alive.
	 */
	private class MyMqttEventListener implements MqttEventListener{

		@Override
		public void onMqttConnected() {
			mLog.d("MqttClientService  onMqttConnected()");
			
			// A live connection makes any pending reconnect pointless, so the retry alarm is
			// dropped and the backoff starts again from 15 seconds.
			cancelRetryAlarm();
			mRetryCount = 0;//重试
			
			setPingAlarm();//下次ping的alarm
			
			for(WeakReference<MqttEventListener> l : mListenerList){
				if(l.get() != null)
					l.get().onMqttConnected();
			}
		}

		@Override
		public void onMqttDisconnect(String reason, boolean suggestRetry) {
			mLog.d("MqttClientService  onMqttDisconnect() Reason: "+reason);
			
			if(suggestRetry){
				// Pre-increment, so the first disconnect schedules with count 1, which gives a 15
				// second wait.
				setRetryAlarm(++mRetryCount);
			}else
				mLog.d("MqttClientService  onMqttDisconnect(): not suggest retry");
			
			for(WeakReference<MqttEventListener> l : mListenerList){
				if(l.get() != null)
					l.get().onMqttDisconnect(reason, suggestRetry);
			}
		}

		@Override
		public void onSubscribed(String[] topic,byte[] qos) {
			mLog.d("MqttClientService  onSubscribed()");
			
			for(WeakReference<MqttEventListener> l : mListenerList){
				if(l.get() != null)
					l.get().onSubscribed(topic,qos);
			}
		}

		@Override
		public void onPublished(String topic, byte[] content) {
			mLog.d("MqttClientService  onPublished()");
			
			for(WeakReference<MqttEventListener> l : mListenerList){
				if(l.get() != null)
					l.get().onPublished(topic,content);
			}
		}

		@Override
		public void onNotified(String topic, byte[] content, byte qos) {
			mLog.d("MqttClientService  onNotified()");
			
			for(WeakReference<MqttEventListener> l : mListenerList){
				if(l.get() != null)
					l.get().onNotified(topic, content, qos);
			}
			
		}

		@Override
		public void onUnsubscribed(String[] topic) {
			mLog.d("MqttClientService  onUnsubscribed()");
			
			for(WeakReference<MqttEventListener> l : mListenerList){
				if(l.get() != null)
					l.get().onUnsubscribed(topic);
			}
		}

		@Override
		public void onPingRespReceived() {
			mLog.d("MqttClientService  onPingRespReceived()");
			// Each ping response pushes the next ping alarm out, measured from the client's last
			// send time.
			setPingAlarm();//重新计算下次发送ping消息的时间
		}
		
	}
	
	/**
	 * 本地binder类
	 */
	public class LocalBinder extends Binder{
		/**
		 * Lets callers bound in the same process reach this instance directly and call connect,
		 * publish and the listener methods.
		 */
		public LtMqttService getMqttService(){
			return LtMqttService.this;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mLog.start();
		mLog.d("MqttClientService onCreate()");
		
		// The looper of this background thread backs mRetryHandler and is quit in onDestroy.
		HandlerThread ht = new HandlerThread("MqttServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
		ht.start();
		
		mLooper = ht.getLooper();
		mRetryHandler = new Handler(mLooper);
		mListenerList = new ArrayList<WeakReference<MqttEventListener>>();
		// The client must exist before the receivers are registered, because every receiver reads
		// mClient.getClientState().
		mClient = new MqttClient(new MyMqttEventListener());
		
		registeBroadcastReceivers();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mLog.d("MqttClientService onStartCommand()  Id = " + startId);
		// START_STICKY allows the system to restart the service with a null intent; in that case
		// nothing is done.
		if(intent != null){
			String action = intent.getAction();
			//核心场景：Mqtt核心线程发送Ping
			if(SERVICE_ACTION_SEND_PING.equals(action)){
				if(mClient != null)
					mClient.ping();//发送PingReq事件
			}
			//核心场景：Mqtt核心线程建立连接
			else if(SERVICE_ACTION_CONNECT.equals(action)){
				tryConnectMqtt();
			}
		}
		
		// Asks the system to recreate the service if it is killed, so the alarms and receivers
		// come back.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mLog.d("@@@MqttClientService onDestroy()");
		// Quits the client before the receivers go away and before the background looper stops, so
		// no receiver can reach a client that has already been cleared.
		mClient.quit();//发送Quit事件，退出
		unregisteBroadcastReceivers();//去除各个广播事件接受类
		mLog.end();
		mLooper.quit();
		mClient = null;//释放对象
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		mLog.d("MqttClientService onBind()");
		return mBinder;
	}
	
	/**
	 * 设置Ping 的 Alarm
	 */
	private void setPingAlarm(){
		// Stays 0 when the client reports a negative last send time, and then no ping alarm is
		// set.
		int nextWakeup = 0;
		
		long lastSendTime = mClient.getLastSendTime();
		if(lastSendTime >= 0){
			// Derives the wait from a 180 second keepalive window, which matches the keepalive
			// passed to connect. For example, a last send 100000 ms ago gives timepass 100020 and
			// a wait of (180000 − 100020) / 1000 = 79 seconds. Less than one second left rounds
			// down to 0 and sets no alarm.
			long timepass = System.currentTimeMillis() - lastSendTime + 20;//增加20ms误差
			if(timepass >= 180000L){//间隔超过保活时间180秒
				mLog.d("@@@ Alarm is timeout, is it really happen?");
				nextWakeup = 180;
			}
			else
				nextWakeup = (int) ((180000L - timepass) / 1000);
		}
		
		if (nextWakeup > 0) {
			// The same request code and action always produce the same PendingIntent, so setting
			// the alarm replaces any earlier ping alarm, and cancelPingAlarm matches it.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0, new Intent(MQTT_PING_ACTION),PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar wakeUpTime = Calendar.getInstance(); //添加延迟时间
			wakeUpTime.add(Calendar.SECOND, nextWakeup);
			AlarmManager aMgr = (AlarmManager)getSystemService(ALARM_SERVICE);//系统闹铃服务
			aMgr.set(AlarmManager.RTC_WAKEUP,
					wakeUpTime.getTimeInMillis(),
					pendingIntent);
			mLog.d( "Next alarm is set, wait "+ nextWakeup + " seconds");
		}
	}
	
	private void cancelPingAlarm() {
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0, new Intent(MQTT_PING_ACTION),PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager aMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
		aMgr.cancel(pendingIntent);
	}
	
	/**
	 * 设置重连接的 Alarm
	 */
	private void setRetryAlarm(int count){
		// Backoff by count: 1→15, 2→30, 3→60, 4→120, 5→240 and 6→480 seconds, then 3600 from count
		// 7 on.
		int nextRetry = FIRST_RETRY_DELAY;//设置了重连延迟为15
		if(count <= MAX_DELAY_COUNT){
			for(int i=1; i<count; i++)
				nextRetry = nextRetry * 2;
		}
		else
			nextRetry = LOOP_RETRY_TIMER;//最多1小时
		
		// Uses the same PendingIntent that cancelRetryAlarm builds, so a new retry replaces the
		// old one and a cancel removes whichever is pending.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0, new Intent(MQTT_RETRY_ACTION),PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar wakeUpTime = Calendar.getInstance();
		wakeUpTime.add(Calendar.SECOND, nextRetry);
		AlarmManager aMgr = (AlarmManager)getSystemService(ALARM_SERVICE);//系统闹铃服务
		aMgr.set(AlarmManager.RTC_WAKEUP,
				wakeUpTime.getTimeInMillis(),
				pendingIntent);
		mLog.d("Next retry is set, wait "+ nextRetry + " seconds");
	}
	
	private void cancelRetryAlarm(){
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0, new Intent(MQTT_RETRY_ACTION),PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager aMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
		aMgr.cancel(pendingIntent);
	}
	
	/**
	 * 网络是否可用
	 */
	private boolean isNetworkAvaiable(){
		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		// Requires an active network that is both available and connected; with no active network
		// it returns false.
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected();
	}
	
	/**
	 * 尝试重连接
	 */
	private void tryConnectMqtt() {
		int currentState = mClient.getClientState();

		//状态2和1表示已连接或正在连接
        if ((mClient != null) 
        		&& (currentState != 2)
        		&& (currentState != 1))
        {
        	// Uses the cached client ID, the 180 second keepalive and the service's fixed
        	// credentials, with a persistent session because mCleanSession is false.
        	mClient.connect(generateClientId(), mServerUrl, 180, mUserName, mUserPswd,
            		mCleanSession , 
            		(byte)0, false, false, null, null);
        }
	}
	
	private void registeBroadcastReceivers(){
		if(mNetworkReceiver == null)
			mNetworkReceiver = new NetworkIntentReceiver();
		// Registered at runtime, so the alarm and connectivity broadcasts are handled only while
		// this service is alive.
		registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		if(mPingReceiver == null)
			mPingReceiver = new PingIntentReceiver();
		registerReceiver(mPingReceiver, new IntentFilter(MQTT_PING_ACTION));
		
		if(mRetryReceiver == null)
			mRetryReceiver = new RetryIntentReceiver();
		registerReceiver(mRetryReceiver, new IntentFilter(MQTT_RETRY_ACTION));
	}
	
	private void unregisteBroadcastReceivers() {
		if(mNetworkReceiver != null){
			unregisterReceiver(mNetworkReceiver);
			// Clearing each field makes a second unregister call do nothing, instead of
			// unregistering a receiver twice.
			mNetworkReceiver = null;
		}
		
		if(mPingReceiver != null){
			unregisterReceiver(mPingReceiver);
			mPingReceiver = null;
		}
		
		if(mRetryReceiver != null){
			unregisterReceiver(mRetryReceiver);
			mRetryReceiver = null;
		}
	}
	
	/**
	 * 创建一个Id
	 */
	private String generateClientId() {
		
		if (mClientId == null) {
			// Auto generate client ID
			TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	        // The device ID from TelephonyManager becomes the client ID and is cached, so every
	        // connect uses the same ID.
	        mClientId = tm.getDeviceId();
	        mLog.d("Generated Client id: " + mClientId);
		}

		return mClientId;
	}
	
	/**
	 * Get Wake Lock
	 * 
	 * @param context
	 */
	public static void acquireWakeLock(Context context) {
		synchronized (mWakeLockSync) {
			if (mWakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				/*The most common flag is PARTIAL_WAKE_LOCK, 
				which keeps the processor running 
				but allows the screen to go off.*/
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MqttPingWakeLock");
				// Not reference-counted, so repeated acquire calls still hold one lock, and one
				// release frees it.
				mWakeLock.setReferenceCounted(false);//不使用引用计数
			}
			mWakeLock.acquire();
		}
	}

	/**
	 * Release Wake Lock
	 */
	public static void releaseWakeLock() {
		synchronized (mWakeLockSync) {
			if (mWakeLock != null)
				mWakeLock.release();
		}
	}
	
	public void registerListener(MqttEventListener listener){
		if(listener != null){
			
			Iterator<WeakReference<MqttEventListener>> it = mListenerList.iterator();
			while(it.hasNext()){
				WeakReference<MqttEventListener> l = it.next();
				// Removes collected entries along the way, then returns without adding if the same
				// listener object is already present.
				if(l.get() == null)
					it.remove();
				else if(l.get() == listener)
					return;
			}
			
			mListenerList.add(new WeakReference<MqttEventListener>(listener));
		}
	}
	
	public void unregisterListener(MqttEventListener listener){
		if(listener != null){
			
			Iterator<WeakReference<MqttEventListener>> it = mListenerList.iterator();
			while(it.hasNext()){
				WeakReference<MqttEventListener> l = it.next();
				if(l.get() == null)
					it.remove();
				else if(l.get() == listener){
					it.remove();
					return;
				}
			}			
		}
	}
	
	public void connect(){
		int currentState = mClient.getClientState();
		// When already connected or connecting, only the listener registered most recently (the
		// last entry in the list) is told it is connected.
		if((currentState == 2) || (currentState == 1))
		{
			mLog.d("User command connect and is already connected, notify user");
			
			int size = mListenerList.size();
			if(size != 0){
				WeakReference<MqttEventListener> lW = mListenerList.get(size - 1);
				MqttEventListener l = lW.get();
				if(l != null)
					l.onMqttConnected();
			}
		}
		else
		{
			mLog.d("User command connect, but is not connected now, reconnecting");
			
			// Drops any pending backoff retry and routes the connect through onStartCommand, so it
			// runs the same path as connects triggered by alarms.
			cancelRetryAlarm();//取消Retry
			Intent serviceIntent = new Intent(this, LtMqttService.class);
			serviceIntent.setAction(SERVICE_ACTION_CONNECT);
			startService(serviceIntent);
		}
	}
	
	public void subscribe(String[] topic, byte[] qos){
		mClient.subscribe(topic, qos);
	}
	
	public void publish(String topic, String message, byte qos, boolean retain){
		// The message is converted to bytes with the platform default charset.
		mClient.publish(topic, message.getBytes(), qos, retain);
	}
	
	public void unsubscribe(String[] topic){
		mClient.unSubscribe(topic);
	}
	
	public void disconnect() {
		mClient.disconnect();
	}
	
	public int getState(){
		return mClient.getClientState();
	}

	private class PingIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MQTT_PING_ACTION.equals(intent.getAction())) {
				int currentState = mClient.getClientState();
				// The ping alarm fired but the client is not connected or connecting, so the alarm
				// is used as a reconnect trigger instead of a ping.
				if((currentState != 2) && (currentState != 1))
				{
					//网络不可用，没必要做重连动作，否则网络恢复时候会无谓重连。
					if(isNetworkAvaiable())//重新连接
					{
						//网络可用
						cancelRetryAlarm();/** 防止同时乱入retry**/
						// Holds the CPU awake from this receiver until the service handles the
						// intent, since the alarm may have woken the device.
						acquireWakeLock(context);
						Intent serviceIntent = new Intent(context, LtMqttService.class);
						serviceIntent.setAction(SERVICE_ACTION_CONNECT);
						context.startService(serviceIntent);
					}
					else
						mLog.d("Ping timeout, client is disconnect, network is invalid, waiting for NetworkIntentReceiver");
				}
				else
				{
					acquireWakeLock(context);
					Intent serviceIntent = new Intent(context, LtMqttService.class);
					serviceIntent.setAction(SERVICE_ACTION_SEND_PING);
					context.startService(serviceIntent);
				}
			}
		}

	}

	private class RetryIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MQTT_RETRY_ACTION.equals(intent.getAction())) {
				
				//网络不可用，没必要做重连动作，否则网络恢复时候会无谓重连。
				if (isNetworkAvaiable()) {
					int currentState = mClient.getClientState();
					// Only reconnects when the network is up and the client is neither connected
					// nor connecting; the alarm that fired is not set again here.
					if ((currentState != 2) && (currentState != 1)) {
						acquireWakeLock(context);
						Intent serviceIntent = new Intent(context, LtMqttService.class);
						serviceIntent.setAction(SERVICE_ACTION_CONNECT);
						context.startService(serviceIntent);
					}
				}
			}
		}
	}

	private class NetworkIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				if (isNetworkAvaiable()) {
					int currentState = mClient.getClientState();
					mLog.d("NetworkIntentReceiver onReceiver: network avaiable, client state:"+ currentState);//网络新可用
					if ((currentState != 2) && (currentState != 1)) {
						//Mqtt重新连接
						cancelRetryAlarm();/** 防止同时乱入retry**/
						acquireWakeLock(context);
						Intent serviceIntent = new Intent(context, LtMqttService.class);
						serviceIntent.setAction(SERVICE_ACTION_CONNECT);
						context.startService(serviceIntent);
					}
				} else {
					//网络不可用，停止所有操作，等待网络重试
					mLog.d("@@@ NetworkIntentReceiver onReceiver: network is not avaiable, quit core!!!");//网络新不可用
					// When the network is lost the client is stopped, and no retry alarm is set
					// here; the next connectivity broadcast that finds a network starts the
					// reconnect.
					mClient.quit();
				}
			}
		}
	}

}
