/*
 * Reply to the access-to-document request. Besides the base status, it carries whether the user
 * has access, whether the session is still logged in, and an auto-login token with its variable
 * name. Both constructors tag the reply with the ACCESS_TO_DOCUMENT method code.
 */
package pl.quaderex.organizer.dao.user.access_to_doc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.quaderex.organizer.dao.user.ApiResponse;

public class AccessResponse extends ApiResponse {

    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("has_access")
    private Boolean hasAccess;
    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("autologin_token")
    private String autoLoginToken;
    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("autologin_token_varname")
    private String autoLoginVarname;
    /**
     * Primitive, so it reads false when the field is absent or the reply was built locally;
     * ApiUtils.access then logs in again before repeating the request.
     */
    @SuppressWarnings("WeakerAccess")
    @SerializedName("is_logged")
    @Expose
    private boolean isLogged;

    public AccessResponse(int pInternalError) {
        super(pInternalError);
        withMethod(ACCESS_TO_DOCUMENT);
    }

    public AccessResponse() {
        withMethod(ACCESS_TO_DOCUMENT);
    }

    public Boolean hasAccess() {
        return hasAccess;
    }

    public void setAccess(Boolean pHasAccess) {
        hasAccess = pHasAccess;
    }

    public String getAutoLoginToken() {
        return autoLoginToken;
    }

    public void setAutoLoginToken(String pAutoLoginToken) {
        autoLoginToken = pAutoLoginToken;
    }

    public String getAutoLoginVarname() {
        return autoLoginVarname;
    }

    public void setAutoLoginVarname(String pAutoLoginVarname) {
        autoLoginVarname = pAutoLoginVarname;
    }

    public boolean isLogged() {
        return isLogged;
    }

    public void setIsLogged(boolean pIsLogged) {
        isLogged = pIsLogged;
    }
}
