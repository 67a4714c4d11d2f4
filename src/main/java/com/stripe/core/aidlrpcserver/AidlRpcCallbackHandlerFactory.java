/*
 * Builds a named callback handler around a byte-to-byte serialize function.
 */
package com.stripe.core.aidlrpcserver;

import kotlin.jvm.functions.Function1;

public interface AidlRpcCallbackHandlerFactory {
  AidlRpcCallbackHandler create(String handlerName, Function1<? super byte[], byte[]> serialize);
}
