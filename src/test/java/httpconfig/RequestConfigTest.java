/*
 * Checks that toHttpClientConfig carries each timeout, redirect and proxy setting given to the
 * RequestConfig builder into Apache HttpClient's own RequestConfig.
 */
package httpconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.apache.http.HttpHost;
import org.junit.Test;

public class RequestConfigTest {
    @Test
    public void theUploadClientGetsEverySettingTheBuilderWasGiven() {
        RequestConfig config = RequestConfig.builder().setConnectTimeout(3000).setSocketTimeout(7000)
                .setMaxRedirects(3).setRedirectsEnabled(false).setProxy(new HttpHost("127.0.0.1", 8090)).build();
        org.apache.http.client.config.RequestConfig client = config.toHttpClientConfig();
        assertEquals(3000, client.getConnectTimeout());
        assertEquals(7000, client.getSocketTimeout());
        // No connection-request timeout was given, so the client keeps -1, HttpClient's value for
        // an unset timeout.
        assertEquals(-1, client.getConnectionRequestTimeout());
        assertEquals(3, client.getMaxRedirects());
        assertFalse(client.isRedirectsEnabled());
        assertEquals(8090, client.getProxy().getPort());
        // Compared with the config's own flag rather than a fixed value, so this holds whatever
        // the builder's default is.
        assertEquals(config.isDecompressionEnabled(), client.isContentCompressionEnabled());
    }
}
