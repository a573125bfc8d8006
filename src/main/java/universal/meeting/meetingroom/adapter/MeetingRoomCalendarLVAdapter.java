/*
 * Supplies a ListView with one row per month from January 1970 through December 2100, each row a
 * seven-column grid of up to 42 day cells with the month label above the column of day 1. getView
 * turns a row position into a year and zero-based month through getDateFromPositon, which also
 * moves the shared Calendar to the first of that month. showMonthAndDay then reads that Calendar
 * to place the days, so the two must run in that order with nothing in between. Days whose
 * yyyy-MM-dd string is in the booked-date set get a circle: gray when earlier than the date taken
 * at construction, blue otherwise. The set is loaded from the database on a background task, and
 * the list is redrawn when it arrives. Tapping a day cell forwards the year, month and day stored
 * in its tags to the caller's listener, and getTargetPosition maps a year and month back to a row
 * position.
 */
package universal.meeting.meetingroom.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;

import universal.meeting.R;
import universal.meeting.meetingroom.dao.MeetingRoomDBManager;

public class MeetingRoomCalendarLVAdapter extends BaseAdapter {

    private final int MONTH_IN_YEAR_NUM      = 12;
    /**
     * Row 0 is January of this year; getDateFromPositon and getTargetPosition both count positions
     * from it.
     */
    private final int START_YEAR             = 1970;
    private final int END_YEAR               = 2100;

    private Context   context;                                                                   //上下文
    private Calendar  calendar;                                                                  //日历
    /**
     * Shared result buffer: index 0 is the year and index 1 the zero-based month (0 = January);
     * only these two are filled. getDateFromPositon overwrites it in place and returns this same
     * array.
     */
    private int[]     yearMonthDay           = new int[3];                                       //当前所对应的 年-月-日
    private int       day                    = 0;
    /**
     * limitDay and startDayPosition are scratch values recomputed by showMonthAndDay for each row:
     * the number of days in the month and the grid column of day 1 (0 = Sunday).
     */
    private int       limitDay               = 0;
    private int       startDayPosition       = 0;
    /**
     * One reusable buffer for every label, tag and date string; each use starts with delete(0,
     * length) so text from a previous cell never leaks into the next.
     */
    private StringBuilder stringBuilderT     = new StringBuilder();

    /**
     * Optional; when null the per-row month callback is skipped.
     */
    private OnMonthShowListener onMonthShowListener;
    private OnDayViewClickListener onDayViewClickListener;                                      //单击日期监听Listener
    private OnCusDayViewClickListener onCusDayViewClickListener;                                //对外的日期单击回调

    private MeetingRoomDBManager meetingRoomDBManager;                                          //数据库管理对象
    /**
     * Set only in the constructor, so the gray/blue split stays at that day for the adapter's
     * whole life.
     */
    private String              currentCalendarStr;                                             //当前系统时间的日期 eg：2015-04-08
    /**
     * Entries must be exact yyyy-MM-dd strings with zero-padded month and day, because
     * showMonthAndDay looks them up with contains on that exact form. If a null set is stored, the
     * lookup is skipped and no circles are drawn.
     */
    private HashSet<String>     myBookedDateHashSet         = new HashSet<String>();            //我的预订

    /**
     * Holder of the row currently being bound; reassigned on every getView call.
     */
    private Holder holder;

    public MeetingRoomCalendarLVAdapter(Context context, Calendar calendar, OnMonthShowListener onMonthShowListener, OnCusDayViewClickListener onCusDayViewClickListener) {
        this.context = context;
        this.onMonthShowListener = onMonthShowListener;

        if (calendar != null) {
            this.calendar = calendar;
        } else {
            this.calendar = Calendar.getInstance();
        }

        this.calendar = Calendar.getInstance();

        onDayViewClickListener = new OnDayViewClickListener();
        this.onCusDayViewClickListener = onCusDayViewClickListener;

        // Must run before any getDateFromPositon call, which moves calendar to the first of a
        // month; at this point calendar still holds the current moment from
        // Calendar.getInstance().
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        currentCalendarStr      = format.format(this.calendar.getTime());

        meetingRoomDBManager = MeetingRoomDBManager.getInstance(context);
    }

    /**
     * 获取我的预订（即：会议对你来说有预订的日期）
     */
    public void getMyBookedDateSet() {
        // Runs the database read off the UI thread; the string argument is ignored by
        // doInBackground. Each call starts a new task.
        new LoadMyBookedDate().execute("");
    }

    private class LoadMyBookedDate extends AsyncTask<String, String, String> {

        /**
         * Replaces the whole set reference with the database result rather than merging, so
         * entries stored earlier through setMyBookedDateHashSet are dropped.
         */
        @Override
        protected String doInBackground(String... params) {
            // 从数据库中获取
            myBookedDateHashSet = meetingRoomDBManager.getMybookedDate();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the UI thread, so redrawing here makes every rebound row pick
            // up the newly loaded set.
            notifyDataSetChanged();
            super.onPostExecute(s);
        }
    }

    @Override
    public int getCount() {
        // Both end years are inclusive: (2100 - 1970 + 1) * 12 = 1572 rows, and the last row is
        // December 2100.
        return (END_YEAR - START_YEAR + 1) * MONTH_IN_YEAR_NUM;
    }

    @Override
    public Object getItem(int i) {
        // Returns the adapter's shared yearMonthDay array and also moves calendar, so the result
        // is overwritten by the next lookup or getView; copy it if it must be kept.
        return getDateFromPositon(i);
    }

    @Override
    public long getItemId(int arg0) {
        // Item ids are the positions themselves, which stay stable because each position always
        // maps to the same month.
        return arg0;
    }

    /**
     * Order matters here: getDateFromPositon must come first because showMonthAndDay reads the
     * year, month and calendar state it sets.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 根据位置来确定说显示的月份
        getDateFromPositon(position);
        // 通知当前显示的月份
        if (onMonthShowListener != null) {
            // Fires on every getView call with a zero-based month, so the listener hears about
            // each row as it is bound; the last row bound is the last value it receives.
            onMonthShowListener.onMonthShow(yearMonthDay[0], yearMonthDay[1]);
        }

        if (convertView != null) {
            // A recycled row already has all its views found and its Holder stored as the tag, so
            // only rebinding is needed.
            holder = (Holder) convertView.getTag();
        } else {
            // A fresh row looks up its 7 label views and 42 cells of each kind once, then keeps
            // them in a Holder set as the row's tag.
            convertView = View.inflate(context, R.layout.meetingroom_calendar_list_item, null);
            holder      = new Holder();
            convertView.setTag(holder);
            initMonthViews(convertView, holder);                                        //初始化月布局
            initDayTextViews(convertView, holder);                                      //初始化每个日期
            initDayLayoutView(convertView, holder);                                     //初始化日期布局视图
            initDayBg(convertView, holder);                                             //初始化日期背景
        }
        // Rebinds every label and cell, visible or not, so no state from the month a recycled row
        // last showed survives.
        showMonthAndDay(convertView, holder);
        return convertView;
    }

    /**
     * 根据Adapter的位置计算日期
     *
     * @param position
     */
    public int[] getDateFromPositon(int position) {
        // The first year is handled separately: the month is simply the position, 0 to 11.
        if (position < MONTH_IN_YEAR_NUM) {
            yearMonthDay[0] = START_YEAR;
            yearMonthDay[1] = position;
        } else {
            // 确定年份
            // Twelve positions per year, so position 23 gives 1970 + 1 = 1971.
            yearMonthDay[0] = START_YEAR + position / MONTH_IN_YEAR_NUM;

            // 确定月份
            if ((position + 1) % MONTH_IN_YEAR_NUM != 0) {
                // Both branches give position % 12. For example, position 13 gives (14 % 12) - 1 =
                // 1, February 1971; when position + 1 is a multiple of 12 the month is December.
                yearMonthDay[1] = (position + 1) % MONTH_IN_YEAR_NUM - 1;
            } else {
                yearMonthDay[1] = 11;
            }
        }

        // 用该年份中的第一天填充和月份中第一天表明一个唯一的月份
        calendar.set(yearMonthDay[0], yearMonthDay[1], 1);

        // calendar now sits on day 1 of the month, which showMonthAndDay relies on for DAY_OF_WEEK
        // and getActualMaximum.
        return yearMonthDay;
    }

    /**
     * 显示月份和天
     *
     * @param convertView
     * @param holder
     */
    private void showMonthAndDay(View convertView, Holder holder) {
        //每个月第一天在一周中的位置，0为星期天
        startDayPosition = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // 填充月
        for (int i = 0; i < holder.tvMonths.length; i++) {
            // Every label is cleared first, and only the one above day 1's column gets text. For
            // example, a month starting on Wednesday has DAY_OF_WEEK 4 and start column 3, so
            // tvMonths[3] shows the 1-based month number plus the month string.
            stringBuilderT.delete(0, stringBuilderT.length());
            if (startDayPosition == i) {
                stringBuilderT.append((yearMonthDay[1] + 1) + " " + context.getResources().getString(R.string.favourites_item_month_str));
                holder.tvMonths[startDayPosition].setText(stringBuilderT.toString());
            } else {
                holder.tvMonths[i].setText(stringBuilderT.toString());
            }
        }

        // 填充天
        limitDay = calendar.getActualMaximum(Calendar.DATE);                //本月的天数

        // 42 cells make six weeks of seven; cell i holds day i - startDayPosition + 1 when that
        // falls within 1..limitDay. For example, start 3 and 30 days fill cells 3 to 32.
        for (int i = 0; i < holder.tvDays.length; i++) {
            stringBuilderT.delete(0, stringBuilderT.length());

            // 到了此月中的天数,就显示出来，没到就让天数为空
            if (i >= startDayPosition && (i - startDayPosition) < limitDay) {
                stringBuilderT.append((i - startDayPosition + 1));                                               //设置对应的日期
                // Visibility, text, tags and listener are all set again here because a recycled
                // cell may have been hidden or blank for another month.
                holder.dayLayoutView[i].setVisibility(View.VISIBLE);
                holder.tvDays[i].setText(stringBuilderT.toString());

                // 设置tag 位置：年，月，日
                stringBuilderT.delete(0, stringBuilderT.length());
                // Tags hold the year, 1-based month and day as strings under three keys;
                // OnDayViewClickListener reads them back at click time.
                stringBuilderT.append(yearMonthDay[0]);
                holder.dayLayoutView[i].setTag(R.integer.hy_meetingroom_calendar_day_tag_year, stringBuilderT.toString());     // 设置年
                stringBuilderT.delete(0, stringBuilderT.length());
                stringBuilderT.append(yearMonthDay[1] + 1);
                holder.dayLayoutView[i].setTag(R.integer.hy_meetingroom_calendar_day_tag_month, stringBuilderT.toString());    // 设置月
                stringBuilderT.delete(0, stringBuilderT.length());
                stringBuilderT.append((i - startDayPosition + 1));
                holder.dayLayoutView[i].setTag(R.integer.hy_meetingroom_calendar_day_tag_day, stringBuilderT.toString());      // 设置日
                // One shared listener serves all cells; it learns which day was tapped only
                // through these tags.
                holder.dayLayoutView[i].setOnClickListener(onDayViewClickListener);


                // 拼出 yyyy-MM-dd 格式的日期
                stringBuilderT.delete(0, stringBuilderT.length());
                // Month and day are padded to two digits so the string matches both the booked-set
                // entries and currentCalendarStr exactly. For example, 2015, April, 8 gives
                // 2015-04-08.
                stringBuilderT.append(yearMonthDay[0] + "-");
                stringBuilderT.append(((yearMonthDay[1] + 1) < 10 ? "0" + (yearMonthDay[1] + 1) : (yearMonthDay[1] + 1)) + "-");
                stringBuilderT.append((i - startDayPosition + 1) < 10 ? "0" + (i - startDayPosition + 1)
                        : (i - startDayPosition + 1));

                // Sets the default text color before the booked check; the blue branch overrides
                // it to white.
                holder.tvDays[i].setTextColor(context.getResources().getColor(R.color.black));

                if (myBookedDateHashSet != null && myBookedDateHashSet.contains(stringBuilderT.toString())) {
                    holder.dayBg[i].setVisibility(View.VISIBLE);

                    // A plain string compareTo works as a date comparison because both strings
                    // share the fixed-width, zero-padded form with four-digit years. For example,
                    // 2015-04-08 compared with 2015-04-07 is positive, so the 7th is drawn gray,
                    // while today and later dates go blue with white text.
                    if (currentCalendarStr.compareTo(stringBuilderT.toString()) > 0) {     //日期早于今天
                        holder.dayBg[i].setImageResource(R.drawable.meetingroom_calendar_circle_gray);
                    } else {
                        holder.dayBg[i].setImageResource(R.drawable.meetingroom_calendar_circle_blue);
                        holder.tvDays[i].setTextColor(context.getResources().getColor(R.color.white));
                    }
                } else {
                    holder.tvDays[i].setTextColor(context.getResources().getColor(R.color.black));
                    // INVISIBLE keeps the cell's space while hiding any circle left from an
                    // earlier month.
                    holder.dayBg[i].setVisibility(View.INVISIBLE);
                }
            }
            // 设置空
            else {
                if (i < startDayPosition) {                                     //设置前段空隙，不可见
                    // INVISIBLE rather than GONE keeps the leading blanks in place, so day 1 lands
                    // under its weekday.
                    holder.dayLayoutView[i].setVisibility(View.INVISIBLE);
                } else if (27 < i && i < 35) {
                    // Cells 28 to 34, the fifth week, stay INVISIBLE when empty. A month's last
                    // day is always at index 27 or later (28 days starting on Sunday), so every
                    // trailing blank sits at 28 or above.
                    holder.dayLayoutView[i].setVisibility(View.INVISIBLE);
                } else if ((startDayPosition + limitDay - 1) < 35) {
                    // For the sixth week, cells 35 to 41: if the index of the month's last day,
                    // startDayPosition + limitDay - 1, is below 35, the month fits in five weeks
                    // and the cell is GONE. For example, start 0 with 28 days ends at index 27.
                    holder.dayLayoutView[i].setVisibility(View.GONE);
                } else {                                                        //设置尾段空隙，不可见
                    // Here the month spills into the sixth week: start 6 with 31 days ends at
                    // index 36, so blanks 37 to 41 stay INVISIBLE to keep the grid aligned.
                    holder.dayLayoutView[i].setVisibility(View.INVISIBLE);
                }
                // Clears any listener left from an earlier month, so a blank cell does not report
                // a date from old tags.
                holder.dayLayoutView[i].setOnClickListener(null);
            }
        }
    }

    // 通过对应的年月，来确定这个月份所对应与1970 1.1的唯一position
    // 超值是：position  与 日期是一对一的关系，获得position 既可得到日期，反之也可 以
    public int getTargetPosition(int year, int month) {
        // month here is 1-based, unlike the 0-based month from getDateFromPositon. For example,
        // 2015 and 4 give 45 * 12 + 3 = 543, which getDateFromPositon maps back to 2015 with month
        // 3 (April). There is no range check, so years outside 1970 to 2100 give positions outside
        // 0 to 1571.
        return (year - START_YEAR) * MONTH_IN_YEAR_NUM + month - 1;
    }

    // 每个月份条目的视图缓存
    public class Holder {
        /**
         * Seven label slots, one per weekday column, sit above the grid.
         */
        TextView[] tvMonths = new TextView[7];
        /**
         * The three 42-slot arrays are parallel: index i in each holds the text, cell layout and
         * circle background of grid cell i.
         */
        TextView[] tvDays = new TextView[42];
        LinearLayout[] dayLayoutView = new LinearLayout[42];
        ImageView[] dayBg = new ImageView[42];
    }

    /**
     * The array index must equal the weekday column in the layout, since showMonthAndDay picks the
     * label by startDayPosition.
     */
    private void initMonthViews(View view, Holder holder) {
        holder.tvMonths[0] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_month_0);
        holder.tvMonths[1] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_month_1);
        holder.tvMonths[2] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_month_2);
        holder.tvMonths[3] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_month_3);
        holder.tvMonths[4] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_month_4);
        holder.tvMonths[5] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_month_5);
        holder.tvMonths[6] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_month_6);
    }

    /**
     * Index i must be the i-th cell in reading order, row by row with column 0 as Sunday, for the
     * day arithmetic in showMonthAndDay to land on the right weekday.
     */
    private void initDayTextViews(View view, Holder holder) {
        holder.tvDays[0] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_0);
        holder.tvDays[1] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_1);
        holder.tvDays[2] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_2);
        holder.tvDays[3] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_3);
        holder.tvDays[4] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_4);
        holder.tvDays[5] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_5);
        holder.tvDays[6] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_6);
        holder.tvDays[7] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_7);
        holder.tvDays[8] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_8);
        holder.tvDays[9] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_9);
        holder.tvDays[10] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_10);
        holder.tvDays[11] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_11);
        holder.tvDays[12] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_12);
        holder.tvDays[13] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_13);
        holder.tvDays[14] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_14);
        holder.tvDays[15] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_15);
        holder.tvDays[16] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_16);
        holder.tvDays[17] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_17);
        holder.tvDays[18] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_18);
        holder.tvDays[19] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_19);
        holder.tvDays[20] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_20);
        holder.tvDays[21] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_21);
        holder.tvDays[22] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_22);
        holder.tvDays[23] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_23);
        holder.tvDays[24] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_24);
        holder.tvDays[25] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_25);
        holder.tvDays[26] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_26);
        holder.tvDays[27] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_27);
        holder.tvDays[28] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_28);
        holder.tvDays[29] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_29);
        holder.tvDays[30] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_30);
        holder.tvDays[31] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_31);
        holder.tvDays[32] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_32);
        holder.tvDays[33] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_33);
        holder.tvDays[34] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_34);
        holder.tvDays[35] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_35);
        holder.tvDays[36] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_36);
        holder.tvDays[37] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_37);
        holder.tvDays[38] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_38);
        holder.tvDays[39] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_39);
        holder.tvDays[40] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_40);
        holder.tvDays[41] = (TextView) view.findViewById(R.id.hy_meetingroom_calendar_month_tv_day_41);
    }

    /**
     * Same index order as tvDays; these layouts carry the date tags and click listener, and they
     * are what gets hidden or collapsed.
     */
    private void initDayLayoutView(View view, Holder holder) {
        holder.dayLayoutView[0] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_0);
        holder.dayLayoutView[1] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_1);
        holder.dayLayoutView[2] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_2);
        holder.dayLayoutView[3] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_3);
        holder.dayLayoutView[4] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_4);
        holder.dayLayoutView[5] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_5);
        holder.dayLayoutView[6] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_6);
        holder.dayLayoutView[7] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_7);
        holder.dayLayoutView[8] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_8);
        holder.dayLayoutView[9] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_9);
        holder.dayLayoutView[10] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_10);
        holder.dayLayoutView[11] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_11);
        holder.dayLayoutView[12] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_12);
        holder.dayLayoutView[13] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_13);
        holder.dayLayoutView[14] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_14);
        holder.dayLayoutView[15] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_15);
        holder.dayLayoutView[16] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_16);
        holder.dayLayoutView[17] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_17);
        holder.dayLayoutView[18] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_18);
        holder.dayLayoutView[19] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_19);
        holder.dayLayoutView[20] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_20);
        holder.dayLayoutView[21] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_21);
        holder.dayLayoutView[22] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_22);
        holder.dayLayoutView[23] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_23);
        holder.dayLayoutView[24] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_24);
        holder.dayLayoutView[25] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_25);
        holder.dayLayoutView[26] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_26);
        holder.dayLayoutView[27] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_27);
        holder.dayLayoutView[28] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_28);
        holder.dayLayoutView[29] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_29);
        holder.dayLayoutView[30] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_30);
        holder.dayLayoutView[31] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_31);
        holder.dayLayoutView[32] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_32);
        holder.dayLayoutView[33] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_33);
        holder.dayLayoutView[34] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_34);
        holder.dayLayoutView[35] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_35);
        holder.dayLayoutView[36] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_36);
        holder.dayLayoutView[37] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_37);
        holder.dayLayoutView[38] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_38);
        holder.dayLayoutView[39] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_39);
        holder.dayLayoutView[40] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_40);
        holder.dayLayoutView[41] = (LinearLayout) view.findViewById(R.id.hy_meetingroom_calendar_month_day_ll_41);
    }

    /**
     * Same index order again; these images show the booked-day circle behind the day number.
     */
    private void initDayBg(View view, Holder holder) {
        holder.dayBg[0] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_0);
        holder.dayBg[1] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_1);
        holder.dayBg[2] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_2);
        holder.dayBg[3] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_3);
        holder.dayBg[4] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_4);
        holder.dayBg[5] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_5);
        holder.dayBg[6] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_6);
        holder.dayBg[7] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_7);
        holder.dayBg[8] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_8);
        holder.dayBg[9] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_9);
        holder.dayBg[10] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_10);
        holder.dayBg[11] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_11);
        holder.dayBg[12] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_12);
        holder.dayBg[13] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_13);
        holder.dayBg[14] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_14);
        holder.dayBg[15] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_15);
        holder.dayBg[16] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_16);
        holder.dayBg[17] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_17);
        holder.dayBg[18] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_18);
        holder.dayBg[19] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_19);
        holder.dayBg[20] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_20);
        holder.dayBg[21] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_21);
        holder.dayBg[22] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_22);
        holder.dayBg[23] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_23);
        holder.dayBg[24] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_24);
        holder.dayBg[25] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_25);
        holder.dayBg[26] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_26);
        holder.dayBg[27] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_27);
        holder.dayBg[28] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_28);
        holder.dayBg[29] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_29);
        holder.dayBg[30] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_30);
        holder.dayBg[31] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_31);
        holder.dayBg[32] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_32);
        holder.dayBg[33] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_33);
        holder.dayBg[34] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_34);
        holder.dayBg[35] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_35);
        holder.dayBg[36] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_36);
        holder.dayBg[37] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_37);
        holder.dayBg[38] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_38);
        holder.dayBg[39] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_39);
        holder.dayBg[40] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_40);
        holder.dayBg[41] = (ImageView) view.findViewById(R.id.hy_meetingroom_calendar_month_day_iv_bg_41);
    }

    /**
     * Reads the tags at click time, so it reports whatever date the cell was last bound to. The
     * values are strings with an unpadded 1-based month and day, for example 2015, 4, 8.
     */
    public class OnDayViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String year  = (String) v.getTag(R.integer.hy_meetingroom_calendar_day_tag_year);
            String month = (String) v.getTag(R.integer.hy_meetingroom_calendar_day_tag_month);
            String day   = (String) v.getTag(R.integer.hy_meetingroom_calendar_day_tag_day);
            // Does nothing when no outside listener was given.
            if (onCusDayViewClickListener != null) {
                onCusDayViewClickListener.onCusDayViewClick(year, month, day);
            }
        }
    }

    /**
     * Receives the string parts stored in the tags, with the month 1-based and not zero-padded.
     */
    public interface OnCusDayViewClickListener {
        public void onCusDayViewClick(String year, String month, String day);
    }

    /**
     * month is the zero-based Calendar value, 0 for January, unlike the 1-based month passed to
     * OnCusDayViewClickListener.
     */
    public interface OnMonthShowListener {
        public void onMonthShow(int year, int month);
    }


    /**
     * Returns the live set, not a copy; it is null if null was stored.
     */
    public HashSet<String> getMyBookedDateHashSet() {
        return myBookedDateHashSet;
    }

    /***
     * 设置我的日期
     * @param myBookedDateHashSet
     */
    public void setMyBookedDateHashSet(HashSet<String> myBookedDateHashSet) {
        // Only swaps the reference; rows are not redrawn until notifyDataSetChanged is called, and
        // a later getMyBookedDateSet load replaces this set.
        this.myBookedDateHashSet = myBookedDateHashSet;
    }

}
