/*
 * Holds the News items of the search results and binds each to a row that shows either a news
 * entry or an ad image, picked by AdsUtils.getItemType. The fragment fills it with addItems and
 * clear, and each change calls notifyDataSetChanged, so every visible row is rebound. A click logs
 * the view for ads and promo items, then posts SearchAdapterItemClick on the EventBus. getInstance
 * hands out a shared instance created on first use.
 */
package pl.quaderex.organizer.main.search;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.events.SearchAdapterItemClick;
import pl.quaderex.organizer.main.ads.AdsUtils;
import pl.quaderex.organizer.utils.ImageHelper;
import pl.quaderex.organizer.utils.InforUtils;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapterViewHolder> {


    /**
     * Shared instance returned by getInstance. It lives as long as the class and keeps its items
     * between fragments.
     */
    private static SearchAdapter sInstance;
    private final ArrayList<News> mItems = new ArrayList<>();

    public void addItems(Collection<News> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void setItems(Collection<News> items) {
        mItems.clear();
        mItems.addAll(items);

        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }



    @Override
    public SearchAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_list_item, viewGroup, false);
        return new SearchAdapterViewHolder(v);
    }

    /**
     * Returning the ad or news type lets RecyclerView keep separate holder pools, even though
     * onCreateViewHolder inflates the same layout for both.
     */
    @Override
    public int getItemViewType(int position) {
        return AdsUtils.getItemType(mItems.get(position));
    }

    @Override
    public void onBindViewHolder(SearchAdapterViewHolder holder, final int position) {
        final News item = mItems.get(position);
        final int type = AdsUtils.getItemType(item);

        // type 0 is a regular news row, anything else is an ad
        if (type == AdsUtils.TYPE_NEWS) {
            // Visibility is set explicitly in both branches because a recycled holder may last
            // have shown the other kind of row.
            holder.adImage.setVisibility(View.GONE);
            holder.rowHolder.setVisibility(View.VISIBLE);

            // A promo news item is hidden completely, row and image, when AuthManager.forceAdsHide
            // is true.
            if (item.getPromo()) {
                if (AuthManager.forceAdsHide()) {
                    holder.rowHolder.setVisibility(View.GONE);
                    holder.adImage.setVisibility(View.GONE);
                }
            }


            holder.title.setText(Html.fromHtml(item.getTitle()));

            String lead = item.getLead();

            if (!TextUtils.isEmpty(lead)) {
                holder.lead.setVisibility(View.VISIBLE);
                holder.lead.setText(Html.fromHtml(lead));
            } else {
                holder.lead.setVisibility(View.GONE);
            }

            // Reset first so a recycled row does not keep the video marker of an earlier item.
            holder.video.setVisibility(View.GONE);
            if (item.video) {
                holder.video.setVisibility(View.VISIBLE);
            }

        } else {
            holder.adImage.setVisibility(AuthManager.forceAdsHide() ? View.GONE : View.VISIBLE);
            holder.rowHolder.setVisibility(View.GONE);
            // The position goes both into the tag and into ImageHelper.getImage together with the
            // image source.
            holder.adImage.setTag(position);
            ImageHelper.getImage(holder.adImage, position, item.getAdImage().getSrc(), false);
        }

        // The listener reads the item at click time and checks the size first, so a click after
        // the list has been cleared finds no item instead of indexing past the end.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                News item = null;

                if (mItems.size() > position) {
                    item = mItems.get(position);
                }


                // Ad rows and promo news are both logged as ads, and any item found is then posted
                // as a click event.
                if (item != null && type == AdsUtils.TYPE_AD) {
                    InforUtils.logAd(item);
                } else if (item != null) {

                    if (item.getPromo()) {
                        InforUtils.logAd(item);
                    }
                }

                if (item != null) {
                    EventBus.getDefault().post(new SearchAdapterItemClick(item));
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Created lazily on the first call; later calls return the same instance and its items.
     */
    public static SearchAdapter getInstance() {

        if (sInstance == null) {
            sInstance = new SearchAdapter();
        }

        return sInstance;
    }
}
