/*
 * Immutable event carrying one News item; NewsDetailsActivity.onEvent makes it the item to share.
 */
package pl.quaderex.organizer.main.news;

import pl.quaderex.organizer.dao.model.News;

public class ChangedNewsEvent {

    private final News mNews;

    public ChangedNewsEvent(News pNews) {
        mNews = pNews;
    }

    public News getNews() {
        return mNews;
    }
}
