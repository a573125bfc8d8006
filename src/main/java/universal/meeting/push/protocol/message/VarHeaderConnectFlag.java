/*
 * Holds the six connect options and packs them into one connect-flags byte in toByte. User name,
 * password, will retain, will and clean session each get one bit, and the will QoS gets two bits.
 * Bit 0 is always left clear.
 */
package universal.meeting.push.protocol.message;

import universal.meeting.push.protocol.util.Utility;

/*
 * [7]: user name flag
 * [6]: password flag
 * [5]: will retain
 * [3,4]: will qos
 * [2]: will
 * [1]: clean session
 */

public class VarHeaderConnectFlag {

	private boolean mUserNameFlag;
	private boolean mPasswordFlag;
	private boolean mWillRetainFlag;
	private byte mWillQoS;
	private boolean mWillFlag;
	private boolean mCleanSession;

	/**
	 * The no-argument form leaves every flag false and the will QoS at 0.
	 */
	public VarHeaderConnectFlag() {
	}
	
	public VarHeaderConnectFlag(boolean user, boolean pswd, boolean willRetain, byte willQoS, boolean will, boolean cleanSession) {
		mUserNameFlag = user;
		mPasswordFlag = pswd;
		mWillRetainFlag = willRetain;
		mWillQoS = willQoS;
		mWillFlag = will;
		mCleanSession = cleanSession;

		Utility.assertQoSLevelValid(willQoS);
	}
	
	public boolean isUserName() {
		return mUserNameFlag;
	}

	public void setUserName(boolean user) {
		mUserNameFlag = user;
	}

	public boolean isPassword() {
		return mPasswordFlag;
	}

	public void setPassword(boolean pswd) {
		mPasswordFlag = pswd;
	}

	public boolean isWillRetain() {
		return mWillRetainFlag;
	}

	public void setWillRetain(boolean willRetain) {
		mWillRetainFlag = willRetain;
	}

	public byte getWillQoS() {
		return mWillQoS;
	}

	public void setWillQoS(byte qos) {
		Utility.assertQoSLevelValid(qos);
		mWillQoS = qos;
	}

	public boolean isWill() {
		return mWillFlag;
	}

	public void setWill(boolean will) {
		mWillFlag = will;
	}

	public boolean isCleanSession() {
		return mCleanSession;
	}

	public void setCleanSession(boolean clean) {
		mCleanSession = clean;
	}
	
	/**
	 * The result is a signed byte, so any value with the user-name bit set is negative in Java.
	 */
	public byte toByte(){
		byte flag = 0;
		if(mUserNameFlag){
			flag |= (byte)0x80;
		}
		if(mPasswordFlag){
			flag |= (byte)0x40;
		}
		if(mWillRetainFlag){
			flag |= (byte)0x20;
		}
		// The will QoS is shifted into bits 3–4, so QoS 2 gives 0x10; with user name, password and
		// clean session also set, the byte is 0xD2.
		flag |= ((mWillQoS & 0xFF)<<3);
		if(mWillFlag){
			flag |= (byte)0x04;
		}
		if(mCleanSession){
			flag |= (byte)0x02;
		}
		return flag;
	}
}
