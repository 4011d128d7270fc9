/*
 * Retrofit description of the user endpoints. Each method is a form-encoded POST whose parameters
 * become the named form fields, and the JSON body is turned into the declared reply type. The
 * methods return the reply directly, so they block the calling thread.
 */
package pl.quaderex.organizer.dao.user;

import pl.quaderex.organizer.dao.news.ShareResponse;
import pl.quaderex.organizer.dao.user.access_to_doc.AccessResponse;
import pl.quaderex.organizer.dao.user.info.InfoResponse;
import pl.quaderex.organizer.dao.user.login.LoginResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface UserModuleRequest {
    @FormUrlEncoded
    @POST("/mobile/user/Login")
    LoginResponse login(@Field("login") String login, @Field("password") String password, @Field("bg_login") Boolean isBackground);

    @FormUrlEncoded
    @POST("/mobile/user/Logout")
    ApiResponse logout(@Field("token") String token);

    @FormUrlEncoded
    @POST("/mobile/user/AccessToDoc")
    AccessResponse accessToDocument(@Field("token") String token, @Field("has_access") Boolean hasAccess, @Field("inforid") String inforid);

    @FormUrlEncoded
    @POST("/mobile/user/Info")
    InfoResponse info(@Field("token") String token, @Field("get_access") Integer getAccess);

    @FormUrlEncoded
    @POST("/mobile/ShareDocument")
    ShareResponse share(@Field("mail_from") String from, @Field("mail_to") String mail_to, @Field("inforid") String inforid, @Field("title") String title);
}
