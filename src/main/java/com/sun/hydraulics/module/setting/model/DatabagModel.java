/*
 * Title and download path of a data package, filled by DatabagServer from the server reply.
 */
package com.sun.hydraulics.module.setting.model;

public class DatabagModel {
    public String title;
    public String path;

    public DatabagModel(String title, String path) {
        this.title = title;
        this.path = path;
    }
}
