/*
 * Login reply carrying the session token from the correct_token field. BAD_LOGIN and BAD_PASSWORD
 * are status values checked by ApiUtils.validateLogin. APP_NOT_LOGGED equals ApiResponse.LOGIN and
 * is used as this reply's method code.
 */
package pl.quaderex.organizer.dao.user.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.quaderex.organizer.dao.user.ApiResponse;

public class LoginResponse extends ApiResponse {

    public static final int APP_NOT_LOGGED = 1001;
	public static final int ALL_OK = 0;
	public static final int BAD_LOGIN = 3;
	public static final int BAD_PASSWORD = 4;

	@Expose
	@SerializedName("correct_token")
	private String token;

    public LoginResponse(int pInternalError) {
        super(pInternalError);
        withMethod(APP_NOT_LOGGED);
    }

    public LoginResponse() {
        withMethod(APP_NOT_LOGGED);
    }

    public String getToken() {
		return token;
	}

	public void setToken(String pToken) {
		token = pToken;
	}
}
