/*
 * Wraps each user-service call in an rx Observable through CoreApi.observable. Each public method
 * builds a Callable that delegates to one shared UserModule and passes the reply class along with
 * it. offlineMessage turns such a class into an error reply marked NO_INTERNET. login encrypts the
 * password before sending it, while autoLogin resends the credentials stored by AuthManager as a
 * background login.
 */
package pl.quaderex.organizer.dao.user;

import java.util.concurrent.Callable;

import pl.quaderex.organizer.core.CoreApi;
import pl.quaderex.organizer.dao.auth.AuthManager;
import pl.quaderex.organizer.dao.model.UserData;
import pl.quaderex.organizer.dao.news.ShareResponse;
import pl.quaderex.organizer.dao.user.access_to_doc.AccessResponse;
import pl.quaderex.organizer.dao.user.info.InfoResponse;
import pl.quaderex.organizer.dao.user.login.LoginResponse;
import pl.quaderex.organizer.utils.InforUtils;

import rx.Observable;

public class UserApi extends CoreApi {
    /**
     * One REST module, created with this object, serves every call below.
     */
    private final UserModule mModule = new UserModule();

    public Observable<LoginResponse> login(final String token, final String login, final String password) {
        return observable(new Callable<LoginResponse>() {

            @Override
            public LoginResponse call() throws Exception {
                // The password is encrypted together with the login through InforUtils; false
                // marks a login the user started, not a background one.
                return mModule.login(login, InforUtils.getEncryptedPassword(login, password), false);
            }
        }, LoginResponse.class);
    }

    public Observable<ApiResponse> logout(final String token) {
        return observable(new Callable<ApiResponse>() {

            @Override
            public ApiResponse call() {
                return mModule.logout(token);
            }
        }, ApiResponse.class);
    }

    public Observable<AccessResponse> accessToDocument(final String token, final Boolean checkAccess, final String inforid) {
        return observable(new Callable<AccessResponse>() {

            @Override
            public AccessResponse call() {
                return mModule.accessToDocument(token, checkAccess, inforid);
            }
        }, AccessResponse.class);
    }

    public Observable<InfoResponse> info(final String token) {
        return observable(new Callable<InfoResponse>() {

            @Override
            public InfoResponse call() throws Exception {
                return mModule.info(token);
            }
        }, InfoResponse.class);
    }


    public Observable<ShareResponse> share(final String from, final String to, final String title, final String inforId) {
        return observable(new Callable<ShareResponse>() {

            @Override
            public ShareResponse call() throws Exception {
                return mModule.share(from, to, title, inforId);
            }
        }, ShareResponse.class);
    }

    /**
     * Builds an error reply of the requested class by reflection. The class needs an accessible
     * no-argument constructor and must extend ApiResponse, or the cast throws. If instantiation
     * fails, the stack trace is printed and null is returned.
     */
    @Override
    protected <T> T offlineMessage(Class<T> pApiResponseClass) {
        try {
            return (T) ((ApiResponse) pApiResponseClass.newInstance()).withInternalError(ApiResponse.NO_INTERNET);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Silently logs in again as the stored user, sending the saved password unchanged with the
     * background flag set to true. When nobody is logged in, no request is made. The reply then
     * carries internal error LOGIN, which validateLogin reports as invalid without showing a
     * dialog.
     */
    public Observable<LoginResponse> autoLogin() {
        return observable(new Callable<LoginResponse>() {

            @Override
            public LoginResponse call() throws Exception {
                if (AuthManager.isLogged()) {
                    UserData currentUser = AuthManager.getCurrentUser();
                    return mModule.login(currentUser.getLogin(), currentUser.getPassword(), true);
                } else {
                    return new LoginResponse(ApiResponse.LOGIN);
                }
            }
        }, LoginResponse.class);
    }
}
