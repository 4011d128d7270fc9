/*
 * Holds the views of one search result row. Every row has both the news views and the ad image,
 * and the adapter switches their visibility per item. The constructor fills the fields through
 * ButterKnife.bind.
 */
package pl.quaderex.organizer.main.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import pl.quaderex.organizer.R;

public class SearchAdapterViewHolder extends RecyclerView.ViewHolder {


    @Bind(R.id.news_title)
    TextView title;

    @Bind(R.id.news_row_holder)
    View rowHolder;

    @Bind(R.id.news_lead)
    TextView lead;

    @Bind(R.id.ad_image)
    ImageView adImage;

    @Bind(R.id.video_enabled)
    ImageView video;



    public SearchAdapterViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

    }
}
