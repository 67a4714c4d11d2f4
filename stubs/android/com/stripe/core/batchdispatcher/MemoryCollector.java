// Stand-in for the card-reader SDK's event collector; the SDK is not served.
package com.stripe.core.batchdispatcher;

import java.util.ArrayList;
import java.util.List;
import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/** Keeps collected items in memory, oldest first; the suspend members answer at once. */
public final class MemoryCollector<T> implements Collector<T> {
  private final List<T> items = new ArrayList<>();

  public synchronized void collect(T data) { items.add(data); }

  public synchronized Object remove(List<? extends T> data, Continuation<? super Unit> $completion) { items.removeAll(data); return Unit.INSTANCE; }

  public synchronized Object peek(Continuation<? super List<? extends T>> $completion) { return new ArrayList<>(items); }

  /** The block is a suspend function; it is called with the caller's continuation and its result is not kept here. */
  public void collect(Function1<? super Continuation<? super Result<? extends T>>, ? extends Object> block) { throw new UnsupportedOperationException("suspend collection needs a coroutine caller"); }

  public Object pruneIfNeeded(Continuation<? super Unit> $completion) { return Unit.INSTANCE; }
}
