package universal.meeting.meetingroom.wheelview;

/**
 * 
 *类的描述：抽象滚轮的滚动方法
 *
 */
public interface OnWheelScrollListener {
    /**
     * 
     * 类和方法的描述：Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 
     * 类和方法的描述：Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
