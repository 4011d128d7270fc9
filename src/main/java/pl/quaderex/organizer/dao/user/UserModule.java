/*
 * Thin synchronous layer over the Retrofit interface UserModuleRequest. The constructor builds one
 * Gson REST adapter for the fixed server address, and each method forwards to one endpoint,
 * filling in a few fixed arguments.
 */
package pl.quaderex.organizer.dao.user;

import pl.quaderex.organizer.dao.ServerImpl;
import pl.quaderex.organizer.dao.news.ShareResponse;
import pl.quaderex.organizer.dao.user.access_to_doc.AccessResponse;
import pl.quaderex.organizer.dao.user.info.InfoResponse;
import pl.quaderex.organizer.dao.user.login.LoginResponse;

public class UserModule {

    private final UserModuleRequest mService;

    public UserModule() {

        String serverUrl = "https://service.example";
        mService = ServerImpl.getGsonRestAdapter(serverUrl).create(UserModuleRequest.class);
    }

    public LoginResponse login(String login, String password, Boolean isBackground) {
        return mService.login(login, password, isBackground);
    }

    public AccessResponse accessToDocument(String token, Boolean checkAccess, String inforid) {
        return mService.accessToDocument(token, checkAccess, inforid);
    }

    /**
     * Same as login with the background flag set.
     */
    public LoginResponse autoLogin(String login, String password) {
        return login(login, password, true);
    }

    public ApiResponse logout(String token) {
        return mService.logout(token);
    }

    public InfoResponse info(String token) {
        // The fixed 1 is sent as get_access on every info request.
        return mService.info(token, 1);
    }

    /**
     * Reorders title and inforId to match the request interface, which takes inforid before title.
     */
    public ShareResponse share(String from, String to, String title, String inforId) {
        return mService.share(from, to, inforId, title);
    }
}
