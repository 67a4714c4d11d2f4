package com.stripe.core.batchdispatcher;

import ja.y_2;

import ma.d_2;

/**
 * scheduleNext receives the Callback whose flush is to run next.
 */
public interface Scheduler {
  void scheduleNext(Callback callback);

  public static interface Callback {
    Object flush(d_2<? super y_2> $completion);
  }
}
