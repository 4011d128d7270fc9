/*
 * About screen. When its view is created, it binds its fields, fills one label with HTML-formatted
 * about text and another with version info, and logs an analytics action. Its button opens
 * TutorialActivity. Views are bound in onCreateView and unbound in onDestroyView, so the fields
 * are only usable between those two calls.
 */
package pl.quaderex.organizer.main.about;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.CoreFragment;
import pl.quaderex.organizer.main.tutorial.TutorialActivity;
import pl.quaderex.organizer.statistics.AnalyticsHandler;
import pl.quaderex.organizer.utils.InforUtils;

public class AboutFragment extends CoreFragment {

    public static final String TAG = AboutFragment.class.getName();

    @Bind(R.id.about_text_wrapper)
    TextView textView;

    @Bind(R.id.about_text_app)
    TextView appAbout;

    @Bind(R.id.go_to_tutorial)
    Button tutorial;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.go_to_tutorial)
    public void tutorial(View view) {
        // Guards against clicks delivered after the fragment has left its activity, when
        // getActivity() would be null.
        if(getActivity() != null && isAdded()) {
            Intent intent = new Intent(getActivity(), TutorialActivity.class);
            // The extras ask the tutorial to hide its toolbar and not to redirect to login.
            intent.putExtra(TutorialActivity.HIDE_TOOLBAR, true);
            intent.putExtra(TutorialActivity.REDIRECT_TO_LOGIN, false);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.about_view, container, false);
        ButterKnife.bind(this, v);
        Spanned spenned = Html.fromHtml(getString(R.string.about_text));
        textView.setText(spenned);
        // Runs every time the view is created, so a recreated fragment logs the open again.
        AnalyticsHandler.sendAction(getActivity(), AnalyticsHandler.ACTION_ABOUT_APP_OPEN, null);
        InforUtils.getVersionInfo(appAbout);

        return v;
    }
}
