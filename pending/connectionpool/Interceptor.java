package connectionpool;

import http.ProtocolException;
import client.ChainOptions;
import client.Request;
import client.Response;
import protocol.CallContext;
import routing.ChainRequest;

import java.io.IOException;

/**
 * Handles one request in a chain and returns its response, or throws on a protocol or I/O failure.
 */
public interface Interceptor {
    Response intercept(ChainRequest chainRequest, Request paramRequest, CallContext callContext, ChainOptions chainOptions) throws ProtocolException, IOException;
}
