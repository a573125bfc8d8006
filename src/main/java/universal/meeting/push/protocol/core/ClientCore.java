/*
 * Drives an MQTT session for MqttClient and checks the state of each request before anything is
 * sent. connect() starts a watcher thread and a sender thread and queues CONNECT. The sender
 * reports each outgoing message back through onMqttMessageSent, which hands messages that expect a
 * reply to the watcher, and each incoming message through onMqttMessageReceived, which answers the
 * broker, releases watched tokens and message ids, and calls the listener. mStateLock guards
 * mClientState and mConnectStarted. stopCore ends the session from any thread and always finishes
 * by calling onMqttDisconnect.
 */
package universal.meeting.push.protocol.core;

import universal.meeting.push.protocol.MqttClient;
import universal.meeting.push.protocol.exception.MqttException;
import universal.meeting.push.protocol.exception.MqttSpecificationException;
import universal.meeting.push.protocol.message.MqttConnect;
import universal.meeting.push.protocol.message.MqttConnectAck;
import universal.meeting.push.protocol.message.MqttDisconnect;
import universal.meeting.push.protocol.message.MqttMessage;
import universal.meeting.push.protocol.message.MqttPingReq;
import universal.meeting.push.protocol.message.MqttPubAck;
import universal.meeting.push.protocol.message.MqttPubComp;
import universal.meeting.push.protocol.message.MqttPubRec;
import universal.meeting.push.protocol.message.MqttPubRel;
import universal.meeting.push.protocol.message.MqttPublish;
import universal.meeting.push.protocol.message.MqttSubAck;
import universal.meeting.push.protocol.message.MqttSubscribe;
import universal.meeting.push.protocol.message.MqttUnsubscribe;
import universal.meeting.push.protocol.util.Log;

public class ClientCore implements NetworkListener {

    // State of core
    private byte[] mStateLock = new byte[0];
    /**
     * Moves INIT (constructor), then CONNECTING (onNetworkConnected), then CONNECTED (CONNACK code
     * 0); a refused CONNACK or stopCore sets DISCONNECT.
     */
    private int mClientState = MqttClient.STATE_UNKNOW;
    // Set under mStateLock once a tcp connect has started its threads, cleared by stopCore
    private boolean mConnectStarted = false;

    /**
     * Seconds; kept so a PINGREQ sent later can get its deadline in onMqttMessageSent.
     */
    private int mKeepAlive;
    
    private MqttSender mSender;
    private MqttWatcher mWatcher;
    private MqttClient.MqttEventListener mEventListener;

    /**
     * Starts in STATE_INIT, so the first connect() passes the state filter.
     */
    public ClientCore(MqttClient.MqttEventListener eventListener) {
        mClientState = MqttClient.STATE_INIT;
        mEventListener = eventListener;
    }

    public int getClientState() {
        return mClientState;
    }

    /**
     * Returns -1 until a connect over tcp has created the sender.
     */
    public long getLastSendTime() {
        return mSender != null ? mSender.getLastSendTime() : -1;
    }

    /**
     * Checks its arguments first, then the state under the lock, and only then builds the threads,
     * so a rejected call changes nothing.
     */
    public void connect(String clientId, String url, int keepAlive, String userName, String password,
            boolean isWillRetain, byte willQos, boolean isWillFlag, boolean isCleanSession, String willTopic,
            String willMessage) {
        // arguements filter
        if (clientId == null || clientId.length() > 24 || clientId.length() < 1) {
            // A null clientId, an empty one or one longer than 24 characters is rejected before
            // the URL is looked at.
            throw new MqttSpecificationException("clientId's length MUST between 1~24");
        } else if (url == null) {
            throw new MqttException("Can not support protocol of :" + url);
        }

        // state filter
        synchronized (mStateLock) {
            // Connecting is allowed only from INIT or DISCONNECT; CONNECTING and CONNECTED return
            // quietly.
            switch (mClientState) {
                case MqttClient.STATE_INIT:
                case MqttClient.STATE_DISCONNECT:
                    break;
                default:
                    Log.w("ClientCore: connect() return as current state is: " + mClientState);
                    return;
            }
            // The state stays INIT or DISCONNECT until the sender reports the network is up, so
            // this flag is what blocks a second connect() from starting a second pair of threads
            // in that window.
            if (mConnectStarted) {
                Log.w("ClientCore: connect() return as a connect is already in progress");
                return;
            }
            // Set only for tcp URLs, because ssl and http start no threads and must not block a
            // later connect.
            mConnectStarted = url.startsWith("tcp://");
        }

        mKeepAlive = keepAlive;

        // Support tcp-only to connect
        if (url.startsWith("tcp://")) {
        	// The watcher is started before the sender, so it is running by the time the sender
        	// reports the first sent message.
        	mWatcher = new MqttWatcher(this);
        	mWatcher.start();
        	mSender = new MqttSender(this, url, keepAlive, this);
            mSender.start();
            
            MqttConnect con =
                    MqttMessageBuilder.buildConnect(clientId, url, keepAlive, userName, password, isWillRetain,
                            willQos, isWillFlag, isCleanSession, willTopic, willMessage);

            // Only queued here; once it is written, onMqttMessageSent hands the CONNECT token to
            // the watcher.
            mSender.sendMqtt(con);
        } else if (url.startsWith("ssl://") || url.startsWith("http://")) {
            // ssl and http are accepted but not connected yet
        } else {
            // Any other scheme throws, but mConnectStarted was already set to false above, so a
            // retry is not blocked.
            throw new MqttException("Can not support protocol of :" + url);
        }
    }

    public void subscribe(String[] topics, byte[] qoss) {
        // arguments filter
        if (topics == null || qoss == null || topics.length != qoss.length) {
            // Each topic needs its own qos at the same index, for example two topics and two qos
            // bytes.
            throw new MqttException("Subscribe can not accept different length of topic and qos");
        }

        // state filter
        synchronized (mStateLock) {
            // Requests made before CONNACK are logged and dropped rather than queued.
            if (mClientState != MqttClient.STATE_CONNECTED) {
                Log.e("Subscribe can not send when Mqtt is not connected");
                return;
            }
        }
        MqttSubscribe sub = MqttMessageBuilder.buildSubscribe(topics, qoss);
        mSender.sendMqtt(sub);
    }

    public void publish(String topic, byte[] content, byte willQos, boolean isWillRetain) {
        // arguments filter
        if (topic == null || content == null) {
            throw new MqttException("Publish can not accept empty topic or content");
        }

        // state filter
        synchronized (mStateLock) {
            if (mClientState != MqttClient.STATE_CONNECTED) {
                Log.e("Publish can not send when Mqtt is not connected");
                return;
            }
        }

        // Always built as a first delivery (duplicate flag false); despite their names, willQos
        // and isWillRetain are the qos and retain of this PUBLISH.
        MqttPublish pub = MqttMessageBuilder.buildPublish(false, willQos, isWillRetain, topic, content);
        mSender.sendMqtt(pub);
    }

    public void unSubscribe(String[] topics) {
        // arguments filter
        if (topics == null || topics.length == 0) {
            throw new MqttException("Unsubscribe can not accept empty topic");
        }

        // state filter
        synchronized (mStateLock) {
            if (mClientState != MqttClient.STATE_CONNECTED) {
                Log.e("Unsubscribe can not send when Mqtt is not connected");
                return;
            }
        }

        // An empty topic array was rejected above, so UNSUBSCRIBE always names at least one topic.
        MqttUnsubscribe unsub = MqttMessageBuilder.buildUnsubscribe(topics);
        mSender.sendMqtt(unsub);
    }

    public void disconnect() {
        // state filter
        synchronized (mStateLock) {
            if (mClientState != MqttClient.STATE_CONNECTED) {
                Log.e("Disconnect can not send when Mqtt is not connected");
                return;
            }
        }
        // The session is not closed here; it closes when the sender reports DISCONNECT as sent.
        MqttDisconnect discon = MqttMessageBuilder.buildDisconnect();
        mSender.sendMqtt(discon);
    }

    public void ping() {
        // state filter
        synchronized (mStateLock) {
            if (mClientState != MqttClient.STATE_CONNECTED) {
                Log.e("Ping can not send when Mqtt is not connected");
                return;
            }
        }

        // The ping is watched once it has been sent
        mSender.sendMqtt(new MqttPingReq());
    }

    /**
     * Called from the network side once the socket is open; CONNACK moves the state on to
     * CONNECTED.
     */
    @Override
    public void onNetworkConnected() {
        synchronized (mStateLock) {
            mClientState = MqttClient.STATE_CONNECTING;
        }
    }

    /**
     * The state is set first, so from then on the filters in every request and callback drop
     * further traffic.
     */
    public void stopCore(final String reason, final boolean suggestRetry) {
        Log.d("----- stopCore ---- ");
        // Clearing mConnectStarted here lets the listener call connect() again from
        // onMqttDisconnect.
        synchronized (mStateLock) {
            mClientState = MqttClient.STATE_DISCONNECT;
            mConnectStarted = false;
        }
        
        // Teardown runs on a new thread so that stopCore can be called from the sender, receiver
        // or watcher thread without that thread joining itself.
        new Thread() {
        	public void run() {
        		 try {
                     // The loops are told to stop and the socket is closed first, so a receiver
                     // blocked in a read wakes up and the joins below can return.
                     mSender.stopRunning();
                     mWatcher.stopRunning();
                     mSender.closeSocket();

                     // Receiver, sender and watcher are joined in that order; an exception from
                     // any of them skips the remaining joins but not the callback.
                     if (mSender != null) {
                         if (mSender.getReceiver() != null) {
                             mSender.getReceiver().join();
                         }
                         mSender.join();
                     }
                     if (mWatcher != null) {
						mWatcher.join();
					}
                 } catch (Exception  e) {
                    Log.d("Join exception: " + e.toString());
                    e.printStackTrace();

                 }

                 // notify callback to disconnect
                 if (mEventListener != null) {
                     // Runs only after the threads have been joined, or a join has failed.
                     mEventListener.onMqttDisconnect(reason, suggestRetry);
                 }
        	}
        }.start();
    }
    
    /**
     * Looks up the token the watcher holds under watchKey.
     */
    public MqttToken getWatchedToken(String watchKey) {
    	return mWatcher.getMqtt(watchKey);
    }

    /**
     * Before CONNECTED only CONNECT (type 1) gets through, so nothing is watched or reported for
     * other messages sent before the session is up.
     */
    @Override
    public void onMqttMessageSent(MqttToken token) {
        byte msgType = token.getMessage().getMessageType();

        // state filter
        synchronized (mStateLock) {
            // The connect is the first message to broker
            // Just return if the message is NOT connect
            if (mClientState != MqttClient.STATE_CONNECTED && msgType != 1) {
                Log.e("ClientCore send Mqtt message, but current state is not STATE_CONNECTED");
                return;
            }
        }

        switch (msgType) {
            case 1: // CONNECT
                Log.d("[Connect] is sent");
                // Messages that expect a reply get a fresh timeout and go to the watcher until the
                // reply releases them.
                token.updateTimeout();
                mWatcher.watchMqtt(token);
                break;
            case 2: // CONNACK
            case 9: // SUBACK
            case 11: // UNSUBACK
            case 13: // PINGRESP
                Log.e("[UN-expect msg] is sent");
                break;
            case 3: // PUBLISH
                MqttPublish pub = (MqttPublish) token.getMessage();
                // QoS 1 and 2 wait for PUBACK or PUBCOMP; QoS 0 gets no reply, so it counts as
                // published as soon as it is written.
                if (pub.getQos() > 0) {
                    token.updateTimeout();
                    mWatcher.watchMqtt(token);
                } else {
                    // no need to watch, it's QOS_0, notify onPublished directly
                    if (mEventListener != null) {
                        mEventListener.onPublished(pub.getTopic(), pub.getContent());
                    }
                    // The id goes back to the pool at once because nothing will ever answer a QoS
                    // 0 publish.
                    MqttIdManager.getManager().releaseId(pub.getMessageId());
                }
                break;
            case 4: // PUBACK
                Log.d("[PubAck] is sent");
                break;
            case 5: // PUBREC
                Log.d("[PubRec] is sent");
                token.updateTimeout();
                mWatcher.watchMqtt(token);
                break;
            case 6: // PUBREL
                Log.d("[PubRel] is sent");
                token.updateTimeout();
                mWatcher.watchMqtt(token);
                break;
            case 7: // PUBCOMP
                Log.d("[PubComp] is sent");
                break;
            case 8: // SUBSCRIBE
                Log.d("[Subscribe] is sent");
                token.updateTimeout();
                mWatcher.watchMqtt(token);
                break;
            case 10: // UNSUBSCRIBE
                Log.d("[Unsub] is sent");
                token.updateTimeout();
                mWatcher.watchMqtt(token);
                break;
            case 12: // PINGREQ
                Log.d("[Ping] is sent");
                // The ping deadline is one keep-alive period after sending; with keepAlive 180 it
                // is 180000 ms from now.
                token.setTimeout(System.currentTimeMillis() + mKeepAlive * 1000);
                mWatcher.watchMqtt(token);
                break;
            case 14: // DISCONNECT
                Log.d("[Disconnect] is sent");
                // The broker sends nothing after DISCONNECT, so the session ends as soon as it has
                // been written.
                stopCore("client sent disconnect", false);
                break;
            default:
                Log.w("[Unknown] is sent, message type = " + msgType);
                break;
        }
    }

    @Override
    public void onMqttMessageReceived(MqttToken token) {
        // Before CONNECTED only CONNACK (type 2) gets through; anything else from the broker is
        // ignored.
        MqttMessage msg = token.getMessage();
        byte msgType = msg.getMessageType();

        // state filter
        synchronized (mStateLock) {
            // The connect ack is the first message from broker
            // Just return if the message is NOT connect ack
            if (mClientState != MqttClient.STATE_CONNECTED && msgType != 2) {
                Log.e("ClientCore receive Mqtt message, but current state is not STATE_CONNECTED");
                return;
            }
        }

        switch (msgType) {
            case 1: // CONNECT
                // A broker never sends CONNECT, so the exception goes up to whoever delivered the
                // message.
                throw new MqttException("Client received CONNECT message");
            case 2: // CONNACK
                MqttConnectAck conAck = (MqttConnectAck) msg;
                byte code = conAck.getReturnCode();
                // The state change and the listener callback both run while the lock is held; a
                // listener that calls subscribe() or publish() on the same thread re-enters the
                // lock and already sees CONNECTED.
                synchronized (mStateLock) {
                    if (code == 0) {
                        Log.d("Mqtt session is connected ok");
                        mClientState = MqttClient.STATE_CONNECTED;
                        mWatcher.releaseMqtt(token.getKey());
                        if (mEventListener != null) {
                            mEventListener.onMqttConnected();
                        }
                    } else { // Connect ack said that return failed, end this session
                        Log.d("Mqtt session is connected failed, reason code: " + code);
                        mClientState = MqttClient.STATE_DISCONNECT;
                        mWatcher.releaseMqtt(token.getKey());
                        // A non-zero return code ends the session at once; the listener gets
                        // onMqttDisconnect with the code in the reason and no suggestion to retry.
                        stopCore("connect ack say :" + code, false);
                    }
                }
                break;
            case 13: // PINGRESP
                Log.d("[Ping-resp] is received");
                mWatcher.releaseMqtt(token.getKey());
                if (mEventListener != null) {
                    mEventListener.onPingRespReceived();
                }
                break;
            case 3: // PUBLISH
                MqttPublish pub = (MqttPublish) token.getMessage();
                Log.d("[PUBLISH] is received");
                Log.d(" topic = " + pub.getTopic() + "\n content = " + new String(pub.getContent()) + "\n id = "
                        + pub.getMessageId() + "\n qos = " + pub.getQos() + "\n isDup = " + pub.isDuplicate()
                        + "\n isRetain = " + pub.isRetain());

                // Response different qos of package
                byte pubQos = pub.getQos();
                // QoS 1: PUBACK is queued and the listener is told at once; a repeated delivery of
                // the same message is reported again.
                if (pubQos == 1) {
                    MqttPubAck pubAck = MqttMessageBuilder.buildPubAck(pub.getMessageId());
                    mSender.sendMqtt(pubAck);

                    if (mEventListener != null) {
                        mEventListener.onNotified(pub.getTopic(), pub.getContent(), (byte) 1);
                    }

                    // Qos = 1 don't need any ack back, so nothing more was done
                } else if (pubQos == 2) {
                    // PUBREC to PUBREL
                    MqttPubRec pubRec = MqttMessageBuilder.buildPubRec(pub.getMessageId());

                    // send PUBREC mqtt, its token is related to the PUBLISH token
                    // so the PUBREL can trace back to the PUBLISH.
                    MqttToken pubRecToken = new MqttToken(pubRec);
                    // Links PUBREC to the received PUBLISH, so that when PUBREL arrives its chain
                    // PUBREL, PUBREC, PUBLISH leads back to the topic and content.
                    pubRecToken.setRelatedToken(token);

                    // Sent as a token rather than a bare message so that the link is kept, and the
                    // PUBREC is watched until PUBREL arrives.
                    mSender.sendMqttToken(pubRecToken);

                    // Qos = 2 don't notify until [PUBLISH->PUBREC->PUBREL->PUBCOMP]
                } else {
                    if (mEventListener != null) {
                        mEventListener.onNotified(pub.getTopic(), pub.getContent(), (byte) 0);
                    }
                }
                break;
            case 4: // PUBACK
                Log.d("[PubAck] is received");

                // Notice PUB has been send out and release message id
                MqttPubAck puback = (MqttPubAck) token.getMessage();
                MqttMessage rPubAckMsg = null;
                // The related token is the PUBLISH that this PUBACK answers; without it the
                // listener is not told, but the id and the watch are still released.
                MqttToken rPubAckToken = token.getRelatedToken();
                if (rPubAckToken != null) {
                    rPubAckMsg = rPubAckToken.getMessage();
                }
                if (mEventListener != null && rPubAckMsg != null) {
                    mEventListener.onPublished(((MqttPublish) rPubAckMsg).getTopic(), ((MqttPublish) rPubAckMsg)
                            .getContent());
                }

                // Release the Publish message's id.
                MqttIdManager.getManager().releaseId(puback.getMessageId());
                // clean PUB's waiting resource
                mWatcher.releaseMqtt(token.getKey());
                break;
            case 5: // PUBREC
                // [PUBLISH -> PUBREC -> PUBREL -> PUBCOMP]: this is PUBREC, should
                // send PUBREL
                Log.d("[PubRec] is received");
                MqttPubRec pubrec = (MqttPubRec) msg;
                // pub's token related to PUBREC's
                MqttToken pubToken = token.getRelatedToken();

                // rec's watching no more, clean up
                mWatcher.releaseMqtt(token.getKey());
                // PUBREL is sent only when the original PUBLISH token is known, and it is linked
                // to that token so that the PUBCOMP can find the topic and content.
                if (pubToken != null) {
                    // send PUBREL
                    MqttPubRel pubRel = MqttMessageBuilder.buildPubRel(pubrec.getMessageId());
                    MqttToken pubRelToken = new MqttToken(pubRel);
                    pubRelToken.setRelatedToken(pubToken);
                    mSender.sendMqttToken(pubRelToken);
                }
                break;
            case 6: // PUBREL
                Log.d("[PubRel] is received");
                // PUBCOMP is sent back even when the PUBLISH cannot be found, so the broker can
                // complete its side.
                MqttPubRel pubRel = (MqttPubRel) msg;

                MqttPubComp pubComp = MqttMessageBuilder.buildPubComp(pubRel.getMessageId());
                mSender.sendMqtt(pubComp);

                // notify client
                MqttMessage pub2 = null;
                // Walks PUBREL, then PUBREC, then PUBLISH; a missing link anywhere means the
                // listener hears nothing for this QoS 2 delivery.
                MqttToken pubRecToken = token.getRelatedToken();
                if (pubRecToken != null) {
                    MqttToken pubToken2 = pubRecToken.getRelatedToken();
                    if (pubToken2 != null) {
                        pub2 = pubToken2.getMessage();
                    }
                }
                if (mEventListener != null && pub2 != null) {
                    mEventListener.onNotified(((MqttPublish) pub2).getTopic(), ((MqttPublish) pub2).getContent(),
                            (byte) 2);
                }

                // clean PUB's resource
                mWatcher.releaseMqtt(token.getKey());
                break;
            case 7: // PUBCOMP
                Log.d("[PubComp] is received");

                // Notice PUB has been send out and release message id
                MqttPubComp pubcomp = (MqttPubComp) token.getMessage();
                // For an outgoing QoS 2 publish the chain is PUBCOMP, then PUBREL, then PUBLISH,
                // built in the PUBREC branch above.
                MqttMessage pubOriginal = null;
                MqttToken pubRelToken = token.getRelatedToken();
                if (pubRelToken != null) {
                    MqttToken pubToken2 = pubRelToken.getRelatedToken();
                    if (pubToken2 != null) {
                        pubOriginal = pubToken2.getMessage();
                    }
                }
                if (mEventListener != null && pubOriginal != null) {
                    mEventListener.onPublished(((MqttPublish) pubOriginal).getTopic(),
                            ((MqttPublish) pubOriginal).getContent());
                }

                // Release the Publish message's id.
                MqttIdManager.getManager().releaseId(pubcomp.getMessageId());
                // clean PUB's resource
                mWatcher.releaseMqtt(token.getKey());
                break;
            case 11: // UNSUBACK
                Log.d("[UnsubAck] is received");

                // Notice UNSUB has been send out and release message id
                MqttMessage unsub = null;
                // The id is taken from the related UNSUBSCRIBE, so without that token the id is
                // not released.
                MqttToken unsubToken = token.getRelatedToken();
                if (unsubToken != null) {
                    unsub = unsubToken.getMessage();
                }

                if (mEventListener != null && unsub != null) {
                    mEventListener.onUnsubscribed(((MqttUnsubscribe) unsub).getTopic());
                }

                // If the UNSUBSCRIBE cannot be found, its id is not released here, but the watch
                // is still cleared.
                if (unsub != null) {
                    MqttIdManager.getManager().releaseId(((MqttUnsubscribe) unsub).getMessageId());
                }
                mWatcher.releaseMqtt(token.getKey());
                break;
            case 9: // SUBACK
                Log.d("[SubAck] is received");
                // Notice SUB has been send out and release message id
                MqttSubAck ack = (MqttSubAck) token.getMessage();
                // Topics come from the related SUBSCRIBE and granted qos from the SUBACK, at
                // matching indexes.
                MqttMessage sub = null;
                MqttToken subToken = token.getRelatedToken();
                if (subToken != null) {
                    sub = subToken.getMessage();
                }

                if (mEventListener != null && sub != null) {
                    mEventListener.onSubscribed(((MqttSubscribe) sub).getTopic(), ack.getGrantedQos());
                }

                // Unlike UNSUBACK, the id here is read from the ack itself, so it is released even
                // when the SUBSCRIBE cannot be found.
                MqttIdManager.getManager().releaseId(ack.getMessageId());
                mWatcher.releaseMqtt(token.getKey());

                break;
            case 8: // SUBSCRIBE
            case 10: // UNSUBSCRIBE
            case 12: // PINGREQ
                Log.e("[UN-expect msg] is received: " + msgType);
                break;
            case 14: // DISCONNECT
                Log.d("[Disconnect] is received");
                // A DISCONNECT from the broker ends the session the same way as one sent by the
                // client, with no suggestion to retry.
                stopCore("client received disconnect", false);
                break;
            default:
                Log.w("[Unknown] is received, message type = " + msgType);
                break;
        }
    }

}
