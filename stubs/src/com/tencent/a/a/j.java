// Stand-in for the rest of the logging library com.tencent.a that g uses: orders g's log files by
// their number, lowest first, so the last one is the current file.
package com.tencent.a.a;

import java.io.File;
import java.util.Comparator;

class j implements Comparator<File> {

    /** The order needs only the number, which g.f reads from the name. */
    j(g owner) {
    }

    @Override
    public int compare(File a, File b) {
        return Integer.compare(g.f(a), g.f(b));
    }
}
