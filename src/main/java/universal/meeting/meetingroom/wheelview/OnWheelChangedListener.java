package universal.meeting.meetingroom.wheelview;

/**
 * 
 * 类的描述：抽象滚轮的布局改变接口
 *
 */
public interface OnWheelChangedListener {
    /**
     * 
     * 类和方法的描述：Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
