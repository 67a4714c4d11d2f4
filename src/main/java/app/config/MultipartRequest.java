/*
 * All four calls take their URL at call time through @Url, which resolves against the client's
 * base URL, and return the raw body for the caller to read.
 */
package app.config;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/** The backend calls ApiRequester makes, built by DiscountState.getService. */
public interface MultipartRequest {
    /**
     * The fields are sent form-encoded as key=value pairs.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> post(@Url String endPoint, @FieldMap HashMap<String, String> fields);

    @GET
    Call<ResponseBody> get(@Url String endPoint);

    @Streaming
    @GET
    Call<ResponseBody> download(@Url String endPoint);

    /**
     * Each file is one multipart part, and each map entry becomes a named part next to them.
     */
    @Multipart
    @POST
    Call<ResponseBody> upload(@Url String endPoint, @Part ArrayList<MultipartBody.Part> files, @PartMap HashMap<String, RequestBody> fields);
}
