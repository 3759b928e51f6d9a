// Stand-in for the rest of the logging library com.tencent.a that g uses: deletes a folder tree.
package com.tencent.a.c;

import java.io.File;

public class a {

    public static void a(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                a(child);
            }
        }
        file.delete();
    }
}
