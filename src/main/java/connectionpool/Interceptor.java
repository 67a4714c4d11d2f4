/*
 * Defines a single hook that takes an HTTP route, a wrapped request, the client context and an
 * execution-aware handle, and returns a closeable response or throws HttpException or IOException.
 */
package connectionpool;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpExecutionAware;
import org.apache.http.client.methods.HttpRequestWrapper;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.routing.HttpRoute;

import java.io.IOException;

public interface Interceptor {
    CloseableHttpResponse intercept(HttpRoute chainRequest, HttpRequestWrapper paramRequest, HttpClientContext callContext, HttpExecutionAware chainOptions) throws HttpException, IOException;
}
