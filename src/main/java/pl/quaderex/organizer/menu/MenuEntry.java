/*
 * One row of the navigation menu: its title as text or a resource id, its id, how its icon is
 * loaded, and its colours.
 */
package pl.quaderex.organizer.menu;

import android.widget.ImageView;

public interface MenuEntry {

    String getTitle();

    int getTitleId();

    long getElementId();

    void getIcon(ImageView imageView, int position);

    int getColor();

    int getBackgroundColor();
}
