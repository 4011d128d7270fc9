/*
 * Dagger module with no provider methods.
 */
package pl.quaderex.organizer.dao.news;

@dagger.Module
public class NewsModule {
}
