/*
 * Holds one Amount of 5001 in CurrencyCode.USD, built once at class load and returned to every
 * caller.
 */
package com.stripe.core.currency;

import com.stripe.core.currency.CurrencyCode;

public final class AmountKt {
  private static final Amount QUICK_EMV_AMOUNT = new Amount(5001L, CurrencyCode.USD);

  public static final Amount getQUICK_EMV_AMOUNT() {
    return QUICK_EMV_AMOUNT;
  }
}
