/*
 * Retrofit endpoints whose replies all parse as MainLogin. login and update_qb_user post form
 * fields, so login("X", "Bob", 0) sends android_id=X&name=Bob&gender=0. logout sends no body, only
 * the Authorization header.
 */
package network;

import com.valsanex.randomvideochatcall.pojo.login.MainLogin;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiService {
    @FormUrlEncoded
    @POST("login")
    Call<MainLogin> login(@Field("android_id") String androidId, @Field("name") String name, @Field("gender") int gender);

    @FormUrlEncoded
    @POST("update_qb_user")
    Call<MainLogin> updateQbUser(@Field("android_id") String androidId, @Field("qb_id") int qbId, @Field("name") String name);

    @POST("logout")
    Call<MainLogin> logout(@Header("Authorization") String token);
}
