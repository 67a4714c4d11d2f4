/*
 * Retrofit endpoints for Stripe setup. One is a form-encoded POST to "locations" whose map entries
 * become form fields. The other is a POST with no parameters to "connection_tokens" that returns a
 * ConnectionToken.
 */
package app.payments.stripe;

import com.evdedor.stripepayment.data.ConnectionToken;
import com.evdedor.stripepayment.data.location.LocationResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface StripeService {

    @FormUrlEncoded
    @POST("locations")
    Call<LocationResponse> fetchLocations(@FieldMap HashMap<String, Object> map1);

    @POST("connection_tokens")
    Call<ConnectionToken> createConnectionToken();
}
