/*
 * Supplies rows for a news ListView from an in-memory list, drawing each item either as a news row
 * or as an ad image, depending on the type AdsUtils gives it. getView reuses recycled rows through
 * a holder kept in the view's tag, and updateView resets visibility, padding and listeners for
 * each item so nothing carries over from a previous row. News rows show the title and lead as
 * HTML, a colored category label and an icon that can open the category screen, and the date. Ad
 * rows show only the ad image, which AuthManager can suppress.
 */
package pl.quaderex.organizer.main.news;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.parceler.Parcels;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.dao.model.Category;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.main.ads.AdsUtils;
import pl.quaderex.organizer.main.category.CategoryActivity;
import pl.quaderex.organizer.main.category.CategoryNewsFragment;
import pl.quaderex.organizer.statistics.AnalyticsHandler;
import pl.quaderex.organizer.utils.ImageHelper;

public class NewsListViewAdapter extends BaseAdapter {

    /**
     * Owned list: setItems refills this same instance instead of keeping the caller's collection.
     */
    private List<News> mItems = new ArrayList<>();
    /**
     * Held weakly so the adapter does not keep the context alive; createView inflates rows from
     * it.
     */
    private final WeakReference<Context> mContextRef;
    /**
     * When true, taps on the category label or icon open the category screen.
     */
    private final boolean mCategoryClick;
    /**
     * When false, every news row hides its header view.
     */
    private final boolean mShowCellHeader;


    public NewsListViewAdapter(Context context, boolean categoryClick, boolean showCellHeader) {
        mContextRef = new WeakReference<>(context);
        mCategoryClick = categoryClick;
        mShowCellHeader = showCellHeader;
    }

    /**
     * Wraps each item with Parcels, in display order, so the current list can be put into a Bundle
     * or an Intent.
     */
    public ArrayList<Parcelable> getParcelableItems() {
        ArrayList<Parcelable> list = new ArrayList<>();
        for (News news : mItems) {
            list.add(Parcels.wrap(news));
        }
        return list;
    }

    /**
     * Clearing and then adding copies the items, so later changes to the passed collection do not
     * reach the list.
     */
    public void setItems(Collection<News> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // AdsUtils decides for each item whether updateView draws it as news or as an ad.
        return AdsUtils.getItemType(mItems.get(position));
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public News getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder stored in the tag; a recycled row brings its holder back from that tag.
        if (convertView == null) {
            convertView = createView();
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }
        updateView(holder, position);
        return convertView;
    }

    private View createView() {
        // The row is inflated without a parent, so the root's XML layout params are not resolved
        // against the ListView.
        return LayoutInflater.from(mContextRef.get()).inflate(R.layout.news_list_item, null);
    }

    private NewsViewHolder createHolder(View convertView) {
        return new NewsViewHolder(convertView);
    }

    private void updateView(final NewsViewHolder holder, int position) {

        int type = getItemViewType(position);

        final News news = mItems.get(position);
        if (type == AdsUtils.TYPE_NEWS) { // News
            holder.rowHolder.setVisibility(View.VISIBLE);
            holder.adImage.setVisibility(View.GONE);

            // Promoted news is hidden entirely when AuthManager forces ads off, although it still
            // occupies a position in the list.
            if (news.getPromo() && AuthManager.forceAdsHide()) {
                holder.rowHolder.setVisibility(View.GONE);
                holder.adImage.setVisibility(View.GONE);
            }
            final TextView lead = holder.lead;
            String title = news.getTitle();
            if (!TextUtils.isEmpty(title)) {
                holder.title.setText(Html.fromHtml(news.getTitle()));
            } else {
                holder.title.setText("");
            }
            if (!TextUtils.isEmpty(news.getLead())) {
                lead.setVisibility(View.VISIBLE);
                lead.setText(Html.fromHtml(news.getLead()));
                // Ellipsizing is posted because the lead's line count is known only after the
                // TextView has been laid out.
                lead.post(new Runnable() {
                    @Override
                    public void run() {
                        NewsListFragment.setCorrectlyEllipsizedText(lead);
                    }
                });
            } else {
                lead.setVisibility(View.GONE);
            }
            // The padding and the video marker are reset first because the row may be recycled
            // from a video item; a video item then adds 25dp of right padding to the header.
            holder.header.setPadding(0, 0, 0, 0);
            holder.video.setVisibility(View.GONE);
            if (news.video) {
                holder.header.setPadding(0, 0, OrganizerApp.getDpInPixels(25), 0);
                holder.video.setVisibility(View.VISIBLE);
            }
            holder.separator.setVisibility(View.VISIBLE);
            String category = getCategoryWithColor(news.getCategory());
            holder.category.setText(Html.fromHtml(category));
            View.OnClickListener categoryListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OrganizerApp.isConnected()) {
                        Toast.makeText(holder.rowHolder.getContext(), R.string.no_internet, Toast.LENGTH_LONG).show();
                    } else {
                        AnalyticsHandler.sendAction(holder.rowHolder.getContext(), AnalyticsHandler.ACTION_CHOOSE_NEWS_CATEGORY, news.getCategory().apiId);
                        Intent intent = new Intent(holder.rowHolder.getContext(), CategoryActivity.class);
                        intent.putExtra(CategoryNewsFragment.CATEGORY_ID, news.getCategory().apiId);
                        holder.rowHolder.getContext().startActivity(intent);
                    }
                }
            };
            // Both listeners are cleared before the optional reattach, so a recycled row never
            // keeps a listener that points at an earlier item.
            holder.categoryImage.setOnClickListener(null);
            holder.category.setOnClickListener(null);
            if (mCategoryClick) {
                holder.category.setOnClickListener(categoryListener);
                holder.categoryImage.setOnClickListener(categoryListener);
            }
            // Without a category, the icon and the separator are hidden; the separator is also
            // hidden when the date is empty.
            if (news.getCategory() != null) {
                loadImageForCategory(holder.categoryImage, news.getCategory().icon, position);
            } else {
                holder.separator.setVisibility(View.GONE);
                holder.categoryImage.setVisibility(View.GONE);
            }
            String date = news.getPubDate();
            if (!TextUtils.isEmpty(date)) {
                holder.date.setText(news.getPubDate());
            } else {
                holder.date.setText("");
                holder.separator.setVisibility(View.GONE);
            }
            if (!mShowCellHeader) {
                holder.header.setVisibility(View.GONE);
            }
        } else { // Ads
            // Ad rows reuse the same layout with the news part hidden. The image is shown unless
            // AuthManager forces ads off, and its source comes from the item's ad image.
            holder.rowHolder.setVisibility(View.GONE);
            holder.adImage.setVisibility(AuthManager.forceAdsHide() ? View.GONE : View.VISIBLE);
            holder.adImage.setTag(position);
            ImageHelper.getImage(holder.adImage, position, news.getAdImage().getSrc(), false);
        }
    }


    private void loadImageForCategory(ImageView categoryImage, String icon, int position) {
        // The icon is made visible here because a recycled row may have had it hidden by the
        // no-category branch.
        categoryImage.setTag(position);
        categoryImage.setVisibility(View.VISIBLE);
        ImageHelper.getImage(categoryImage, position, icon, true);
    }


    /**
     * Builds an HTML font tag for Html.fromHtml: for example, color "#D32F2F" and name "Sport"
     * give a font tag in that color around "SPORT". A null category gives an empty string.
     */
    private String getCategoryWithColor(Category pCategory) {
        return pCategory == null ? "" : "<font color=\"" + pCategory.getColor() + "\">" + pCategory.getName().toUpperCase() + "</font>";
    }

    /**
     * Holds one row's child views so getView can reach them through the row's tag without looking
     * them up again; the constructor binds all fields at once.
     */
    protected class NewsViewHolder {

        @Bind(R.id.news_row_holder)
        LinearLayout rowHolder;     //news
        @Bind(R.id.news_title)
        TextView title;
        @Bind(R.id.news_lead)
        TextView lead;
        @Bind(R.id.news_category)
        TextView category;
        @Bind(R.id.news_date)
        TextView date;
        @Bind(R.id.news_list_vertical_separator)
        View separator;
        @Bind(R.id.ad_image)
        ImageView adImage;      //ad
        @Bind(R.id.news_category_icon)
        ImageView categoryImage;
        @Bind(R.id.row_header)
        View header;
        @Bind(R.id.video_enabled)
        View video;

        public NewsViewHolder(View item) {
            ButterKnife.bind(this, item);
        }

    }
}
