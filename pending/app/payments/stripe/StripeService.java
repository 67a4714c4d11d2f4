package app.payments.stripe;

import com.evdedor.stripepayment.data.ConnectionToken;
import com.evdedor.stripepayment.data.location.LocationResponse;

import java.util.HashMap;

import ic.b_2;
import kc.d_2;
import kc.e_2;
import kc.o_2;

public interface StripeService {

    /**
     * fetchLocations takes its parameters as a map. createConnectionToken takes none.
     */
    @e_2
    @o_2("locations")
    b_2<LocationResponse> fetchLocations(@d_2 HashMap<String, Object> map1);

    @o_2("connection_tokens")
    b_2<ConnectionToken> createConnectionToken();
}
