/*
 * Holds the message and numeric status that a favorite response carries in its data field.
 */
package com.sun.hydraulics.module.technology.model;

public class FavoriteInfo {

    public String msg;
    public int status;

}
