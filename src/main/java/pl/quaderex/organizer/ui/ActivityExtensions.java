/*
 * Connects the search box in an activity's layout: when the button is tapped, the code checks the
 * typed phrase and the network connection, then opens the search screen with the phrase and clears
 * the field.
 */
package pl.quaderex.organizer.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.core.CoreActivity;
import pl.quaderex.organizer.main.search.SearchActivity;

public final class ActivityExtensions {

    /**
     * The activity's current layout must contain search_view_input and search_view_button;
     * otherwise findViewById returns null and setting the listener throws.
     */
    public static void setupSearch(final CoreActivity activity) {
        final EditText textInput = (EditText) activity.findViewById(R.id.search_view_input);
        ImageButton searchTrigger = (ImageButton) activity.findViewById(R.id.search_view_button);

        searchTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, not at setup.
                String text = textInput.getText().toString();

                // The empty phrase is checked before connectivity, so each click shows at most one
                // dialog. Whitespace-only text is not empty to TextUtils.isEmpty and goes on to
                // the search.
                if (TextUtils.isEmpty(text)) {
                    activity.makeMessageDialog(R.string.plase_provide_phase);
                } else if (!OrganizerApp.isConnected()) {
                    activity.makeMessageDialog(R.string.no_internet);
                } else {
                    Intent intent = new Intent(activity, SearchActivity.class);
                    intent.putExtra(SearchActivity.PHARSE, text);
                    activity.startActivity(intent);
                    // The field is cleared only after a search starts, so the phrase is kept when
                    // a check fails.
                    textInput.setText(null);
                }
            }
        });
    }

}
