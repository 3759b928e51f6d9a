/*
 * Callback delivering a loaded list together with a possible error.
 */
package com.sun.hydraulics.listener;

import java.util.List;

public interface IHttpDataListListener<T> {
    public void onData(List<T> t, Throwable e);
}
