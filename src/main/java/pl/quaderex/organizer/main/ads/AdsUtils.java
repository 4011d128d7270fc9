/*
 * Decides whether a News item is an ad or ordinary news.
 */
package pl.quaderex.organizer.main.ads;

import android.text.TextUtils;

import pl.quaderex.organizer.dao.model.News;

public class AdsUtils {

    public static final int TYPE_NEWS = 0;
    public static final int TYPE_AD = 1;

    /**
     * TYPE_AD needs non-null news, a non-null ad image and a non-empty src. Anything else,
     * including null news, gives TYPE_NEWS.
     */
    public static int getItemType(News news) {
        return news != null && (news.getAdImage() != null && !TextUtils.isEmpty(news.getAdImage().getSrc())) ? TYPE_AD : TYPE_NEWS;
    }

}
