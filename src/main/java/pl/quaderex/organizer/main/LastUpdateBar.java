/*
 * A bar that shows when data was last updated. It reads and writes that text through
 * ApplicationSettings, so the value carries over to later bars. Each constructor inflates the
 * layout and shows the stored text, or hides the bar when nothing is stored. update() stamps the
 * current time, shows it and saves it for the next bar to read.
 */
package pl.quaderex.organizer.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.utils.ApplicationSettings;

public class LastUpdateBar extends FrameLayout {

    private TextView mLastUpdateLabelView;

    public LastUpdateBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LastUpdateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LastUpdateBar(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflating with this as the root attaches the layout's views to the bar, so findViewById can
     * find the label right after.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lastupdatebar_view, this);
        mLastUpdateLabelView = (TextView) findViewById(R.id.last_update_label);
        String lastUpdateString = ApplicationSettings.getInstance(getContext()).lastUpdate();

        // Null and empty both count as never updated, so the bar takes no space until update()
        // runs.
        if (lastUpdateString != null && lastUpdateString.length() > 0) {
            this.setVisibility(View.VISIBLE);
            mLastUpdateLabelView.setText(String.format(getContext().getString(R.string.last_update_label_min), lastUpdateString));
        } else {
            this.setVisibility(View.GONE);
        }
    }

    public void update() {
        this.setVisibility(View.VISIBLE);
        // Formats the current moment with the default time zone as day-month-year and 24-hour
        // time. The saved string is later shown exactly as stored and is never parsed.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String lastUpdateString = sdf.format(new Date());

        mLastUpdateLabelView.setText(String.format(getContext().getString(R.string.last_update_label_min), lastUpdateString));

        ApplicationSettings.getInstance(getContext()).lastUpdate(lastUpdateString);
    }

    public void destroy() {

        if (mLastUpdateLabelView != null) {
            mLastUpdateLabelView = null;
        }
    }

}
