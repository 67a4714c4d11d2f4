package com.stripe.core.aidlrpcserver;

import ua.l_2;

public interface AidlRpcCallbackHandlerFactory {
  /**
   * Each call pairs a handlerName with its own serialize argument.
   */
  AidlRpcCallbackHandler create(String handlerName, l_2<? super byte[], byte[]> serialize);
}
