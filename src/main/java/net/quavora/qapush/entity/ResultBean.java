/*
 * Holds the code, msg and value strings of one push API reply; it has only getters, and toString
 * prints all three fields on one line.
 */
package net.quavora.qapush.entity;

/**
 * A reply of the push API: {"code":"3001","msg":"...","value":"..."}. The codes are in CodesInfo.
 */
public class ResultBean {

	private String code;

	private String msg;

	private String value;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "ResultBean [code=" + code + ", msg=" + msg + ", value=" + value + "]";
	}
}
