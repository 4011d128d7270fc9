/*
 * Base activity that inflates a transparent-toolbar layout and installs its toolbar as the support
 * action bar, with a tinted back icon acting as Back. It can swap the logo and search for a plain
 * text title, and it offers a tinted share icon that starts the intent from buildSendEmailIntent.
 * Showing and wiring that icon are separate steps: showEmail only makes it visible and
 * activateEmail only attaches the click handler, so both are needed for a working button.
 */
package pl.quaderex.organizer.core;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.quaderex.organizer.R;

public abstract class CoreTransparetToolbarActivity extends CoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.core_transparent_toolbar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Installed before prepareToolbar, which reads getSupportActionBar.
        setSupportActionBar(toolbar);
        initLogoClick();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        prepareToolbar(toolbar);
    }

    /**
     * Hides the logo and the search wrapper so the text view, looked up inside the toolbar, is the
     * only title shown; stringId is a string resource ID.
     */
    public void setToolbarTextOnly(int stringId) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        hideLogo();
        hideSearch();

        TextView view = (TextView) toolbar.findViewById(R.id.transparent_toolbar_text);
        view.setVisibility(View.VISIBLE);
        view.setText(stringId);
    }

    public void setContentBackground(Drawable pContentBackground) {
        // Here the background goes to the transparent_content view rather than a coordinator
        // layout.
        findViewById(R.id.transparent_content).setBackgroundDrawable(pContentBackground);
    }

    public void setContentBackground(int drawableId) {
        setContentBackground(getResources().getDrawable(drawableId));
    }

    public void setToolbarColor(int color) {
        findViewById(R.id.toolbar).setBackgroundColor(color);
    }

    public void setToolbarColor(ColorDrawable pColorDrawable) {
        findViewById(R.id.toolbar).setBackgroundDrawable(pColorDrawable);
    }

    public void showEmail() {
        // Uses the share icon, tinted with the same colour as the back icon; no click handler is
        // set here.
        Drawable shareDrawable = ContextCompat.getDrawable(this, R.drawable.ic_share);
        shareDrawable = DrawableCompat.wrap(shareDrawable);
        DrawableCompat.setTint(shareDrawable.mutate(), getResources().getColor(R.color.toolbar_button_icon_tint_color));

        ImageView view = (ImageView) findViewById(R.id.email_icon);
        view.setImageDrawable(shareDrawable);
        view.setVisibility(View.VISIBLE);
    }

    public void activateEmail() {
        ImageView view = (ImageView) findViewById(R.id.email_icon);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = buildSendEmailIntent();
                // Because the default buildSendEmailIntent returns null, a tap does nothing unless
                // a subclass overrides it.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
    }

    public void hideLogo() {
        findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
    }

    public void hideSearch() {
        findViewById(R.id.search_view_wrapper).setVisibility(View.GONE);
    }

    protected Intent buildSendEmailIntent() {
        return null;
    }

    @Override
    protected void prepareToolbar(Toolbar pToolbar) {
        super.prepareToolbar(pToolbar);
        Drawable backDrawable = ContextCompat.getDrawable(this, R.drawable.ic_back);
        // Mutating after wrapping keeps the tint from spreading to other uses of the ic_back
        // resource.
        backDrawable = DrawableCompat.wrap(backDrawable);
        DrawableCompat.setTint(backDrawable.mutate(), getResources().getColor(R.color.toolbar_button_icon_tint_color));
        getSupportActionBar().setHomeAsUpIndicator(backDrawable);
    }
}
