/*
 * Holds items of type T that are added directly or by a suspending block, then peeked, removed by
 * list and pruned; Object returns are Kotlin suspend results.
 */
package com.stripe.core.batchdispatcher;

import kotlin.Result;
import kotlin.Unit;

import java.util.List;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;

public interface Collector<T> {
  void collect(T data);

  Object remove(List<? extends T> data, Continuation<? super Unit> $completion);

  Object peek(Continuation<? super List<? extends T>> $completion);

  void collect(Function1<? super Continuation<? super Result<? extends T>>, ? extends Object> block);

  Object pruneIfNeeded(Continuation<? super Unit> $completion);
}
