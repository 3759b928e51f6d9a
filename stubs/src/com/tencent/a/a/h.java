// Stand-in for the rest of the logging library com.tencent.a that g uses: accepts the date folders
// whose names g can parse.
package com.tencent.a.a;

import java.io.File;
import java.io.FileFilter;

class h implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.isDirectory() && g.a(file) != -1;
    }
}
