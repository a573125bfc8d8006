/*
 * Holds one pop-up hint's display data and converts part of it to and from a JSONObject. Only the
 * name, drawable ID, absolute position, play duration and enabled flag travel through JSON, while
 * the Drawable, anchor view and anchor offsets stay in memory only.
 */
package universal.meeting.pophint;

import android.graphics.drawable.Drawable;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每一个提示的具体数据结构
 */
public class SingleHint {
    // 提示的名字
    public String mName = null;

    // 图片ID
    public String mDrawableID;

    // Drawable对象
    public Drawable mDrawable = null;

    // 提示框X坐标（绝对）
    public int mPosX = -1;

    // 提示框Y坐标（绝对）
    public int mPosY = -1;

    // 该提示播放时长（单位ms）
    public long mDuring = DEFAULT_PLAY_DURING;

    // 默认提示框播放时长
    public static final long DEFAULT_PLAY_DURING = 3000L;

    // 基于View/控件的定位
    public View mAncherView = null;

    // 基于View/控件的X偏移
    public int mAncherOffsetX = 0;

    // 基于View/控件的Y偏移
    public int mAncherOffsetY = 0;

    // 标示当前提示是否启用
    public boolean mEnable = true;

    /**
     * 用Json方式持久化该类数据
     */
    public JSONObject toJSONObject() {
        // Keys written here must match those read by getFromJSONObject; the duration goes under
        // "playDuring", not under the field's own name.
        JSONObject hnTemp = new JSONObject();
        try {
            hnTemp.put("mName", mName);
            hnTemp.put("mDrawableID", mDrawableID);
            hnTemp.put("mPosX", mPosX);
            hnTemp.put("mPosY", mPosY);
            hnTemp.put("playDuring", mDuring);
            hnTemp.put("mEnable", mEnable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hnTemp;
    }

    /**
     * 从Json中取出，构造Object
     */
    public static SingleHint getFromJSONObject(JSONObject jsonSHTemp) {
        SingleHint shTemp = new SingleHint();
        // Fields are read in order and the first missing or mistyped key throws, so every field
        // after it keeps its default, for example position -1 and a 3000 ms duration.
        try {
            shTemp.mName = jsonSHTemp.getString("mName");
            shTemp.mDrawableID = jsonSHTemp.getString("mDrawableID");
            shTemp.mPosX = jsonSHTemp.getInt("mPosX");
            shTemp.mPosY = jsonSHTemp.getInt("mPosY");
            shTemp.mDuring = jsonSHTemp.getLong("playDuring");
            shTemp.mEnable = jsonSHTemp.getBoolean("mEnable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shTemp;
    }
}
