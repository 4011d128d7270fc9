/*
 * Shows tutorial pages in a ViewPager with a circle indicator and a skip button that ends the
 * tutorial. newInstance stores the login-redirect flag in the arguments, and the setArguments
 * override copies it into a field. onAttach builds the pager adapter before onCreateView attaches
 * it to the pager. When the button is pressed the host activity always finishes, and with the flag
 * set the login screen is opened first and the first-launch tutorial setting is cleared.
 */
package pl.quaderex.organizer.main.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.core.CoreFragment;
import pl.quaderex.organizer.events.EnableSkipTutorialButton;
import pl.quaderex.organizer.main.login.LoginActivity;
import pl.quaderex.organizer.utils.ApplicationSettings;

public class TutorialFragment extends CoreFragment {

    public static final String TAG = TutorialFragment.class.getSimpleName();
    private PagerAdapter mAdapter;
    @Bind(R.id.tutorial_view_pager)
    ViewPager viewPager;
    @Bind(R.id.tutorial_skip)
    Button button;
    @Bind(R.id.tutorial_indicator)
    CirclePageIndicator circlePageIndicator;
    private boolean mRedirectToLogin;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ButterKnife.bind(this, view);
        // mAdapter is not null here because onAttach, which runs before onCreateView, creates it.
        viewPager.setAdapter(mAdapter);
        circlePageIndicator.setViewPager(viewPager);
        // The listener goes on the indicator, not the pager: setViewPager makes the indicator the
        // pager's own page listener, and the indicator forwards page events to this one.
        circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires only when the last page is selected, e.g. with 4 pages at position 3, and
                // posts EnableSkipTutorialButton to the default bus.
                if (mAdapter.getCount() - 1 == position) {
                    EventBus.getDefault().post(new EnableSkipTutorialButton());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    public void onEventMainThread(EnableSkipTutorialButton event){
    }

    @OnClick(R.id.tutorial_skip)
    protected void redirect(View view){
        if(mRedirectToLogin){
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // Clears the first-launch-with-tutorial setting before the login screen is opened.
            ApplicationSettings.getInstance(OrganizerApp.getInstance()).firstLaunchWithTutorial(false);
            intent.addFlags(0);
            startActivity(intent);
        }
        // Runs in both cases, so with the flag set the login screen replaces the tutorial, and
        // without it the tutorial simply closes.
        getActivity().finish();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAdapter = new TutorialAdapter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the pager before unbind nulls the view fields.
        viewPager.setAdapter(null);
        ButterKnife.unbind(this);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Also runs when the framework recreates the fragment from its saved arguments, so the
        // flag survives recreation; a missing key leaves it false.
        if(args != null && args.containsKey(TutorialActivity.REDIRECT_TO_LOGIN)){
            mRedirectToLogin = args.getBoolean(TutorialActivity.REDIRECT_TO_LOGIN);
        }
    }

    public static TutorialFragment newInstance(boolean redirectToLogin) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putBoolean(TutorialActivity.REDIRECT_TO_LOGIN, redirectToLogin);
        fragment.setArguments(args);
        return fragment;
    }
}
