/*
 * Tests whether a string begins with any prefix from a set.
 */
package com.stripe.core.device;

import kotlin.text.StringsKt;

import java.util.Collection;
import java.util.Set;

public final class ClientDeviceTypeParserKt {
  static final boolean startsWithAnyOf(String text, Set<String> prefixes) {
    Iterable<String> prefixList = prefixes;
    boolean found = false;
    // An empty set matches nothing, so the answer is false.
    if ((prefixList instanceof Collection) && ((Collection) prefixList).isEmpty()) {
      return false;
    }
    for (Object element : prefixList) {
      String prefix = (String) element;
      // The false argument makes the match case-sensitive: text "AB-1" matches prefix "AB" but not
      // "ab", and the loop stops at the first hit.
      if (StringsKt.startsWith(text, prefix, false)) {
        found = true;
        break;
      }
    }
    return found;
  }
}
