package pl.quaderex.organizer.events;

import pl.quaderex.organizer.dao.model.News;

public class SearchAdapterItemClick {

    private final News mNews;

    /**
     * Keeps the clicked News as given; null is not rejected.
     */
    public SearchAdapterItemClick(News elemenet) {
       mNews = elemenet;
    }

    public News getNews() {
        return mNews;
    }
}
