/*
 * Lazily created single instance that sets or removes the launcher icon's badge count through
 * ShortcutBadger. It ignores a null context and passes any Throwable from the library to Logger
 * instead of letting it propagate.
 */
package pl.quaderex.organizer.utils;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ShortcutBadgerHandler {

    private static ShortcutBadgerHandler sInstance;

    private static final String TAG = ShortcutBadgerHandler.class.getSimpleName();

    public static ShortcutBadgerHandler getInstance() {
        if (sInstance == null) {
            sInstance = new ShortcutBadgerHandler();
        }
        return sInstance;
    }

    private ShortcutBadgerHandler() {
    }

    public void setBadges(Context context, int count) {
        if (context != null) {
            try {

                ShortcutBadger.with(context);
                ShortcutBadger.setBadge(context, count);
            } catch (Throwable e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }
    }

    public void clear(Context pContext) {
        if (pContext != null) {
            try {
                ShortcutBadger.with(pContext).remove();
            } catch (Throwable e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }
    }
}
