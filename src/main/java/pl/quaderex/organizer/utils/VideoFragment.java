/*
 * Plays a video from a URI given at creation. newInstance stores the source in the arguments;
 * onCreateView binds the views and points the VideoView at that source with standard media
 * controls. Once the player is prepared, it hides the loading view and starts playback.
 * onDestroyView unbinds, which clears the view fields.
 */
package pl.quaderex.organizer.utils;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreFragment;

public class VideoFragment extends CoreFragment {
	public static final String TAG = VideoFragment.class.getSimpleName();
	public static final String VIDEO_SOURCE = TAG + "_video_source_";
	private String mSource;
	@Bind(R.id.video)
	VideoView video;
	@Bind(R.id.video_loading)
	View videoLoading;

	public static VideoFragment newInstance(String source){
		VideoFragment fragment = new VideoFragment();
		// Kept in the arguments, so a fragment that the system recreates has its source too.
		Bundle args = new Bundle();
		args.putString(VIDEO_SOURCE, source);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webbrowser_video, container, false);
		ButterKnife.bind(this, view);
		// The source is always reread from the arguments here, so a value given to setSource
		// before the view exists is replaced; getArguments() is null unless the fragment was given
		// arguments, as newInstance does.
		setSource(getArguments().getString(VIDEO_SOURCE));
		video.setMediaController(new MediaController(view.getContext()));
		video.setVideoURI(Uri.parse(mSource));
		video.requestFocus();
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Guards the case where preparation finishes after onDestroyView has unbound the
				// fragment and nulled this field.
				if (videoLoading != null) {
					videoLoading.setVisibility(View.GONE);
				}
				mp.start();
			}
		});
		return view;
	}


	public void setSource(String source){
		mSource = source;
	}
}
