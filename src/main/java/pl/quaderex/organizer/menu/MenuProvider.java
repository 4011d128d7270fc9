/*
 * Builds the side menu for a ListView. provideAdapter snapshots a list made of a login or logout
 * entry, one entry per configured category, then favourites, shop or access, tutorial and about.
 * withOnclick routes taps: a category row opens CategoryActivity directly when the device is
 * online, while a fixed row posts a MenuEntryClickEvent carrying its id. Both calls return this,
 * so they can be chained on the same ListView.
 */
package pl.quaderex.organizer.menu;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.dao.model.Category;
import pl.quaderex.organizer.dao.model.Config;
import pl.quaderex.organizer.events.MenuEntryClickEvent;
import pl.quaderex.organizer.main.category.CategoryActivity;
import pl.quaderex.organizer.main.category.CategoryNewsFragment;
import pl.quaderex.organizer.statistics.AnalyticsHandler;
import pl.quaderex.organizer.utils.Cache;
import pl.quaderex.organizer.utils.ImageHelper;

public class MenuProvider {

    /**
     * Counts the fixed rows: the one before the categories plus the four after them (login or
     * logout, favourites, shop or access, tutorial, about).
     */
    private static final int OPTIONS_COUNT = 5;
    private static final int OPTIONS_COUNT_LOGGED = 5;

    /**
     * These ids are the values MenuEntryClickEvent carries for fixed rows; SHOP and ACCESS share
     * SHOP_ID, so a handler sees the same id for both.
     */
    public static final long SHOP_ID = 1003;
    public static final int ABOUT_ID = 1002;
    public static final int LOGIN_ID = 1001;
    public static final int LOGOUT_ID = 1004;
    public static final int TUTORIAL_ID = 1005;
    public static final int FAVOURITES_ID = 1007;
    public static final long RECOMMEND_ID = 1006;

    private static final StaticMenuEntry SHOP = new StaticMenuEntry(R.string.buy_access, R.drawable.ic_shop, SHOP_ID);
    private static final StaticMenuEntry ACCESS = new StaticMenuEntry(R.string.check_access, R.drawable.ic_shop, SHOP_ID);
    private static final StaticMenuEntry ABOUT = new StaticMenuEntry(R.string.about_app, R.drawable.ic_info_new, ABOUT_ID);
    public static final StaticMenuEntry LOGIN = new StaticMenuEntry(R.string.action_sign_in, R.drawable.ic_login, LOGIN_ID);
    public static final StaticMenuEntry LOGOUT = new StaticMenuEntry(R.string.logout, R.drawable.ic_login, LOGOUT_ID);
    private static final StaticMenuEntry TUTORIAL = new StaticMenuEntry(R.string.tutorial, R.drawable.ic_tutorial, TUTORIAL_ID);
    private static final StaticMenuEntry FAVORITES = new StaticMenuEntry(R.string.favourites, R.drawable.ic_fav, FAVOURITES_ID);
    private static final StaticMenuEntry RECOMMEND = new StaticMenuEntry(R.string.recommend, R.drawable.ic_info_new, RECOMMEND_ID);


    private static int getDynamicSize() {
        return Config.getCategories().size();
    }

    public MenuProvider provideAdapter(ListView view) {

        final List<MenuEntry> currentList = getMenuEntries();

        BaseAdapter adapter = new BaseAdapter() {

            // Captured when the adapter is created, so getCount is fixed at DYNAMIC_SIZE plus 5;
            // e.g. 3 categories give 3 + 5 = 8 rows, matching getMenuEntries' 1 + 3 + 4 entries.
            public final int DYNAMIC_SIZE = getDynamicSize();
            List<MenuEntry> entries = currentList;

            @Override
            public int getCount() {
                return DYNAMIC_SIZE + OPTIONS_COUNT;
            }

            @Override
            public Object getItem(int position) {
                return entries.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Returns the entry's element id, so the click listener receives 1001 for LOGIN,
                // 1003 for SHOP or ACCESS, and 0 for any category.
                return ((MenuEntry) getItem(position)).getElementId();
            }


            @Override
            public View getView(int position, View view, ViewGroup parent) {
                MenuEntry entry = (MenuEntry) getItem(position);
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_element_view, parent, false);
                // Fixed rows return 0, which is a transparent background; categories use the menu
                // category colour.
                row.setBackgroundColor(entry.getBackgroundColor());
                ImageView image = (ImageView) row.findViewById(R.id.menu_icon);
                // The position goes both into the tag and to getIcon, which for a category may
                // pass it on to ImageHelper.
                image.setTag(position);
                entry.getIcon(image, position);
                TextView textView = (TextView) row.findViewById(R.id.menu_text);
                // Fixed entries built from a string resource have a positive id; categories return
                // -1 and fall back to their plain title.
                if (entry.getTitleId() > 0) {
                    textView.setText(entry.getTitleId());
                } else {

                    textView.setText(entry.getTitle());
                }

                // Text colour is chosen in this order: the shop or access row always gets the
                // active colour, then an entry's own non-zero colour (categories), and otherwise
                // black, which fixed rows get because their colour is 0.
                if (entry.getElementId() == SHOP_ID) {
                    textView.setTextColor(parent.getContext().getResources().getColor(R.color.active_element_color));
                } else if (entry.getColor() != 0) {
                    textView.setTextColor(entry.getColor());
                } else {
                    textView.setTextColor(parent.getContext().getResources().getColor(android.R.color.black));
                }

                return row;
            }
        };
        view.setAdapter(adapter);
        return this;
    }

    /**
     * This order must match getCount: the first row, then the categories, then the four fixed
     * rows.
     */
    private List<MenuEntry> getMenuEntries() {
        List<MenuEntry> entries = new ArrayList<>();
        entries.add(first());
        entries.addAll(getDynamic());
        entries.addAll(Arrays.asList(
                FAVORITES, shopOrAccess(), TUTORIAL, ABOUT));
        return entries;
    }

    private List<MenuEntry> getDynamic() {
        List<MenuEntry> entries = new ArrayList<>();
        Collection<Category> categories = Config.getCategories();
        for (Category cat : categories) {
            entries.add(new DynamicMenuEntry(cat));
        }
        return entries;
    }

    /**
     * Shows the buy entry only when there are no active SKUs and no API access; either one
     * switches it to the access-check entry.
     */
    private MenuEntry shopOrAccess() {
        return (AuthManager.activeSkus().isEmpty() && !AuthManager.hasApiAccess()) ? SHOP : ACCESS;
    }

    private MenuEntry first() {
        return AuthManager.isLogged() ? LOGOUT : LOGIN;
    }

    public MenuProvider withOnclick(ListView view) {
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Category rows are told apart by their type, not their id, because they all
                // report element id 0.
                if (isDynamic(parent, position)) {
                    categoryClick(parent, position, view);
                } else {

                    // id comes from getItemId, so a fixed row posts its element id, e.g. 1005 for
                    // TUTORIAL.
                    EventBus.getDefault().post(new MenuEntryClickEvent(id));
                }
            }
        });
        return this;
    }

    private void categoryClick(AdapterView<?> parent, int position, View view) {
        // The entry is the one that the tapped row shows.
        DynamicMenuEntry entry = (DynamicMenuEntry) parent.getItemAtPosition(position);
        // When offline only a toast appears; neither analytics nor navigation happens.
        if (!OrganizerApp.isConnected()) {
            Toast.makeText(OrganizerApp.getInstance(), R.string.no_internet, Toast.LENGTH_LONG).show();
        } else {

            // The category's apiId is used both as the analytics value and as the CATEGORY_ID
            // extra for the category screen.
            AnalyticsHandler.sendAction(view.getContext(), AnalyticsHandler.ACTION_CHOOSE_MENU_CATEGORY, entry.category.apiId);
            Intent intent = new Intent(view.getContext(), CategoryActivity.class);
            intent.putExtra(CategoryNewsFragment.CATEGORY_ID, entry.category.apiId);
            view.getContext().startActivity(intent);
        }
    }

    private boolean isDynamic(AdapterView<?> parent, int position) {
        return parent.getItemAtPosition(position) instanceof DynamicMenuEntry;
    }

    /**
     * Turns a Category into a menu row; its id is always 0 and its title is the category name, not
     * a resource.
     */
    public static class DynamicMenuEntry implements MenuEntry {

        private final Category category;

        public DynamicMenuEntry(Category category) {
            this.category = category;
        }

        @Override
        public String getTitle() {
            return category.getName();
        }

        @Override
        public int getTitleId() {
            return -1;
        }

        @Override
        public long getElementId() {
            return 0;
        }

        @Override
        public void getIcon(ImageView view, int position) {
            // A non-resource icon is decoded from its cache file if that file exists,
            // synchronously in getView; otherwise ImageHelper is asked to load it for this view
            // and position.
            if (!category.isResource) {
                String path = Cache.instance().getBitmapPath(category.icon);
                File file = new File(path);
                if (!file.exists()) {
                    ImageHelper.getImage(view, position, category.icon, false);
                } else {

                    Bitmap bmp = BitmapFactory.decodeFile(path);
                    view.setImageBitmap(bmp);
                }
            } else {
                view.setImageResource(category.iconRes);
            }
        }


        @Override
        public int getColor() {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // this needs the category colour in a form it accepts, such as #RRGGBB.
            return Color.parseColor(category.getColor());
        }

        @Override
        public int getBackgroundColor() {
            Resources resources = OrganizerApp.getInstance().getResources();
            return resources.getColor(R.color.menu_category_color);
        }
    }

    /**
     * A fixed row built from either a string resource or plain text; the unused form is left as
     * null or -1, so getView can pick the other one.
     */
    private static class StaticMenuEntry implements MenuEntry {

        private final String title;
        private final int titleId;
        private final long elementId;
        private final int icon;

        public StaticMenuEntry(int title, int drawable, long id) {
            this.titleId = title;
            this.elementId = id;
            this.icon = drawable;
            this.title = null;
        }

        public StaticMenuEntry(String title, int drawable, long id) {
            this.title = title;
            this.elementId = id;
            this.icon = drawable;
            this.titleId = -1;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int getTitleId() {
            return titleId;
        }


        @Override
        public long getElementId() {
            return elementId;
        }

        /**
         * Only bitmap-backed drawables are shown; any other drawable type leaves the ImageView as
         * it was.
         */
        @Override
        public void getIcon(ImageView view, int position) {
            Drawable drawable = OrganizerApp.getApp().getResources().getDrawable(icon);
            if (drawable instanceof BitmapDrawable) {
                view.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
            }
        }

        @Override
        public int getColor() {
            // 0 makes getView fall back to black text.
            return 0;
        }

        @Override
        public int getBackgroundColor() {
            return 0;
        }
    }

}
