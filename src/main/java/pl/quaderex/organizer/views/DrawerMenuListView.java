package pl.quaderex.organizer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import pl.quaderex.organizer.menu.MenuProvider;

/**
 * The side menu's list. invalidateList builds the rows anew, so login state, categories and the
 * shop or access row are current.
 */
public class DrawerMenuListView extends ListView {

    public DrawerMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Skipped in the layout editor, because building the menu reads the config and the database.
     */
    public void invalidateList() {
        if (!isInEditMode()) {
            new MenuProvider().provideAdapter(this).withOnclick(this);
        }
    }
}
