/*
 * Shows a sign-in form in a dialog, sends the typed email and password to the user API and, on
 * success, saves the user, fetches the account info and closes the dialog. onCreateView binds the
 * views and shows the form. A click reaches login, which checks both fields, swaps the form for a
 * progress bar and chains the login call into an info call. The onLogin subscriber finishes that
 * chain, and onDestroyView cancels it and unbinds the views.
 */
package pl.quaderex.organizer.main.login;

import android.animation.Animator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.ApiProvider;
import pl.quaderex.organizer.core.CoreActivity;
import pl.quaderex.organizer.core.CoreApi;
import pl.quaderex.organizer.core.CoreDialogFragment;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.user.UserApi;
import pl.quaderex.organizer.dao.user.info.InfoResponse;
import pl.quaderex.organizer.dao.user.login.LoginResponse;
import pl.quaderex.organizer.dao.utils.ApiUtils;
import pl.quaderex.organizer.events.SearchAdapterItemClick;
import pl.quaderex.organizer.events.ShowToastEvent;
import pl.quaderex.organizer.utils.InforUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

public class LoginDialog extends CoreDialogFragment {
    public static final String TAG = LoginDialog.class.getSimpleName();
    @Bind(R.id.email_dialog)
    EditText mEmail;
    @Bind(R.id.password_dialog)
    EditText mPassword;
    @Bind(R.id.email_sign_in_button)
    Button mLoginButton;
    @Bind(R.id.general_loading_id)
    View mProgressBar;
    @Bind(R.id.login_form)
    View mLoginForm;
    /**
     * Obtained once when the fragment is constructed; login uses it, while info asks ApiProvider
     * again.
     */
    UserApi mUserDataManager = ApiProvider.obtain().userApi();
    /**
     * Root view kept between onCreateView and onDestroyView; delegateDissmiss only schedules the
     * dismissal while it is non-null.
     */
    private View mView;
    /**
     * The running login-then-info chain, stored so onDestroyView can unsubscribe it.
     */
    private Subscription mSubscription;
    /**
     * News item handed over with setNews and posted in the SearchAdapterItemClick event after
     * dismissal; stays null if setNews was never called.
     */
    private News news;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @OnClick(R.id.email_sign_in_button)
    public void onClick(View v) {
        login(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, so the subscription must also be cancelled. A late
        // onLogin callback would otherwise call manageLoading on null views. The fades of
        // manageLoading end now too, as their end listeners use the bound views.
        mProgressBar.animate().cancel();
        mLoginForm.animate().cancel();
        ButterKnife.unbind(this);
        if (mView != null) {
            mView = null;
        }
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_login, container, false);
        ButterKnife.bind(this, v);

        InforUtils.setTypefaceForButton(mLoginButton);
        InforUtils.animateProgress(mProgressBar);
        // The progress bar starts hidden and manageLoading(false) then shows the form at full
        // opacity, so the dialog opens ready for input.
        mProgressBar.setVisibility(View.GONE);
        mView = v;
        manageLoading(false);
        return v;
    }

    public void login(View v) {
        // A field counts as filled when its text is not empty, so a single space passes this
        // check.
        boolean correctLogin = !TextUtils.isEmpty(mEmail.getText().toString());
        boolean correctPassword = !TextUtils.isEmpty(mPassword.getText().toString());
        if (correctLogin && correctPassword) {
            hideKeyboard(v);
            manageLoading(true);
            mSubscription = CoreApi.async(
                            login().switchMap(new Func1<LoginResponse, Observable<InfoResponse>>() {
                                @Override
                                public Observable<InfoResponse> call(LoginResponse pLoginResponse) {
                                    ApiUtils.LoginValidationResult validationResult =
                                            ApiUtils.validateLogin((CoreActivity) getActivity(), false, pLoginResponse);
                                    // Only a response with an OK status that also passes
                                    // validateLogin saves the user (email, token and
                                    // getEncryptedPassword result) and continues. Any other
                                    // response ends the chain with InvalidApiResponse, which
                                    // reaches onError.
                                    if (ApiUtils.isStatusOk(pLoginResponse) && validationResult.valid) {
                                        AuthManager.saveUser(mEmail.getText().toString(), pLoginResponse.getToken(),
                                                InforUtils.getEncryptedPassword(mEmail.getText().toString(), mPassword.getText().toString()));
                                        return info(pLoginResponse.getToken());
                                    } else {
                                        return Observable.error(new ApiUtils.InvalidApiResponse("Login is null or invalid"));
                                    }
                                }
                            })
            ).subscribe(onLogin());
        } else if (!correctLogin) {
            // An empty email is reported first; the password message appears only once the email
            // is filled.
            EventBus.getDefault().post(new ShowToastEvent(R.string.supply_login));
        } else if (!correctPassword) {
            EventBus.getDefault().post(new ShowToastEvent(R.string.supply_password));
        }
    }

    private Observable<InfoResponse> info(String pToken) {
        return ApiProvider.obtain().userApi().info(pToken);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Ends the chain: each info response goes to handleInfoResponse, completion hides the progress
     * and closes the dialog, and an error logs the stack trace and shows the form again for
     * another try.
     */
    private Subscriber<? super InfoResponse> onLogin() {
        return new Subscriber<InfoResponse>() {
            @Override
            public void onCompleted() {
                manageLoading(false);
                delegateDissmiss();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                manageLoading(false);
            }

            @Override
            public void onNext(InfoResponse pInfoResponse) {
                ApiUtils.handleInfoResponse(pInfoResponse);
            }
        };
    }

    /**
     * The dismissal waits 200 ms after completion and is skipped if the view was already
     * destroyed, since mView is nulled in onDestroyView.
     */
    private void delegateDissmiss() {
        if (mView != null) {
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    EventBus.getDefault().post(new SearchAdapterItemClick(news));
                }
            }, 200);
        }
    }

    Observable<LoginResponse> login() {
        // Sends the current stored token together with the typed email and password; the text is
        // read when login() is called, on the click.
        return mUserDataManager.login(AuthManager.getCurrentUserToken(), mEmail.getText().toString(), mPassword.getText().toString());
    }


    private void hideKeyboard(View v) {
        InforUtils.hideKeyboard(v);
    }

    /**
     * Needs bound views, so it may only run between onCreateView and onDestroyView. Visibility is
     * set at once, then faded over the system short animation time, and the end listener applies
     * it again. For show=true the progress bar fades to alpha 1 while the form goes GONE;
     * show=false does the reverse.
     */
    private void manageLoading(final boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        int shortAnim = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mProgressBar.animate().alpha(show ? 1.0f : 0.0f).setDuration(shortAnim).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mLoginForm.setVisibility(!show ? View.VISIBLE : View.GONE);
        mLoginForm.animate().alpha(!show ? 1.0f : 0.0f).setDuration(shortAnim).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Read only when the delayed dismissal runs, so a value set any time before then is the one
     * posted.
     */
    public void setNews(News pNews) {
        this.news = pNews;
    }

}
