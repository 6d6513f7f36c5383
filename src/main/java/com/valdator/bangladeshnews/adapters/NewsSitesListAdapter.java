/*
 * Fills a staggered grid with three kinds of rows. A full-width header at position 0 holds a
 * category spinner. The news sites of the current category sit at positions 1 through n, so a
 * site's list index is its adapter position minus one. A full-width footer comes last. The
 * category's site list is filtered out of the shared NewsSites object, and both updateCategory
 * overloads redo that filtering. Choosing another category in the spinner saves its id and posts
 * EventNewsSitesCategorySelected. The like button toggles the favourite flag on the matching site
 * in NewsSites, saves the whole set, posts EventUpdateNewsSites and logs analytics.
 */
package com.valdator.bangladeshnews.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.valdator.bangladeshnews.BangladeshNewsApplication;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.data.NewsSite;
import com.valdator.bangladeshnews.data.NewsSiteCategory;
import com.valdator.bangladeshnews.data.NewsSites;
import com.valdator.bangladeshnews.data.eventbus.EventNewsSitesCategorySelected;
import com.valdator.bangladeshnews.data.eventbus.EventUpdateNewsSites;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.valdator.bangladeshnews.util.LayoutUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import timber.log.Timber;
import org.greenrobot.eventbus.EventBus;

public class NewsSitesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Activity activity;
	private NewsSiteCategory category;
	private NewsSites newsSites;
	/**
	 * This holds only the sites of the current category, filtered out of newsSites. Index i here
	 * corresponds to adapter position i + 1 because the header occupies position 0.
	 */
	private ArrayList<NewsSite> sites;
	private OnNewsSiteClickListener listener;

	/**
	 * This is filled from LayoutUtils.getScreenWidth. It is read only when building the header,
	 * whose height is this value minus the status bar height.
	 */
	private final int screenHeight;
	private final int topPaddingSmall;
	private final int topPaddingBig;
	private final int footerMinHeight;

	/**
	 * This is shared by every call to setupCategorySpinner and its listener. Because the listener
	 * compares the reported position against it, the callback the spinner fires for the
	 * programmatic setSelection posts no event.
	 */
	private int selectedIndex;

	public interface OnNewsSiteClickListener {
		void onOpenNewsSite(NewsSiteViewHolder viewHolder, NewsSite newsSite);
	}

	public NewsSitesListAdapter(Activity activity, NewsSiteCategory category, NewsSites sites, OnNewsSiteClickListener listener) {
		this.category = category;
		this.newsSites = sites;
		this.sites = sites.getNewsSitesByCategoryId(category.getId());
		this.activity = activity;
		this.listener = listener;

		screenHeight = LayoutUtils.getScreenWidth(activity);
		topPaddingSmall = this.activity.getResources().getDimensionPixelSize(R.dimen.news_sites_list_item_top_padding_small);
		topPaddingBig = this.activity.getResources().getDimensionPixelSize(R.dimen.news_sites_list_item_top_padding_big);
		footerMinHeight = LayoutUtils.getNavigationBarHeight(activity);
	}

	/**
	 * This keeps the same NewsSites object and only re-filters it by the new category's id.
	 * notifyDataSetChanged also rebinds the header, so its count, title and spinner follow the new
	 * category.
	 */
	public void updateCategory(NewsSiteCategory category) {
		this.category = category;

		sites = newsSites.getNewsSitesByCategoryId(this.category.getId());
		Timber.d("updateCategory(): showing %s news sites", sites.size());
		notifyDataSetChanged();
	}

	/**
	 * Use this overload when the NewsSites object itself was replaced. The like handler and the
	 * spinner both read newsSites, so they would otherwise keep working on the old set.
	 */
	public void updateCategory(NewsSites newsSites, NewsSiteCategory category) {
		this.newsSites = newsSites;
		this.category = category;

		sites = this.newsSites.getNewsSitesByCategoryId(this.category.getId());
		Timber.d("updateCategory(): showing %s news sites", sites.size());
		notifyDataSetChanged();
	}

	/**
	 * Spacing is applied by changing the child view's own padding; outRect is left untouched. The
	 * cast below assumes the RecyclerView uses a StaggeredGridLayoutManager. For example, with
	 * leftPadding 8 and rightPadding 16, a card in span 1 gets left 8 and right 16, and a card in
	 * span 0 gets the mirror, left 16 and right 8.
	 */
	public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

		private int leftPadding;
		private int rightPadding;
		private int topPadding;

		public SpacingItemDecoration(int leftPadding, int rightPadding, int topPadding) {
			this.leftPadding = leftPadding;
			this.rightPadding = rightPadding;
			this.topPadding = topPadding;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			final int itemPosition = parent.getChildAdapterPosition(view);
			// NO_POSITION is reported for a view that is being removed or has no adapter position
			// yet; such a view is left as it is.
			if (itemPosition == RecyclerView.NO_POSITION) {
				return;
			}

			final int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();

			// Positions 1 and 2 are the first two site cards, directly under the full-width
			// header. Only these two get the extra top padding.
			if (itemPosition == 1 || itemPosition == 2) {
				view.setPadding(view.getPaddingLeft(), topPadding, view.getPaddingRight(), view.getPaddingBottom());
			}

			// The header at position 0 keeps its padding, while site cards and the footer get the
			// span-based side padding.
			if (itemPosition > 0) {
				if (spanIndex == 1) {
					view.setPadding(leftPadding, view.getPaddingTop(), rightPadding, view.getPaddingBottom());
				} else {
					view.setPadding(rightPadding, view.getPaddingTop(), leftPadding, view.getPaddingBottom());
				}
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		// These view types must match getItemViewType: 0 is the header, 1 is a site card, and
		// anything else is the footer.
		if (viewType == 0) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.list_item_news_site_item_header, parent, false);
			holder = new HeaderViewHolder(view);

		} else if (viewType == 1) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.list_item_news_site_item, parent, false);
			holder = new NewsSiteViewHolder(view);

		} else {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.list_item_news_site_item_footer, parent, false);
			holder = new FooterViewHolder(view);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof NewsSiteViewHolder) {
			// The holder's current adapter position is read instead of the passed argument. One is
			// subtracted to skip the header when indexing sites.
			position = holder.getAdapterPosition();
			if (position != RecyclerView.NO_POSITION) {
				((NewsSiteViewHolder) holder).bind(position, sites.get(position - 1));
			}

		} else if (holder instanceof HeaderViewHolder) {
			final StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
			// Full span makes the header cover every column of the staggered grid instead of a
			// single span.
			layoutParams.setFullSpan(true);

			position = holder.getAdapterPosition();
			if (position != RecyclerView.NO_POSITION) {
				((HeaderViewHolder) holder).bindCategory(category);
			}
		} else if (holder instanceof FooterViewHolder) {
			final StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
			layoutParams.setFullSpan(true);

			((FooterViewHolder) holder).contentContainer.setMinimumHeight(footerMinHeight);
		}
	}

	@Override
	public int getItemCount() {
		// With 5 sites this returns 7: the header at 0, sites at 1 to 5, and the footer at 6. With
		// no sites it returns 1, so only the header is shown and there is no footer.
		return sites.size() > 0 ? sites.size() + 2 : 1;
	}

	@Override
	public int getItemViewType(int position) {
		// For an empty category only position 0 exists, so the header branch is the only one
		// reached. Otherwise positions up to sites.size() are cards, and the single position after
		// them is the footer.
		if (position == 0) {
			return 0;
		} else if (position <= sites.size()) {
			return 1;
		}

		return 2;
	}

	/**
	 * This takes an index into the filtered sites list, not an adapter position. It returns null
	 * when the index is at or past the end.
	 */
	public NewsSite getNewsSite(int index) {
		if (index < sites.size()) {
			return sites.get(index);
		}

		return null;
	}

	public class NewsSiteViewHolder extends RecyclerView.ViewHolder {
		public CardView cardContainer;
		private final FrameLayout imageContainer;
		private final TextView indexView;
		public SimpleDraweeView image;
		private TextView titleView;
		private ImageView likeButton;

		private NewsSiteViewHolder(View itemView) {
			super(itemView);

			cardContainer = (CardView) itemView.findViewById(R.id.card_container);
			imageContainer = (FrameLayout) itemView.findViewById(R.id.image_container);
			indexView = (TextView) itemView.findViewById(R.id.index);
			image = (SimpleDraweeView) itemView.findViewById(R.id.image);
			titleView = (TextView) itemView.findViewById(R.id.title);
			likeButton = (ImageView) itemView.findViewById(R.id.btn_like);

			// Listeners are attached once per holder. They read the adapter position at click
			// time, so a recycled holder acts on whatever site it currently shows.
			cardContainer.setOnClickListener(v -> {
				final int position = getAdapterPosition();
				if (position != RecyclerView.NO_POSITION) {
					listener.onOpenNewsSite(this, sites.get(position - 1));
				}
			});

			likeButton.setOnClickListener(v -> {
				final int position = getAdapterPosition();
				if (position != RecyclerView.NO_POSITION) {
					// find the matching news site in the full list; sites list is not the same as newsSites
					NewsSite siteToTrack = null;
					for (NewsSite site : newsSites.getNewsSites()) {
						if (site.getId().equals(sites.get(position - 1).getId())) {
							siteToTrack = site;
							break;
						}
					}

					if (siteToTrack != null) {
						// The flag is flipped first, then the whole NewsSites set is saved, and
						// only then is the update event posted.
						siteToTrack.setFavourite(!siteToTrack.isFavourite());
						AppPreferences.setNewsSites(activity, newsSites);
						EventBus.getDefault().post(new EventUpdateNewsSites(true));

						Timber.d("likeBtn.clicked() -> newsSiteId: %s | isFavourite: %s", siteToTrack.getId(), siteToTrack.isFavourite());

						// The new flag value selects whether an added or a removed event is sent
						// to Answers and to the application's Tracker. The Tracker send is skipped
						// when the activity, its application or the tracker is null.
						if (siteToTrack.isFavourite()) {
							Answers.getInstance().logCustom(new CustomEvent("Favourite news sites")
									.putCustomAttribute("News site added to favourites", siteToTrack.getTitlePrimaryLanguage()));

							if (activity != null && activity.getApplication() != null) {
								Tracker tracker = ((BangladeshNewsApplication) activity.getApplication()).getTracker();
								if (tracker != null) {
									tracker.send(new HitBuilders.EventBuilder()
											.setCategory("Favourite news sites")
											.setAction("News site added to favourites")
											.setLabel("Site '" + siteToTrack.getTitlePrimaryLanguage() + "' added to favourites")
											.setValue(1L)
											.build());
								}
							}
						} else {
							Answers.getInstance().logCustom(new CustomEvent("Favourite news sites")
									.putCustomAttribute("News site removed from favourites", siteToTrack.getTitlePrimaryLanguage()));

							if (activity != null && activity.getApplication() != null) {
								Tracker tracker = ((BangladeshNewsApplication) activity.getApplication()).getTracker();
								if (tracker != null) {
									tracker.send(new HitBuilders.EventBuilder()
											.setCategory("Favourite news sites")
											.setAction("News site removed from favourites")
											.setLabel("Site '" + siteToTrack.getTitlePrimaryLanguage() + "' removed from favourites")
											.setValue(1L)
											.build());
								}
							}
						}
					}
				}
			});
		}

		/**
		 * The number shown is the adapter position itself, so the first site shows 1 because the
		 * header occupies 0.
		 */
		private void bind(final int position, final NewsSite site) {
			// index
			indexView.setText(activity.getString(R.string.position_x, position));

			// image
			image.setImageURI(Uri.parse(site.getImage()));

			// title
			titleView.setText(site.getTitle(activity));
			titleView.setText(site.getTitle(activity));

			// like button
			likeButton.setSelected(site.isFavourite());
		}
	}

	private class HeaderViewHolder extends RecyclerView.ViewHolder {

		public FrameLayout newsFeedDetailsContainer;
		private FrameLayout container;
		private final FrameLayout categoryPickerContainer;
		private final Spinner categorySpinner;
		private final LinearLayout rssDetailsContainer;
		private final TextView selectedCategoryIndexView;
		private final TextView selectedCategoryTitleView;

		private HeaderViewHolder(View itemView) {
			super(itemView);

			container = (FrameLayout) itemView.findViewById(R.id.container);
			newsFeedDetailsContainer = (FrameLayout) itemView.findViewById(R.id.news_feed_details_container);
			categoryPickerContainer = (FrameLayout) itemView.findViewById(R.id.news_sites_category_picker_container);
			categorySpinner = (Spinner) itemView.findViewById(R.id.spinner_select_news_site_category);
			rssDetailsContainer = (LinearLayout) itemView.findViewById(R.id.rss_news_feed_details_container);
			selectedCategoryIndexView = (TextView) itemView.findViewById(R.id.selected_category_index);
			selectedCategoryTitleView = (TextView) itemView.findViewById(R.id.selected_category_title);

			// The inflated layout params are replaced with full width and a height of screenHeight
			// minus the status bar height. onBindViewHolder later marks these params full span.
			itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					screenHeight - LayoutUtils.getStatusBarHeight(activity.getResources())));

			// The header starts with the category picker visible and the RSS details hidden.
			newsFeedDetailsContainer.setAlpha(1f);
			categoryPickerContainer.setVisibility(View.VISIBLE);
			rssDetailsContainer.setVisibility(View.GONE);

			// The spinner is first set up with the adapter's category at creation. bindCategory
			// sets it up again on every bind.
			setupCategorySpinner(activity, categorySpinner, newsSites, category);
		}

		private void bindCategory(NewsSiteCategory category) {
			if (category != null) {
				// The index view shows how many sites the current category has, for example "12",
				// not a position.
				selectedCategoryIndexView.setText(String.valueOf(sites.size()));
				selectedCategoryTitleView.setText(category.getTitle(activity));

				setupCategorySpinner(activity, categorySpinner, newsSites, NewsSitesListAdapter.this.category);
			}
		}
	}

	/**
	 * Each call gives the spinner a new adapter and a new listener. The parameter sites is the
	 * whole NewsSites set, which shadows the filtered list field. The selected category is found
	 * by comparing ids.
	 */
	private void setupCategorySpinner(final Activity activity, final Spinner spinner, final NewsSites sites, NewsSiteCategory selectedCategory) {
		spinner.setAdapter(new NewsSiteSpinnerAdapter(activity, sites));

		final ArrayList<NewsSiteCategory> categories = sites.getNewsSiteCategories();
		// If no category id matches, the spinner falls back to the first category.
		selectedIndex = 0;
		for (int i = 0; i < categories.size(); i++) {
			if (categories.get(i).getId().equals(selectedCategory.getId())) {
				selectedIndex = i;
				break;
			}
		}
		spinner.setSelection(selectedIndex);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Nothing happens when the reported position equals selectedIndex. Otherwise the
				// new category id is saved to preferences and the category is posted; this
				// adapter's own category and list change only through updateCategory.
				if (selectedIndex != position) {
					selectedIndex = position;
					AppPreferences.setSelectedNewsSitesCategoryId(activity, categories.get(position).getId());

					Timber.d("spinnerSelectNewsSiteCategory(NewsSitesListAdapter) -> position: %s", position);
					EventBus.getDefault().post(new EventNewsSitesCategorySelected(sites.getNewsSiteCategories().get(position)));
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				Timber.d("onNothingSelected -> position");
			}
		});
	}

	private class FooterViewHolder extends RecyclerView.ViewHolder {

		private final LinearLayout contentContainer;

		private FooterViewHolder(View itemView) {
			super(itemView);

			contentContainer = (LinearLayout) itemView.findViewById(R.id.content_container);
		}
	}
}
