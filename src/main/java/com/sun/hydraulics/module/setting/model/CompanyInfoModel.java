/*
 * Company details kept in static fields, so a single shared copy serves the whole process.
 */
package com.sun.hydraulics.module.setting.model;

public class CompanyInfoModel {
    public static String desc;
    public static String logo;
    public static String content;
    public static String phone;
    public static String url_link;
}
