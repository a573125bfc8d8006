package universal.meeting.contact;

/**
 * Called with the search keyword, which may be empty once the text is cleared.
 */
public interface ContactQueryListener {
    /**
     * 开始一次查询
     * @param query 查询的关键字。
     */
    public void startQuery(String query);
}
