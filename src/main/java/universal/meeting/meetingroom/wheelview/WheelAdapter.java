package universal.meeting.meetingroom.wheelview;

/**
 * 
 *类的描述：抽象滚轮的适配器
 *
 */
public interface WheelAdapter {
    /**
     * @return the items count
     */
    int getItemsCount();
    
    /**
     * @param index the item index
     * @return the wheel item text
     */
    String getItem(int index);
    
    /**
     * @return the maximum length of item text
     * Return -1 if you don't know or this cannot be estimated before getting item text. 
     */
    int getMaximumLength();
}
