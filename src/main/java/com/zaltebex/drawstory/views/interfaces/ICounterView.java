/*
 * Named counters: each success carries the counter's name and value, and each error carries only
 * the name.
 */
package com.zaltebex.drawstory.views.interfaces;

public interface ICounterView {

    void getCounterSuccess(String counter, int value);

    void getCounterError(String counter);

    void incCounterSuccess(String counter, int value);

    void incCounterError(String counter);
}
