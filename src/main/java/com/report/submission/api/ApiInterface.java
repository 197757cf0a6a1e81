/*
 * Declares the server endpoints as Retrofit calls, each a POST to a path relative to the base URL
 * set in RetrofitClient. Almost all are form-encoded, so each @Field becomes a name=value pair in
 * the request body; report_file_send instead sends a multipart body. Every call carries the app
 * token in "token", and calls made for a signed-in user also pass "user_token". Callers get an
 * implementation through Retrofit.create and run each Call with enqueue or execute. Gson turns the
 * reply into the ServerData type named in the return type.
 */
package com.report.submission.api;

import com.report.submission.model.ServerData;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("start")
    Call<ServerData.Start> start(@Field("token") String token,
                                 @Field("version") int version,
                                 @Field("user_token") String user_token);

    @FormUrlEncoded
    @POST("login")
    Call<ServerData.Register> login(@Field("token") String token,
                                    @Field("mobile") String mobile);

    /**
     * Second login step: code and secure are sent as ints, so an entered code cannot keep leading
     * zeros, and 0123 goes out as 123.
     */
    @FormUrlEncoded
    @POST("login/code")
    Call<ServerData.Register> code(@Field("token") String token,
                                   @Field("code") int code,
                                   @Field("secure") int secure);

    /**
     * Every profile field is a string, age included, and the form names are exactly the ones the
     * server receives, such as gander.
     */
    @FormUrlEncoded
    @POST("profile")
    Call<ServerData.Register> profile(@Field("token") String token,
                                      @Field("user_token") String user_token,
                                      @Field("name") String name,
                                      @Field("family") String family,
                                      @Field("age") String age,
                                      @Field("gander") String gander,
                                      @Field("address") String address,
                                      @Field("phone") String phone,
                                      @Field("email") String email);

    @FormUrlEncoded
    @POST("user_data")
    Call<ServerData.Proile> user_data(@Field("token") String token,
                                      @Field("user_token") String user_token);

    @FormUrlEncoded
    @POST("get_categories")
    Call<ServerData.Category> get_categories(@Field("token") String token);

    @FormUrlEncoded
    @POST("get_weather")
    Call<ServerData.Register> get_weather(@Field("token") String token);

    @FormUrlEncoded
    @POST("get_address")
    Call<ServerData.Register> get_address(@Field("token") String token,
                                          @Field("lat") Double lat,
                                          @Field("lng") Double lng);

    /**
     * category, lat and lng are boxed, so passing null omits them from the form body instead of
     * sending a number.
     */
    @FormUrlEncoded
    @POST("report/add")
    Call<ServerData.Register> report_add(@Field("token") String token,
                                         @Field("user_token") String user_token,
                                         @Field("subject") String subject,
                                         @Field("desc") String desc,
                                         @Field("address") String address,
                                         @Field("lat") Double lat,
                                         @Field("lng") Double lng,
                                         @Field("code") String code,
                                         @Field("category") Integer category);

    /**
     * The String parts token and code go through the scalars converter that RetrofitClient
     * registers first, so they are sent as plain text and not as JSON-quoted strings. The caller
     * must build the file part with its own part name and media type.
     */
    @POST("report/file/send")
    @Multipart
    Call<ServerData.Register> report_file_send(@Part ("token") String token,
                                               @Part MultipartBody.Part file,
                                               @Part ("code") String code);

    /**
     * page picks which slice of the user's reports the server returns; report_all below takes no
     * user token.
     */
    @FormUrlEncoded
    @POST("report/me")
    Call<ServerData.Request> report_me(@Field("token") String token,
                                       @Field("user_token") String user_token,
                                       @Field("page") int page);

    @FormUrlEncoded
    @POST("report/all")
    Call<ServerData.Request> report_all(@Field("token") String token,
                                        @Field("page") int page);

    /**
     * Updates a report chosen by numeric id; boxed Integer values that are null are omitted from
     * the form.
     */
    @FormUrlEncoded
    @POST("report/change")
    Call<ServerData.Register> report_change(@Field("token") String token,
                                            @Field("user_token") String user_token,
                                            @Field("id") Integer id,
                                            @Field("status") Integer status,
                                            @Field("cat_id") Integer cat_id,
                                            @Field("desc") String desc);

    /**
     * Trackrequests.GetItem uses this to fetch one report by its code. In the reply, status 10
     * means the details follow and 1 sends the user to register.
     */
    @FormUrlEncoded
    @POST("report/study")
    Call<ServerData.Date> report_study(@Field("token") String token,
                                       @Field("code") String code,
                                       @Field("user_token") String user_token);

    @FormUrlEncoded
    @POST("report/get_history")
    Call<ServerData.History> get_history(@Field("token") String token,
                                         @Field("user_token") String user_token,
                                         @Field("report_id") Integer report_id);

    @FormUrlEncoded
    @POST("report/referred")
    Call<ServerData.Request> report_referred(@Field("token") String token,
                                             @Field("user_token") String user_token,
                                             @Field("page") int page);

    @FormUrlEncoded
    @POST("suggest/save")
    Call<ServerData.Register> save(@Field("token") String token,
                                   @Field("user_token") String user_token,
                                   @Field("subject") String subject,
                                   @Field("desc") String desc,
                                   @Field("type") String type,
                                   @Field("code") String code,
                                   @Field("category") Integer category);

    /**
     * Like the other list calls it is paged, and it adds a type string sent as its own form field.
     */
    @FormUrlEncoded
    @POST("suggest/me")
    Call<ServerData.Request> suggest_me(@Field("token") String token,
                                        @Field("user_token") String user_token,
                                        @Field("page") int page,
                                        @Field("type") String type);

    @FormUrlEncoded
    @POST("counter")
    Call<ServerData.Register> counter(@Field("token") String token,
                                      @Field("user_token") String user_token);

    @FormUrlEncoded
    @POST("destiny/me")
    Call<ServerData.Request> destiny_me(@Field("token") String token,
                                        @Field("user_token") String user_token,
                                        @Field("page") int page);

    @FormUrlEncoded
    @POST("destiny/save")
    Call<ServerData.Register> destiny_save(@Field("token") String token,
                                           @Field("user_token") String user_token,
                                           @Field("subject") String subject,
                                           @Field("desc") String desc,
                                           @Field("organ") String organ,
                                           @Field("name") String name);

    @FormUrlEncoded
    @POST("articles")
    Call<ServerData.Request> articles(@Field("token") String token,
                                      @Field("user_token") String user_token,
                                      @Field("page") int page);

    /**
     * report_id is boxed, so a null id leaves the field out of the request.
     */
    @FormUrlEncoded
    @POST("viewed")
    Call<ServerData.Register> viewed(@Field("token") String token,
                                     @Field("user_token") String user_token,
                                     @Field("report_id") Integer report_id);
}
