/*
 * Generic response wrapper holding a status code and a list of items.
 */
package com.sun.hydraulics.http;

import java.util.List;

public class BaseModel<T> {
    public int status;
    public List<T> data;
}
