package com.albeto.easytrading.priceboard;

import android.view.View;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Pool of reusable views, one LIFO stack per view type. The type must be in 0..viewTypeCount-1, or
 * array indexing throws.
 */
public class Recycler{
  private Stack<View>[] views;
  /**
   * With given number of different view cells
   */
  @SuppressWarnings("unchecked")
  public Recycler(int viewTypeCount) {
    // in order to store a stack of views for each,
    // we create an array of Stacks with viewTypeCount entries
    views = new Stack[viewTypeCount];
    for (int index = 0; index < viewTypeCount; index++) {
      // initializing array of stacks
      views[index] = new Stack<View>();
    }
  }
  public void addRecycledView(View view, int type) {
    views[type].push(view);
  }
  /**
   * Returns a recycled view of the given type, or null if none is available
   */
  public View getRecycledView(int type) {
    // An empty pool yields null, so the caller must build a new view.
    try {
      return views[type].pop();
    } catch (EmptyStackException e) {
      // current implementation ignores this
      return null;
    }
  }
}
