/*
 * Connects API replies to the app. It validates login replies and shows their error dialogs, saves
 * the logged-in user and opens the news list, and retries document access by logging in again. It
 * also mirrors info and web-gate data into ORMLite tables. validateLogin is the shared gate, and
 * callers also check isStatusOk, because validateLogin accepts any status other than bad login or
 * bad password. Each save first deletes every row of its table.
 */
package pl.quaderex.organizer.dao.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.core.ApiProvider;
import pl.quaderex.organizer.core.CoreActivity;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.dao.model.Access;
import pl.quaderex.organizer.dao.model.Customer;
import pl.quaderex.organizer.dao.model.WebGate;
import pl.quaderex.organizer.dao.news.ShareResponse;
import pl.quaderex.organizer.dao.user.ApiResponse;
import pl.quaderex.organizer.dao.user.access_to_doc.AccessResponse;
import pl.quaderex.organizer.dao.user.info.InfoResponse;
import pl.quaderex.organizer.dao.user.login.LoginResponse;
import pl.quaderex.organizer.db.DbHelper;
import pl.quaderex.organizer.main.news.NewsListActivity;
import pl.quaderex.organizer.statistics.AnalyticsHandler;
import pl.quaderex.organizer.utils.Logger;

import rx.Observable;
import rx.functions.Func1;

public class ApiUtils {

    public static class InvalidApiResponse extends Exception {
        public InvalidApiResponse(String message) {
            super(message);
        }
    }

    /**
     * Emitted by access when the silent login fails.
     */
    public static class ForceLogoutException extends Exception {

    }

    /**
     * Outcome of validateLogin: valid means the reply may be acted on, and dialogDelegated is true
     * only when validateLogin itself showed an error dialog.
     */
    public static class LoginValidationResult {
        public boolean valid = false;
        public boolean dialogDelegated = false;

        public LoginValidationResult(boolean valid, boolean dialogDelegated) {
            this.valid = valid;
            this.dialogDelegated = dialogDelegated;
        }
    }

    private static final String TAG = ApiUtils.class.getSimpleName();

    /**
     * Completes a login. On a valid, OK reply it saves the user with the new token, opens the news
     * list and finishes the current activity. A foreground login also asks the news list to show a
     * success dialog. Any failure leaves the activity open.
     */
    public static void handleLogin(CoreActivity context, LoginResponse t, String email, String passwordEncrypted, boolean background) {
        if (validateLogin(context, background, t).valid) {
            if (isStatusOk(t)) {
                Intent intent = new Intent(context, NewsListActivity.class);
                if (!background) {
                    intent.putExtra(NewsListActivity.MAKE_DIALOG, true);
                    intent.putExtra(NewsListActivity.DIALOG_MESSAGE, context.getString(R.string.login_success_message));
                    intent.putExtra(NewsListActivity.DIALOG_TITLE, context.getString(R.string.login_success_title));
                }
                // CLEAR_TOP drops the activities above an existing news list instead of stacking
                // another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                AuthManager.saveUser(email, t.getToken(), passwordEncrypted);
                context.startActivity(intent);
                context.finish();
            }
        }
    }

    /**
     * Runs the same checks as handleLogin but only saves the user, leaving navigation to the
     * caller.
     */
    public static void handleLoginNoIntent(CoreActivity context, LoginResponse t, String email, String passwordEncrypted, boolean background) {
        if (validateLogin(context, background, t).valid) {
            if (isStatusOk(t)) {
                AuthManager.saveUser(email, t.getToken(), passwordEncrypted);
            }
        }
    }

    /**
     * Needed beside validateLogin: a reply with status 1 (ERROR) passes validateLogin but is not
     * OK here.
     */
    public static boolean isStatusOk(LoginResponse t) {
        // A reply without a status is not OK.
        return t.getStatus() != null && t.getStatus() == ApiResponse.OK;
    }

    /**
     * Turns an access reply into a stream. A null reply becomes an InvalidApiResponse error, and a
     * logged-in reply passes through. Otherwise autoLogin runs and, if it succeeds, the access
     * request is repeated with the refreshed token.
     */
    public static Observable<ApiResponse> access(final CoreActivity context, AccessResponse pT, final String inforId) {
        if (pT == null) {
            return Observable.error(new InvalidApiResponse("Response is null"));
        } else if (pT.isLogged()) {
            return Observable.just(pT);
        } else {
            return ApiProvider.obtain().userApi().autoLogin().switchMap(new Func1<LoginResponse, Observable<ApiResponse>>() {
                @Override
                public Observable<ApiResponse> call(LoginResponse t) {
                    Observable<ApiResponse> observable;
                    // Background validation shows no dialog, but bad credentials still log the
                    // user out; any failed login ends the stream with ForceLogoutException.
                    if (isStatusOk(t) && validateLogin(context, true, t).valid) {
                        AuthManager.updateCurrentUserToken(t.getToken());

                        // The token is updated first because the repeated request reads it back
                        // from AuthManager.
                        observable = ApiProvider.obtain().userApi().accessToDocument(AuthManager.getCurrentUserToken(), AuthManager.shouldCheckAccess(), inforId).cast(ApiResponse.class);
                    } else {
                        observable = Observable.error(new ForceLogoutException());
                    }
                    return observable;
                }
            });
        }
    }

    /**
     * Stores user info only from a server reply with status OK; null and offline replies are
     * ignored. Each table is emptied and then given the single record from the reply. Each table
     * has its own try, so an SQL failure on customers still lets the access data be saved.
     */
    public static void handleInfoResponse(InfoResponse t) {
        if (t != null && t.getInternalError() != ApiResponse.NO_INTERNET) {

            if (t != null && t.getStatus() == ApiResponse.OK) {
                try {
                    Dao<Customer, Integer> daoCustomer = DbHelper.obtainDao(Customer.class);
                    daoCustomer.deleteBuilder().delete();
                    daoCustomer.createOrUpdate(t.getCustomer());

                } catch (SQLException e) {
                    Logger.e(TAG, e.getMessage(), e);
                }
                try {
                    Dao<Access, Integer> daoAccess = DbHelper.obtainDao(Access.class);
                    daoAccess.deleteBuilder().delete();
                    daoAccess.createOrUpdate(t.getAccess());
                } catch (SQLException e) {
                    Logger.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    public static void saveWebGate(WebGate pWebGate) {
        try {
            Dao<WebGate, Integer> daoWebGate = DbHelper.obtainDao(WebGate.class);
            daoWebGate.deleteBuilder().delete();
            daoWebGate.createOrUpdate(pWebGate);
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Builds header pairs from the stored web gates, keyed by the lowercased key. Returns null
     * when AuthManager.shouldCheckAccess is true or the query fails, and an empty map when no
     * gates are stored. Keys that match after lowercasing collapse into one entry, and the last
     * one read wins.
     */
    public static Map<String, String> getWebGateHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (!AuthManager.shouldCheckAccess()) {
            try {
                Dao<WebGate, Integer> daoWebGate = DbHelper.obtainDao(WebGate.class);
                List<WebGate> gates = daoWebGate.queryForAll();
                for (WebGate gate : gates) {
                    String s = "";
                    if (!TextUtils.isEmpty(gate.getKey())) {
                        s = gate.getKey().toLowerCase();
                    }
                    // A null or empty key falls back to the raw key and is stored as is; a key
                    // such as X-Gate becomes x-gate.
                    if (TextUtils.isEmpty(s)) {
                        s = gate.getKey();
                    }
                    headers.put(s, gate.getValue());
                }
                return headers;
            } catch (SQLException e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }
        return null;
    }

    public static void clearWebGates() {
        try {
            Dao<WebGate, Integer> daoWebGate = DbHelper.obtainDao(WebGate.class);
            daoWebGate.deleteBuilder().delete();
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Finishes a share. On OK it logs an analytics action with the title and goes back. ERROR_TO
     * and ERROR_FROM get a toast about the bad address, and any other status gets a dialog with
     * the text ShareResponse maps from it.
     */
    public static void handleShare(CoreActivity pActivity, ShareResponse shareResponse, String newsTitle) {
        if (shareResponse.getStatus() == ApiResponse.OK) {
            AnalyticsHandler.sendAction(pActivity, AnalyticsHandler.ACTION_SHARE_SEND, newsTitle);
            pActivity.onBackPressed();
        } else {
            int message = ShareResponse.messageFromStatus(shareResponse.getStatus());
            if (shareResponse.getStatus() == ShareResponse.ERROR_TO) {
                pActivity.makeToast(R.string.error_invalid_email_to);
            } else if (shareResponse.getStatus() == ShareResponse.ERROR_FROM) {
                pActivity.makeToast(R.string.error_invalid_email_from);
            } else {
                pActivity.makeMessageDialogWithTitle(R.string.error, message);
            }
        }
    }

    /**
     * Checks in order: missing reply, not logged in (internal error LOGIN), no internet, bad login
     * or password, and otherwise valid. Internal errors come first because a NO_INTERNET reply has
     * status ERROR, which would otherwise fall through to valid. Example: a foreground reply with
     * status BAD_PASSWORD shows a dialog, logs out and returns valid false with dialogDelegated
     * true.
     */
    public static LoginValidationResult validateLogin(CoreActivity context, boolean background, LoginResponse t) {
        LoginValidationResult result;
        if (t == null) {
            result = new LoginValidationResult(false, false);
        } else if (t.getInternalError() == ApiResponse.LOGIN) {
            result = new LoginValidationResult(false, false);
        } else if (t.getInternalError() == ApiResponse.NO_INTERNET) {
            if (!background) {
                context.makeMessageDialog(R.string.no_internet);
            }
            result = new LoginValidationResult(false, !background);
        } else if (t.getStatus() != null && (t.getStatus() == LoginResponse.BAD_LOGIN || t.getStatus() == LoginResponse.BAD_PASSWORD)) {
            if (!background) {
                context.makeMessageDialog(R.string.wrong_email_or_password);
            }
            // Runs in the background case too.
            AuthManager.logout();
            result = new LoginValidationResult(false, !background);
        } else {
            result = new LoginValidationResult(true, false);
        }
        return result;
    }
}
