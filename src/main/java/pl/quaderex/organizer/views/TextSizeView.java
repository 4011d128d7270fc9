/*
 * Panel for picking the app's text size from 17 to 25, stored in ApplicationSettings and announced
 * on the default EventBus. The seek bar holds an offset from MIN, so progress 0 to 8 stands for
 * sizes 17 to 25. The plus and minus buttons step that offset, and each seek bar change saves the
 * size and posts a TextSizeChangedEvent. The close button and taps on the panel itself post a
 * HideTextSizeEvent.
 */
package pl.quaderex.organizer.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.events.HideTextSizeEvent;
import pl.quaderex.organizer.events.TextSizeChangedEvent;
import pl.quaderex.organizer.utils.ApplicationSettings;

public class TextSizeView extends LinearLayout implements SeekBar.OnSeekBarChangeListener,
                                                          View.OnClickListener {

    public static final String TAG = TextSizeView.class.getSimpleName();
    /**
     * Sizes are stored as absolute values while the seek bar shows size minus MIN; for example, a
     * stored 20 shows as progress 3.
     */
    public static final int MIN = 17;
    public static final int MAX = 25;

    /* Views */
    @Bind(R.id.text_button_plus) Button plus;
    @Bind(R.id.text_button_minus) Button minus;
    @Bind(R.id.text_size_progress) SeekBar progress;
    @Bind(R.id.text_size_close) Button close;


    public TextSizeView(Context context) {
        super(context);
        initialize();
    }

    public TextSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TextSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextSizeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Runs from every constructor and makes a tap on the panel itself a request to hide it.
     */
    private void initialize() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View inner = onCreateView(inflater, this, null);
        addView(inner);
        setOnClickListener(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching so that initialize can add it with addView.
        // Binding must happen before progress is used below.
        View view = inflater.inflate(R.layout.dialog_text_size, container, false);
        ButterKnife.bind(this, view);
        // Skipped when isInEditMode() is true, so a layout preview does not read app settings.
        if(!isInEditMode()) {
            ApplicationSettings settings = ApplicationSettings.getInstance(OrganizerApp.getInstance());
            // The value is set before the listener is attached, so loading the saved size neither
            // rewrites the setting nor posts an event.
            progress.setProgress(settings.textSize() - MIN);
        }
        progress.setOnSeekBarChangeListener(this);

        return view;
    }

    @OnClick(R.id.text_size_close)
    public void close(View view) {
        EventBus.getDefault().post(new HideTextSizeEvent());
    }

    @OnClick({R.id.text_button_minus, R.id.text_button_plus})
    public void changeProgressValue(View view) {
        // Trace: at progress 8 (size 25), plus leaves curr at 8, so nothing is saved or posted;
        // minus gives 7 and saves 24.
        int id = view.getId();
        int curr = progress.getProgress();

        if(R.id.text_button_minus == id) {
            if(curr > 0) {
                curr--;
            }
        } else if(R.id.text_button_plus == id) {
            if(curr < (MAX - MIN)) {
                curr++;
            }
        }
        if(curr != progress.getProgress()) {
            ApplicationSettings settings = ApplicationSettings.getInstance(OrganizerApp.getInstance());
            settings.textSize(curr + MIN);
            progress.setProgress(curr);
            EventBus.getDefault().post(new TextSizeChangedEvent(curr + MIN));
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ApplicationSettings settings = ApplicationSettings.getInstance(OrganizerApp.getInstance());
        settings.textSize(progress + MIN);
        EventBus.getDefault().post(new TextSizeChangedEvent(progress + MIN));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void onClick(View v) {
        EventBus.getDefault().post(new HideTextSizeEvent());
    }
}
