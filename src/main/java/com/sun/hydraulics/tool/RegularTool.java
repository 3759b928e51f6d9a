package com.sun.hydraulics.tool;

public class RegularTool {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }
}
