/*
 * Carries one News object by reference, so later changes to that object show through getNews.
 */
package pl.quaderex.organizer.events;

import pl.quaderex.organizer.dao.model.News;

public class SearchAdapterItemClick {

    private final News mNews;

    public SearchAdapterItemClick(News news) {
       mNews = news;
    }

    public News getNews() {
        return mNews;
    }
}
