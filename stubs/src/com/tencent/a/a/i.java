// Stand-in for the rest of the logging library com.tencent.a that g uses: accepts g's log files,
// named a number then g's suffix ("3.log").
package com.tencent.a.a;

import java.io.File;
import java.io.FileFilter;

class i implements FileFilter {

    private final g owner;

    i(g owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        if (!name.endsWith(owner.j())) {
            return false;
        }
        try {
            Integer.parseInt(name.substring(0, name.length() - owner.j().length()));
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
