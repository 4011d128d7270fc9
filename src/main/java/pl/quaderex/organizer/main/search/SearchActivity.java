/*
 * Hosts the search results fragment and decides what a tap on a result opens. Taps arrive on the
 * main thread as SearchAdapterItemClick events. Internal links go to the internal-link handler.
 * Free items, or items when no access check is needed, open at once. Paid items need a logged-in
 * user and an access request before the details or ad screen opens. A user who is not logged in
 * gets a login dialog. A successful login posts the same click again, so the tap re-runs through
 * the same decision. mSubscription holds the pending request.
 */
package pl.quaderex.organizer.main.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import de.greenrobot.event.EventBus;

import org.parceler.Parcels;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.core.ApiProvider;
import pl.quaderex.organizer.core.CoreApi;
import pl.quaderex.organizer.core.CoreToolbarActivity;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.dao.user.ApiResponse;
import pl.quaderex.organizer.dao.user.UserApi;
import pl.quaderex.organizer.dao.user.access_to_doc.AccessResponse;
import pl.quaderex.organizer.dao.user.info.InfoResponse;
import pl.quaderex.organizer.dao.user.login.LoginResponse;
import pl.quaderex.organizer.dao.utils.ApiUtils;
import pl.quaderex.organizer.events.LoadInternalLinkEvent;
import pl.quaderex.organizer.events.SearchAdapterItemClick;
import pl.quaderex.organizer.events.ShowToastEvent;
import pl.quaderex.organizer.main.ads.AdsActivity;
import pl.quaderex.organizer.main.ads.AdsUtils;
import pl.quaderex.organizer.main.payments.BuyAccessActivity;
import pl.quaderex.organizer.statistics.AnalyticsHandler;
import pl.quaderex.organizer.utils.ApplicationSettings;
import pl.quaderex.organizer.utils.InforUtils;
import pl.quaderex.organizer.utils.Links;
import pl.quaderex.organizer.utils.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

public class SearchActivity extends CoreToolbarActivity
{
      private static final String TAG = SearchActivity.class.getSimpleName();
      /**
       * Key prefix built from the class name, giving "SearchActivity_phase_".
       */
      public static final String PHARSE = TAG + "_phase_";

      private UserApi api = ApiProvider.obtain().userApi();
      /**
       * The running access or login request. It is cancelled before a new access check starts and
       * on destroy, and it is null when nothing is pending.
       */
      private Subscription mSubscription = null;
      /**
       * Its entries are merged into the saved instance state.
       */
      private Bundle mBundle = new Bundle();

      @Override
      protected void onCreate(Bundle savedInstanceState)
      {
            // The anonymous class is declared inside onCreate, so getEnclosingMethod().getName()
            // yields "onCreate" for the log. The same trick logs the name in the other lifecycle
            // methods.
            Logger.e(TAG, new Object()
            {
            }.getClass().getEnclosingMethod().getName());
            super.onCreate(savedInstanceState);

            hideSearch();
            // Runs only on a fresh start. On recreation the fragment manager restores the existing
            // fragment, and the adapter keeps its results instead of being cleared.
            if (savedInstanceState == null)
            {
                  ApiUtils.clearWebGates();
                  SearchAdapter.getInstance().clear();

                  SearchActivityFragment fragment = new SearchActivityFragment();
                  // The intent extras become the fragment's arguments unchanged and may be null.
                  Bundle args = getIntent().getExtras();
                  fragment.setArguments(args);
                  replaceFragment(fragment, SearchActivityFragment.TAG);

                  fragment.forceUpdate();
            }
      }

      @Override
      protected void onSaveInstanceState(Bundle outState)
      {
            super.onSaveInstanceState(outState);
            // Runs after super, so mBundle's entries are added to the saved state and override any
            // matching keys.
            outState.putAll(mBundle);
      }

      @Override
      protected void onPause()
      {
            super.onPause();
            Logger.e(TAG, new Object()
            {
            }.getClass().getEnclosingMethod().getName());
      }

      @Override
      protected void onResume()
      {
            super.onResume();
            Logger.e(TAG, new Object()
            {
            }.getClass().getEnclosingMethod().getName());
      }

      @Override
      protected void onDestroy()
      {
            super.onDestroy();
            Logger.e(TAG, new Object()
            {
            }.getClass().getEnclosingMethod().getName());

            // Cancels a pending request so its callbacks cannot open screens or dialogs for a
            // destroyed activity.
            if (mSubscription != null)
            {
                  mSubscription.unsubscribe();
                  mSubscription = null;
            }
      }

      @Override
      public boolean isOnlyOnline()
      {
            return true;
      }

      /**
       * A null click or a click without news is ignored.
       */
      public void onEventMainThread(final SearchAdapterItemClick pClick)
      {
            if ((pClick != null) && (pClick.getNews() != null))
            {
                  if (Links.isInternal(pClick.getNews().internalUrl))
                  {
                        // The link is parsed and passed straight to the internal-link handler, not
                        // posted on the bus.
                        LoadInternalLinkEvent linkEvent = new LoadInternalLinkEvent(Links.parse(pClick.getNews().internalUrl));
                        onEventMainThread(linkEvent);
                  } else
                  {
                        // Only a paid item, and only when AuthManager requires a check, needs a
                        // login and access request. Otherwise the item opens with no auto-login
                        // data.
                        if (!pClick.getNews().getFree() && AuthManager.shouldCheckAccess())
                        {
                              if (AuthManager.isLogged())
                              {
                                    // Drops the earlier request, so only the latest tap can open a
                                    // screen.
                                    if (mSubscription != null)
                                    {
                                          mSubscription.unsubscribe();
                                          mSubscription = null;
                                    }
                                    // The access request for the item's inforid is mapped by
                                    // switchMap into ApiUtils.access, which yields the ApiResponse
                                    // passed to onAccess. Both steps go through CoreApi.async.
                                    mSubscription = CoreApi.async(
                                            access(pClick.getNews().getInforid()).switchMap(new Func1<AccessResponse, Observable<ApiResponse>>()
                                            {
                                                  @Override
                                                  public Observable<ApiResponse> call(final AccessResponse t)
                                                  {
                                                        return CoreApi.async(ApiUtils.access(SearchActivity.this, t, pClick.getNews().getInforid()));
                                                  }
                                            })
                                    ).subscribe(onAccess(pClick.getNews()));
                              } else
                              {
                                    showLoginDialog(pClick.getNews());
                              }
                        } else
                        {
                              showSearchResult(pClick.getNews(), null, null);
                        }
                  }
            }
      }

      /**
       * onNext acts only on an AccessResponse. Logged in with access opens the item with the
       * auto-login name and token. Logged in without access shows the buy dialog. Any other case
       * logs out and returns to the news list. For example, isLogged true and hasAccess false
       * leads to showBuyDialog. On error, a ForceLogoutException returns to the list and any other
       * error shows the data_error dialog.
       */
      private Subscriber<ApiResponse> onAccess(final News pNews)
      {
            return new Subscriber<ApiResponse>()
            {
                  @Override
                  public void onCompleted()
                  {

                  }

                  @Override
                  public void onError(Throwable e)
                  {
                        Logger.e(TAG, e.getMessage(), e);
                        if (e instanceof ApiUtils.ForceLogoutException) returnToNewsList();
                        else
                              makeMessageDialog(R.string.data_error);
                  }

                  @Override
                  public void onNext(final ApiResponse t)
                  {
                        if (t instanceof AccessResponse)
                        {
                              if (((AccessResponse) t).isLogged() && ((AccessResponse) t).hasAccess())
                              {
                                    showSearchResult(pNews, ((AccessResponse) t).getAutoLoginVarname(), ((AccessResponse) t).getAutoLoginToken());
                              } else if (((AccessResponse) t).isLogged() && !((AccessResponse) t).hasAccess())
                              {
                                    showBuyDialog();
                              } else
                              {
                                    AuthManager.logout();
                                    returnToNewsList();
                              }
                        }
                  }
            };
      }

      /**
       * Builds a login dialog with three buttons. Log in starts the login request, buy access
       * opens BuyAccessActivity, and cancel only closes it. Each button sends an analytics action.
       */
      private void showLoginDialog(final News pNews)
      {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.dialog_login_alert, null, false);
            final EditText login = (EditText) view.findViewById(R.id.email);
            final EditText password = (EditText) view.findViewById(R.id.password);
            String lastLogin = ApplicationSettings.getInstance(OrganizerApp.getInstance()).lastLogin();

            // Prefills the email field only when a previous login was stored.
            if (!TextUtils.isEmpty(lastLogin))
            {
                  login.setText(lastLogin);
            }

            final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this,
                    R.style.Theme_AppCompat_Light_Dialog_Alert))
                    .setPositiveButton(R.string.log_in, new DialogInterface.OnClickListener()
                    {
                          @Override
                          public void onClick(DialogInterface dialog, int which)
                          {
                                boolean validLogin = !TextUtils.isEmpty(login.getText().toString());
                                boolean validPassword = !TextUtils.isEmpty(password.getText().toString());

                                // Both fields must be non-empty. If both are empty, only the
                                // supply_login toast appears, because the password check is
                                // reached only when the login is present.
                                if (validLogin && validPassword)
                                {
                                      InforUtils.hideKeyboard(view);
                                      // Turned off again by onLogin in onCompleted or onError.
                                      manageLoading(true);

                                      // Logs in, then checks the response. On success it saves the
                                      // user with the token and an encrypted password and then
                                      // fetches the user info with that token. Otherwise the chain
                                      // fails with InvalidApiResponse, which onLogin shows as the
                                      // login_error toast.
                                      mSubscription = CoreApi.async(
                                              login(login, password).switchMap(new Func1<LoginResponse, Observable<InfoResponse>>()
                                              {
                                                    @Override
                                                    public Observable<InfoResponse> call(LoginResponse t)
                                                    {
                                                          ApiUtils.LoginValidationResult result = ApiUtils.validateLogin(SearchActivity.this, false, t);
                                                          Observable<InfoResponse> observable;
                                                          if (ApiUtils.isStatusOk(t) && result.valid)
                                                          {
                                                                // The user is saved before the info request, so the
                                                                // re-posted click finds a logged-in user.
                                                                AuthManager.saveUser(login.getText().toString(), t.getToken(),
                                                                        InforUtils.getEncryptedPassword(login.getText().toString(), password.getText().toString()));
                                                                observable = info(t.getToken());
                                                          } else
                                                          {
                                                                observable = Observable.error(new ApiUtils.InvalidApiResponse("Login is null or invalid"));
                                                          }
                                                          return observable;
                                                    }
                                              })
                                      ).subscribe(onLogin(pNews));
                                      // Sent when the request starts, whatever its result.
                                      AnalyticsHandler.sendAction(SearchActivity.this, AnalyticsHandler.ACTION_DIALOG_LOGIN, AnalyticsHandler.ACTION_DIALOG_LOGIN_LABEL);
                                      dialog.dismiss();
                                } else if (!validLogin)
                                {
                                      EventBus.getDefault().post(new ShowToastEvent(R.string.supply_login));
                                } else if (!validPassword)
                                {
                                      EventBus.getDefault().post(new ShowToastEvent(R.string.supply_password));
                                }
                          }
                    }).setView(view)
                    .setNeutralButton(R.string.buy_access, new DialogInterface.OnClickListener()
                    {
                          @Override
                          public void onClick(final DialogInterface dialog, final int which)
                          {
                                AnalyticsHandler.sendAction(OrganizerApp.getInstance(), AnalyticsHandler.ACTION_DIALOG_BUY_PRODUCTS);
                                Intent intent = new Intent(SearchActivity.this, BuyAccessActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                          }
                    })
                    .setCancelable(true)
                    .setNegativeButton(R.string.main_cancel, new DialogInterface.OnClickListener()
                    {
                          @Override
                          public void onClick(DialogInterface dialog, int which)
                          {
                                AnalyticsHandler.sendAction(SearchActivity.this, AnalyticsHandler.ACTION_DIALOG_CANCEL, AnalyticsHandler.ACTION_DIALOG_CANCEL_LABEL);
                                dialog.dismiss();
                          }
                    })
                    .setTitle(R.string.login).create();

            // Showing a dialog while the activity is finishing can fail, so the dialog is only
            // shown while the activity is running.
            if (!isFinishing())
            {
                  dialog.show();
            }
      }

      /**
       * Turns the loading state off on both completion and error. Errors include network failures
       * and a rejected login from the switchMap.
       */
      private Subscriber<? super InfoResponse> onLogin(final News pNews)
      {
            return new Subscriber<InfoResponse>()
            {
                  @Override
                  public void onCompleted()
                  {
                        manageLoading(false);
                  }

                  @Override
                  public void onError(Throwable e)
                  {
                        manageLoading(false);
                        Logger.e(TAG, e.getMessage(), e);
                        makeToast(R.string.login_error);
                  }

                  @Override
                  public void onNext(final InfoResponse t)
                  {
                        // Passes the info response to ApiUtils before the click is re-posted.
                        ApiUtils.handleInfoResponse(t);
                        // Re-posts the original click so the access check now runs as a logged-in
                        // user. The login request is let go first, so that check does not cancel
                        // it before onCompleted.
                        mSubscription = null;
                        EventBus.getDefault().post(new SearchAdapterItemClick(pNews));
                  }
            };
      }

      /**
       * Opens the item in SearchDetailsActivity, or in AdsActivity when the item is an ad.
       */
      private void showSearchResult(final News pNews, final String pAutoLoginVarname, final String pAutoLoginToken)
      {
            Intent intent = new Intent(this, SearchDetailsActivity.class);

            // item type 1 marks an advertisement
            if (AdsUtils.getItemType(pNews) == AdsUtils.TYPE_AD)
            {
                  intent = new Intent(this, AdsActivity.class);
            }

            // The news goes in under SearchDetailsActivity's key for both targets.
            intent.putExtra(SearchDetailsActivity.ITEM_NEWS, Parcels.wrap(pNews));

            // Auto-login extras are added only when the name and token are both non-empty. The
            // direct-open path passes nulls, so it never adds them.
            if (!TextUtils.isEmpty(pAutoLoginToken) && !TextUtils.isEmpty(pAutoLoginVarname))
            {
                  intent.putExtra(SearchDetailsFragment.TOKEN_VARNAME, pAutoLoginVarname);
                  intent.putExtra(SearchDetailsFragment.AUTOLOGIN_TOKEN, pAutoLoginToken);
            }

            startActivity(intent);
      }
}
