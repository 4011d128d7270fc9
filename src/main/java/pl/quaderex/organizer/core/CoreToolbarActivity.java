/*
 * Base activity that inflates a layout with a toolbar and installs it as the support action bar,
 * with a tinted back icon whose tap acts as Back. It also offers setters for the content
 * background, the toolbar colour and the visibility of the logo and search views.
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

import pl.quaderex.organizer.R;

public abstract class CoreToolbarActivity extends CoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call here or in the setters below, since
        // they look up views from it.
        setContentView(R.layout.core_toolbar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        initLogoClick();

        // prepareToolbar reads getSupportActionBar, so the toolbar is installed before it is
        // called.
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        prepareToolbar(toolbar);
    }

    public void setContentBackground(Drawable pContentBackground) {
        findViewById(R.id.core_toolbar_coordinator_layout).setBackgroundDrawable(pContentBackground);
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

    public void hideLogo() {
        findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
    }

    public void hideSearch() {
        findViewById(R.id.search_view_wrapper).setVisibility(View.GONE);
    }

    /**
     * Returns null by default; subclasses may override it to supply an email intent.
     */
    protected Intent buildSendEmailIntent() {
        return null;
    }

    @Override
    protected void prepareToolbar(Toolbar pToolbar) {
        super.prepareToolbar(pToolbar);
        Drawable backDrawable = ContextCompat.getDrawable(this, R.drawable.ic_back);
        // Wrapping and mutating give this drawable its own state, so the tint does not change
        // other uses of the same resource.
        backDrawable = DrawableCompat.wrap(backDrawable);
        DrawableCompat.setTint(backDrawable.mutate(), getResources().getColor(R.color.toolbar_button_icon_tint_color));
        getSupportActionBar().setHomeAsUpIndicator(backDrawable);
    }
}
