/*
 * Connects the views of the login dialog layout to the LoginDialog fields and clears them again.
 * bind looks up each of the five ids as a required view, casts it where the field has a narrower
 * type, and sends the sign-in button's clicks to the dialog's onClick. unbind sets all five fields
 * back to null, which LoginDialog relies on in onDestroyView.
 */
package pl.quaderex.organizer.main.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pl.quaderex.organizer.R;

public class LoginDialog$$ViewBinder<T extends pl.quaderex.organizer.main.login.LoginDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email_sign_in_button, "field 'mLoginButton' and method 'onClick'");
    target.mLoginButton = finder.castView(view, R.id.email_sign_in_button, "field 'mLoginButton'");
    // The debouncing listener forwards a click to target.onClick, so quick repeated taps do not
    // each start a login request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.general_loading_id, "field 'mProgressBar'");
    target.mProgressBar = view;
    view = finder.findRequiredView(source, R.id.login_form, "field 'mLoginForm'");
    target.mLoginForm = view;
    view = finder.findRequiredView(source, R.id.email_dialog, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.email_dialog, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.password_dialog, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.password_dialog, "field 'mPassword'");
  }

  @Override public void unbind(T target) {
    target.mLoginButton = null;
    target.mProgressBar = null;
    target.mLoginForm = null;
    target.mEmail = null;
    target.mPassword = null;
  }
}
