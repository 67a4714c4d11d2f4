package com.stripe.core.device;

import kotlin.Result;

public final class SerialSupplierKt {
  /**
   * A failed Result gives ""; a success value that is not a String throws ClassCastException.
   */
  public static final String getOrEmpty(Object $this$orEmpty) {
    return (String) ($this$orEmpty instanceof Result.Failure ? "" : $this$orEmpty);
  }
}
