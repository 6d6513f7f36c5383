/*
 * Supplies a spinner with one text row per string in the given list. Row views are reused through
 * a holder kept in each view's tag. getItemId returns the position itself, so ids are only as
 * stable as the list order.
 */
package com.valdator.bangladeshnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdator.bangladeshnews.R;

import java.util.ArrayList;

public class NewsPollingFrequencyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> items;

	public NewsPollingFrequencyAdapter(Context ctx, ArrayList<String> items) {
		this.context = ctx;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		// A fresh holder is built on every call but is kept only when a new row is inflated. For a
		// recycled view it is replaced by the holder saved in the tag, so findViewById runs once
		// per row view rather than once per bind.
		PollingFrequencyViewHolder holder = new PollingFrequencyViewHolder();
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.spinner_item_news_polling_frequency, null);

			holder.textView = (TextView) view.findViewById(R.id.text);

			view.setTag(holder);
		} else {
			holder = (PollingFrequencyViewHolder) view.getTag();
		}

		holder.textView.setText(items.get(i));

		return view;
	}

	static class PollingFrequencyViewHolder {
		public TextView textView;
	}
}
