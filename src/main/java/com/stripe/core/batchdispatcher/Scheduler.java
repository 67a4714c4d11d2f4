/*
 * scheduleNext registers a Callback exposing a suspending flush method.
 */
package com.stripe.core.batchdispatcher;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface Scheduler {
  void scheduleNext(Callback callback);

  public static interface Callback {
    Object flush(Continuation<? super Unit> $completion);
  }
}
