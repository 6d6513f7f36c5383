/*
 * Spinner adapter listing news-site categories, each row showing how many sites belong to the
 * category next to its title. getCount accepts a missing NewsSites object or category list and
 * then reports zero rows, while the other lookups read the category list directly and assume it
 * exists. Positions past the end yield null from getItem and an empty id from getCategoryId.
 */
package com.valdator.bangladeshnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.data.NewsSiteCategory;
import com.valdator.bangladeshnews.data.NewsSites;

public class NewsSiteSpinnerAdapter extends BaseAdapter {

    private NewsSites newsSites;
    private Context context;

    public NewsSiteSpinnerAdapter(Context context, NewsSites newsSites) {
        this.context = context;
        this.newsSites = newsSites;
    }

    @Override
    public int getCount() {
        return newsSites != null && newsSites.getNewsSiteCategories() != null ? newsSites.getNewsSiteCategories().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position < newsSites.getNewsSiteCategories().size() ? newsSites.getNewsSiteCategories().get(position) : null;
    }

    public String getCategoryId(int position) {
        // Returns the category's own id, the key getView uses with getNewsSitesByCategoryId.
        return position < newsSites.getNewsSiteCategories().size() ? ((NewsSiteCategory) newsSites.getNewsSiteCategories().get(position)).getId() : "";
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes if the category list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new holder is made on every call but stored only when a view is inflated; for a
        // recycled view the holder from its tag replaces it below.
        CategoryViewHolder holder = new CategoryViewHolder();
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout parameters on the layout's root are not applied.
            view = inflater.inflate(R.layout.spinner_item_news_site_category, null);
            holder.selectedIndexView = (TextView) view.findViewById(R.id.selected_category_index);
            holder.selectedTitleView = (TextView) view.findViewById(R.id.selected_category_title);
            view.setTag(holder);
        }
        // Out-of-range positions return the view without setting any text.
        if (position < newsSites.getNewsSiteCategories().size()) {
            holder = (CategoryViewHolder) view.getTag();
            // The index text is the number of sites in this category, looked up by its id, e.g. a
            // category with 7 sites shows "7".
            holder.selectedIndexView.setText(String.valueOf(newsSites.getNewsSitesByCategoryId(((NewsSiteCategory) newsSites.getNewsSiteCategories().get(position)).getId()).size()));
            holder.selectedTitleView.setText(((NewsSiteCategory) newsSites.getNewsSiteCategories().get(position)).getTitle(context));
        }
        return view;
    }

    private class CategoryViewHolder {
        TextView selectedIndexView;
        TextView selectedTitleView;
    }
}
