/*
 * Generic response wrapper holding a status code and a single data object.
 */
package com.sun.hydraulics.http;

public class BaseObjectModel<T> {
    public int status;
    public T data;
}
