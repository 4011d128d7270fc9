/*
 * Base reply for the user API. Gson fills status and description from the server's JSON, while the
 * internal error and method code are set only on the client. A locally built failure goes through
 * the int constructor or withInternalError, and both force status to ERROR so status checks fail.
 * Subclasses tag themselves with a method code through withMethod.
 */
package pl.quaderex.organizer.dao.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ApiResponse {
    public static final int OK = 0;
    public static final int ERROR = 1;
    public static final int NO_INTERNET = 10;

    public static final int LOGIN = 1001;
    public static final int LOGOUT = 1002;
    public static final int ACCESS_TO_DOCUMENT = 1003;

    @Expose
    @SerializedName("status")
    private Integer status;

    @ApiMethod
    protected int mMethod;

    @Expose
    @SerializedName("description")
    private String description;

    /**
     * Client-side failure code such as NO_INTERNET or LOGIN; it stays 0 for replies built with the
     * no-argument constructor.
     */
    private int mInternalError;

    public ApiResponse(int pInternalError) {
        mInternalError = pInternalError;
        status = ERROR;
    }

    public ApiResponse() {
    }

    public int getInternalError() {
        return mInternalError;
    }

    public ApiResponse withInternalError(int pInternalError) {
        mInternalError = pInternalError;
        status = ERROR;
        return this;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer pStatus) {
        status = pStatus;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String pDescription) {
        description = pDescription;
    }

    public ApiResponse withMethod(@ApiMethod int method) {
        mMethod = method;
        return this;
    }

    @ApiMethod
    public int getMethod() {
        return mMethod;
    }

    /**
     * Source-only marker for int values that hold a method code such as LOGIN or
     * ACCESS_TO_DOCUMENT; it leaves nothing behind at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ApiMethod {}
}
