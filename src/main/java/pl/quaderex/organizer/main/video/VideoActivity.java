/*
 * A toolbar screen without search that passes the VIDEO_SOURCE extra to VideoFragment.newInstance.
 */
package pl.quaderex.organizer.main.video;

import android.os.Bundle;

import pl.quaderex.organizer.core.CoreToolbarActivity;
import pl.quaderex.organizer.utils.VideoFragment;

/**
 * Plays the video URL given in the VideoFragment.VIDEO_SOURCE extra in VideoFragment.
 */
public class VideoActivity extends CoreToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSearch();
        // Runs on every creation, unlike FavouritesActivity, which skips this step when
        // savedInstanceState exists.
        replaceFragment(VideoFragment.newInstance(getIntent().getStringExtra(VideoFragment.VIDEO_SOURCE)), VideoFragment.TAG);
    }

    @Override
    public boolean isOnlyOnline() {
        return true;
    }
}
