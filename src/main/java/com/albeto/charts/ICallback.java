/*
 * Lets a caller turn a chart x value into the marker's display text.
 */
package com.albeto.charts;

public interface ICallback {
   String valueCallBack(float value);
}
