// Stand-in for the rest of the logging library com.tencent.a that g uses: a date format for a
// pattern.
package com.tencent.a.c;

import java.text.SimpleDateFormat;

public class b {

    public static SimpleDateFormat a(String pattern) {
        return new SimpleDateFormat(pattern);
    }
}
