package com.stripe.core.device;

import kotlin.text.StringsKt;

import java.util.Collection;
import java.util.Set;

public final class ClientDeviceTypeParserKt {
  /**
   * Case-sensitive prefix test. It returns true on the first matching prefix and false when the
   * set is empty or nothing matches.
   */
  static final boolean startsWithAnyOf(String $this$startsWithAnyOf, Set<String> prefixes) {
    Iterable<String> $this$any$iv = (Iterable) prefixes;
    boolean any$iv = false;
    if (($this$any$iv instanceof Collection) && ((Collection) $this$any$iv).isEmpty()) {
      return false;
    }
    for (Object element$iv : $this$any$iv) {
      String it = (String) element$iv;
      if (StringsKt.startsWith($this$startsWithAnyOf, it, false)) {
        any$iv = true;
        break;
      }
    }
    return any$iv;
  }
}
