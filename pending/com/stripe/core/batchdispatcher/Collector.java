package com.stripe.core.batchdispatcher;

import ja.q_2;
import ja.y_2;

import java.util.List;

import ma.d_2;

import ua.l_2;

/**
 * Two collect overloads: one takes a single item, the other a block.
 */
public interface Collector<T> {
  void collect(T data);

  Object remove(List<? extends T> data, d_2<? super y_2> $completion);

  Object peek(d_2<? super List<? extends T>> $completion);

  void collect(l_2<? super d_2<? super q_2<? extends T>>, ? extends Object> block);

  Object pruneIfNeeded(d_2<? super y_2> $completion);
}
