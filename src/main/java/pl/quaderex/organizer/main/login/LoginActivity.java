/*
 * The login flow is built on RxJava. The sign-in button checks the fields and then chains the
 * login call into an info call with switchMap. Only a reply that passes ApiUtils.validateLogin and
 * isStatusOk continues; any other reply ends the chain as an InvalidApiResponse error. onLogin's
 * onError turns that error back into the form. The running chain is kept in mLoginSubscription and
 * cancelled in onDestroy.
 */
package pl.quaderex.organizer.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import javax.inject.Inject;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.core.ApiProvider;
import pl.quaderex.organizer.core.CoreTransparetToolbarActivity;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.dao.user.UserApi;
import pl.quaderex.organizer.dao.user.info.InfoResponse;
import pl.quaderex.organizer.dao.user.login.LoginResponse;
import pl.quaderex.organizer.dao.utils.ApiUtils;
import pl.quaderex.organizer.main.news.NewsListActivity;
import pl.quaderex.organizer.statistics.AnalyticsHandler;
import pl.quaderex.organizer.utils.InforUtils;
import pl.quaderex.organizer.utils.Logger;
import pl.quaderex.organizer.utils.ads.AdsDispatcher;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

/**
 * The login screen. With SHOW_ACTION_BAR it has a toolbar with a back arrow; without it (first
 * launch, from the tutorial) it has no toolbar and a skip button that leads on to the news list.
 * A good login saves the user and the account info, then opens the news list with the
 * login-success dialog.
 */
public class LoginActivity extends CoreTransparetToolbarActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    public static final String SHOW_ACTION_BAR = TAG + "_show_action_bar_";

    /**
     * Injected in onCreate before the skip listener can run. The skip path gives it the news-list
     * intent instead of calling startActivity.
     */
    @Inject
    AdsDispatcher dispatcher;

    /**
     * Obtained at construction, before onCreate, so ApiProvider must be ready by the time the
     * activity is created.
     */
    private final UserApi mUserApi = ApiProvider.obtain().userApi();
    private EditText mEmail;
    private EditText mPassword;
    private View mProgress;
    private View mLoginForm;
    private Subscription mLoginSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrganizerApp.getApp().getContentComponent().inject(this);
        // Adds the login layout inside content_frame so that the findViewById calls below can find
        // its views.
        getLayoutInflater().inflate(R.layout.activity_login, (ViewGroup) findViewById(R.id.content_frame), true);

        mEmail = (EditText) findViewById(R.id.email);
        mPassword = (EditText) findViewById(R.id.password);
        mProgress = findViewById(R.id.general_loading_id);
        mLoginForm = findViewById(R.id.login_form);

        Button signIn = (Button) findViewById(R.id.email_sign_in_button);
        InforUtils.setTypefaceForButton(signIn);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(v);
            }
        });

        // Starts the spinner animation once and then hides the spinner until login calls
        // showProgress.
        InforUtils.animateProgress(mProgress);
        mProgress.setVisibility(View.GONE);

        View skip = findViewById(R.id.login_skip);
        // Defaults to false, so without the extra the screen is the first-launch variant.
        if (getIntent().getBooleanExtra(SHOW_ACTION_BAR, false)) {
            setToolbarTextOnly(R.string.title_activity_login);
            skip.setVisibility(View.GONE);
        } else {
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHandler.sendAction(LoginActivity.this, AnalyticsHandler.ACTION_LOGIN_SKIP, AnalyticsHandler.ACTION_LOGIN_SKIP_LABEL);
                    dispatcher.dispatch(LoginActivity.this, new Intent(LoginActivity.this, NewsListActivity.class));
                    // Closes the login screen, so going back from the news list does not return
                    // here.
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing keeps onNext from opening the news list from a destroyed activity.
        if (mLoginSubscription != null) {
            mLoginSubscription.unsubscribe();
            mLoginSubscription = null;
        }
    }

    @Override
    public boolean isOnlyOnline() {
        // Returns false, unlike the online-only screens such as FavouritesActivity.
        return false;
    }

    /**
     * Both fields must be non-empty; the email is checked first. Then: login, validation (its
     * dialogs), user saved, info fetched and saved, and ApiUtils.handleLogin opens the news list.
     * The user is saved before the info, because saving a new login clears the stored customer and
     * access.
     */
    private void login(View v) {
        final String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();
        // Only empty text is refused; input made of spaces still passes.
        if (TextUtils.isEmpty(email)) {
            makeToast(R.string.supply_login);
        } else if (TextUtils.isEmpty(password)) {
            makeToast(R.string.supply_password);
        } else {
            InforUtils.hideKeyboard(v);
            InforUtils.showProgress(mLoginForm, mProgress, true);
            // Computed from the typed password for saveUser and handleLogin. Only the login call
            // receives the plain password.
            final String encryptedPassword = InforUtils.getEncryptedPassword(email, password);
            // Both calls run on a new thread and deliver on the main thread, so the validation
            // dialogs and the database writes below run on the main thread.
            mLoginSubscription = mUserApi.login(AuthManager.getCurrentUserToken(), email, password)
                    .switchMap(new Func1<LoginResponse, Observable<LoginResponse>>() {
                        @Override
                        public Observable<LoginResponse> call(final LoginResponse pLoginResponse) {
                            // validateLogin runs first and may show its dialogs. isStatusOk is
                            // checked only when validateLogin reports valid.
                            if (ApiUtils.validateLogin(LoginActivity.this, false, pLoginResponse).valid
                                    && ApiUtils.isStatusOk(pLoginResponse)) {
                                // Saved before the info call, so the new token is stored before
                                // handleInfoResponse writes the account info.
                                AuthManager.saveUser(email, pLoginResponse.getToken(), encryptedPassword);
                                // The info reply is stored as a side effect and then mapped back
                                // to the login response, so onNext still receives the login.
                                return mUserApi.info(pLoginResponse.getToken()).map(new Func1<InfoResponse, LoginResponse>() {
                                    @Override
                                    public LoginResponse call(InfoResponse pInfoResponse) {
                                        ApiUtils.handleInfoResponse(pInfoResponse);
                                        return pLoginResponse;
                                    }
                                });
                            } else {
                                // Turns a rejected login into onError, which only hides the
                                // progress.
                                return Observable.error(new ApiUtils.InvalidApiResponse("Login is null or invalid"));
                            }
                        }
                    })
                    .subscribe(onLogin(email, encryptedPassword));
        }
    }

    private Subscriber<LoginResponse> onLogin(final String email, final String encryptedPassword) {
        return new Subscriber<LoginResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Handles network failures and the rejected-login error the same way.
                Logger.e(TAG, e.getMessage(), e);
                // Shows the form again so the user can retry.
                InforUtils.showProgress(mLoginForm, mProgress, false);
            }

            @Override
            public void onNext(LoginResponse pLoginResponse) {
                AnalyticsHandler.sendAction(LoginActivity.this, AnalyticsHandler.ACTION_LOGIN, AnalyticsHandler.ACTION_LOGIN_LABEL);
                // The email and encrypted password come from the enclosing call, not from the
                // response.
                ApiUtils.handleLogin(LoginActivity.this, pLoginResponse, email, encryptedPassword, false);
            }
        };
    }
}
