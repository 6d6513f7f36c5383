/*
 * Shows video streams in a list framed by a header at position 0 and a footer at the last
 * position. The streams fill the positions between them, so a stream's index is its adapter
 * position minus one. Tapping a stream row reports that stream to the listener with
 * checkConnection set to true. The footer's minimum height comes from
 * LayoutUtils.getNavigationBarHeight, which is read once in the constructor.
 */
package com.valdator.bangladeshnews.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.data.VideoStream;
import com.valdator.bangladeshnews.util.ConfigParser;
import com.valdator.bangladeshnews.util.LayoutUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class VideoStreamsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Activity activity;
	private ArrayList<VideoStream> streams;
	private OnVideoStreamClickListener listener;

	private final int footerMinHeight;

	public interface OnVideoStreamClickListener {
		void onVideoStreamSelected(VideoStream stream, boolean checkConnection);
	}

	public VideoStreamsAdapter(final Activity activity, ArrayList<VideoStream> streams, OnVideoStreamClickListener listener) {
		this.streams = streams;
		this.activity = activity;
		this.listener = listener;

		footerMinHeight = LayoutUtils.getNavigationBarHeight(activity);
	}

	private class VideoStreamViewHolder extends RecyclerView.ViewHolder {

		private LinearLayout container;
		private SimpleDraweeView icon;
		private TextView title;

		public VideoStreamViewHolder(View view) {
			super(view);

			container = (LinearLayout) view.findViewById(R.id.container);
			icon = (SimpleDraweeView) view.findViewById(R.id.icon);
			title = (TextView) view.findViewById(R.id.title);

			// The theme's selectableItemBackground is resolved and applied only on API level 11
			// and up, and only when the layout has a container view.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && container != null) {
				TypedValue outValue = new TypedValue();
				activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
				container.setBackgroundResource(outValue.resourceId);
			}
		}

		public void bind(VideoStream stream) {
			icon.setImageURI(Uri.parse(stream.getIcon()));
			// The title comes from ConfigParser.getLocalizedVideoTitle rather than from a raw
			// field of the stream.
			title.setText(ConfigParser.getLocalizedVideoTitle(activity, stream));
		}
	}

	private class VideoFooterViewHolder extends RecyclerView.ViewHolder {

		public VideoFooterViewHolder(View itemView) {
			super(itemView);
		}

		public void applyMinHeight() {
			itemView.setMinimumHeight(footerMinHeight);
		}
	}

	public class VideoHeaderViewHolder extends RecyclerView.ViewHolder {

		public VideoHeaderViewHolder(View itemView) {
			super(itemView);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == 0) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.list_item_video_stream_header, parent, false);
			holder = new VideoHeaderViewHolder(view);
		} else if (viewType == 2) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.list_item_video_stream_footer, parent, false);
			holder = new VideoFooterViewHolder(view);
		} else {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.list_item_video_stream, parent, false);

			final VideoStreamViewHolder streamHolder = new VideoStreamViewHolder(view);
			// The click listener is attached once, when the row is created. It reads the adapter
			// position at click time and subtracts one for the header; clicks on a holder with no
			// position are ignored.
			streamHolder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int position = streamHolder.getAdapterPosition();
					if (position != RecyclerView.NO_POSITION) {
						listener.onVideoStreamSelected(streams.get(position - 1), true);
					}
				}
			});

			holder = streamHolder;
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof VideoStreamViewHolder) {
			// The current adapter position is used, minus one for the header, to pick the stream.
			position = holder.getAdapterPosition();
			if (position != RecyclerView.NO_POSITION) {
				((VideoStreamViewHolder) holder).bind(streams.get(position - 1));
			}
		} else if (holder instanceof VideoFooterViewHolder) {
			((VideoFooterViewHolder) holder).applyMinHeight();
		}
	}

	@Override
	public int getItemCount() {
		// The count always includes the header and the footer. For example, 3 streams give 5
		// items, footer at 4, and an empty list gives 2.
		return streams.size() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is checked first, so it is always the header. For an empty list, position 1
		// is the last one and becomes the footer, so no stream row is ever created.
		if (position == 0) {
			return 0;
		} else if (position == getItemCount() - 1) {
			return 2;
		} else {
			return 1;
		}
	}
}
