/*
 * Callback delivering a single loaded value, with no error argument.
 */
package com.sun.hydraulics.listener;

public interface IHttpDataListener<T> {
    public void onData(T t);
}
