package com.stripe.core.device;

import kotlin.Result;

public final class SerialSupplierKt {
  /**
   * Takes a boxed Result value: a failure yields "", and anything else is cast to String.
   */
  public static final String getOrEmpty(Object result) {
    return (String) (result instanceof Result.Failure ? "" : result);
  }
}
