/*
 * Declares the asynchronous Retrofit endpoints the app calls. Each method returns void and hands
 * the parsed body, or a RetrofitError, to the Callback passed last. Placeholders in braces are
 * filled from the matching @Path arguments, and the @FormUrlEncoded POSTs send their @Field
 * arguments as a form body.
 */
package com.jalvinix.avonsmc.network;

import com.jalvinix.avonsmc.network.model.CreateRepResponseItems;
import com.jalvinix.avonsmc.network.model.LoginResponseItems;
import com.jalvinix.avonsmc.network.model.VerifyRepItems;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface InternalApi {
    @GET("/get_live_smc_markets")
    void getLiveMarkets(Callback<ArrayList<String>> callback);

    @GET("/content/translations/{market_id}/rep")
    void getTranslations(@Path("market_id") int marketId, Callback<HashMap<String, String>> callback);

    /**
     * userId is a string path segment, unlike the int market id, so it is substituted as given.
     */
    @GET("/verify_rep/{market_id}/{user_id}")
    void getVerifyRepItems(@Path("market_id") int marketId, @Path("user_id") String userId, Callback<VerifyRepItems> responseCallback);


    /**
     * The user id and password travel as form fields in the POST body; only the market id goes
     * into the URL.
     */
    @FormUrlEncoded
    @POST("/social_profile_login/{market_id}")
    void loginUser(@Path("market_id") int marketId, @Field("user_id") String userId, @Field("password") String password, Callback<LoginResponseItems> responseCallback);


    @FormUrlEncoded
    @POST("/rep/verify_or_create/{market_id}/{suite}")
    void createRep(@Path("market_id") int marketId, @Path("suite") String suite, @Field("atrack") String atrack, @Field("rep_fname") String rep_fname, @Field("rep_lname") String rep_lname, Callback<CreateRepResponseItems> responseCallback);


}
