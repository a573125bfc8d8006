/*
 * Backs a list of meeting search results and draws each row with the part of the meeting name that
 * matches the search text in blue. Each item is a HashMap holding "meetID", "meetName" and
 * "meetTime" values. onDataChange swaps in a new list and redraws the rows. getView reuses row
 * views through a holder kept as the view's tag.
 */
package universal.meeting.gesture.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;

import universal.meeting.R;

public class SearchMeetListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private LinkedList<HashMap<String, Object>> listItem = null;
	private String searchMeetName = null;

	public SearchMeetListAdapter(String searchMeetName, Context context,
			LinkedList<HashMap<String, Object>> hashMaps) {
		listItem = hashMaps;
		inflater = LayoutInflater.from(context);
		this.searchMeetName = searchMeetName;
	}

	public String getSearchMeetName() {
		return searchMeetName;
	}

	/**
	 * Stores the query lower-cased so that getView's indexOf on the lower-cased name ignores case;
	 * the constructor stores its argument as given.
	 */
	public void setSearchMeetName(String searchMeetName) {
		this.searchMeetName = searchMeetName.toLowerCase();
	}

	/**
	 * Replaces the list reference rather than copying items, then notifyDataSetChanged makes the
	 * list view call getCount and getView again.
	 */
	public void onDataChange(LinkedList<HashMap<String, Object>> newMeetingData) {
		listItem = newMeetingData;
		notifyDataSetChanged();
	}

	public int getCount() {
		return listItem.size();
	}

	public Object getItem(int position) {
		return listItem != null ? listItem.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		HashMap<String, Object> listBean = null;
		if (position <= listItem.size()) {

			listBean = listItem.get(position);

			// A new row is inflated only when no recycled view is passed in; the holder caches the
			// three TextViews so recycled rows skip findViewById.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = inflater.inflate(
						R.layout.meeting_list_item_for_search, null);

				itemView.meetID = (TextView) convertView
						.findViewById(R.id.meeting_list_id);
				itemView.meetName = (TextView) convertView
						.findViewById(R.id.meeting_list_title);
				itemView.meetDate = (TextView) convertView
						.findViewById(R.id.meeting_list_date);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}

			// The match is found on a lower-cased copy, while the span goes on the original text;
			// for example, name "Weekly Sync" and query "sync" give start 7 and end 11, so "Sync"
			// turns blue.
			String s = listBean.get("meetName").toString().toLowerCase();
			SpannableStringBuilder sBuilder = new SpannableStringBuilder(
					listBean.get("meetName").toString());
			int start = s.indexOf(searchMeetName);
			int end = start + searchMeetName.length();
			// indexOf returns -1 when the query is not in the name, so no span is added and the
			// name shows plain.
			if (start != -1 && end != -1 && end >= start) {
				sBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), start, end,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			itemView.meetID.setText(listBean.get("meetID").toString());
			itemView.meetName.setText(sBuilder);
			itemView.meetDate.setText(listBean.get("meetTime").toString());
		}
		return convertView;
	}

	/**
	 * Row holder stored in the row view's tag, so a recycled view brings its TextViews with it.
	 */
	class ItemView {
		TextView meetID = null;
		TextView meetName = null;
		TextView meetDate = null;
	}

}
