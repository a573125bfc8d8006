/*
 * Holds the five string fields of one pushed message. createFromJson fills them from a JSON
 * object, toXML writes each field that is not null as an XML element, and toString gives a short
 * single-quoted summary.
 */
package net.quavora.qapush.entity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从JSON字符串取值构造实体类，并可转换成XML
 */
public class IQPushedMsg {
    private String msgId;

    private String title;

    private String content;

    private String createTime;

    private String extendField;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getExtendField() {
        return this.extendField;
    }

    public void setExtendField(String extendField) {
        this.extendField = extendField;
    }

    @Override
    public String toString() {
        // Fields that are not set appear as the text null.
        return "{'msgId':'" + msgId + "', 'title':'" + title + "', 'content':'" + content + "', 'createTime':'" + createTime + "', 'extendField':'" + extendField + "'}";
    }

    // 根据Json字符串构造对象
    public void createFromJson(String str) {
        try {
            JSONObject json = new JSONObject(str);
            // getString throws when a key is missing, so fields read before the failure take new
            // values and later ones keep old ones; the exception is only printed. Example: JSON
            // without "createTime" updates msgId, title and content but leaves createTime and
            // extendField unchanged.
            this.msgId = json.getString("msgId");
            this.title = json.getString("title");
            this.content = json.getString("content");
            this.createTime = json.getString("createTime");
            this.extendField = json.getString("extendField");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String toXML() {
        StringBuilder buf = new StringBuilder();
        // Values are inserted as they are, and some tag names differ from the fields, such as
        // createdate for createTime. Example: with only msgId "7" and title "Hi" set, the result
        // is "<msgid>7</msgid><title>Hi</title>".
        if (getMsgId() != null) {
            buf.append("<msgid>" + msgId + "</msgid>");
        }
        if (getTitle() != null) {
            buf.append("<title>" + title + "</title>");
        }
        if (getContent() != null) {
            buf.append("<content>" + content + "</content>");
        }
        if (getCreateTime() != null) {
            buf.append("<createdate>" + createTime + "</createdate>");
        }
        if (getExtendField() != null) {
            buf.append("<extendfield>" + extendField + "</extendfield>");
        }
        Log.i("pushStatus", "IQPushedMsg.toXML = " + buf);
        return buf.toString();
    }
}
