/*
 * Plain holder for a contact phone, email, link and country.
 */
package com.sun.hydraulics.module.setting.model;

/**
 * 联系资料
 */
public class ContactInfoModel {
    public String phone;
    public String email;
    public String link;
    public String country;
}
