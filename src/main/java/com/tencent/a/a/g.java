/*
 * Holds the settings for rotating log files and picks the file to write. Files live in one
 * subdirectory per day under root h, named by a_3. a() resolves today's directory, and e() then
 * picks or starts a numbered file such as "3.log", deleting the earliest files past the count
 * limit. b() scans the day directories and hands those older than k to com.tencent.a.c.a.a.
 */
package com.tencent.a.a;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;

public class g {
    public File h() {
        return this.h;
    }
    public void c(File dir) {
        this.h = dir;
    }
    
    public String c() {
        return this.c;
    }
    public void a(String prefix) {
        this.c = prefix;
    }

    public int d() {
        return this.d;
    }
    public void a(int maxFileLength) {
        this.d = maxFileLength;
    }
    
    public int e() {
        return this.e;
    }
    public void b(int maxFileCount) {
        this.e = maxFileCount;
    }
    
    public int f() {
        return this.f;
    }
    public void c(int bufferSize) {
        this.f = bufferSize;
    }
    
    public long g() {
        return this.g;
    }
    public void b(long timeout) {
        this.g = timeout;
    }
    
    public int i() {
        return this.i;
    }
    public void d(int keepCount) {
        this.i = keepCount;
    }

    public String j() {
        return this.j;
    }
    public void b(String suffix) {
        this.j = suffix;
    }

    public long k() {
        return this.k;
    }
    public void c(long maxAge) {
        this.k = maxAge;
    }
    
    /**
     * Returns the directory name's date in milliseconds, or -1 when the name cannot be parsed.
     */
    public static long a(File dir) {
        try {
            return a_3.parse(dir.getName()).getTime();
        } catch (Exception ex) { }
        return -1;        
    }

    /**
     * maxCount sets the file count limit e, and maxSize sets the length limit d.
     */
    public g(File dir, int maxCount, int maxSize, int bufferSize, String prefix, long timeout, int keepCount, String suffix, long maxAge) {
        this.c(dir);
        this.b(maxCount);
        this.a(maxSize);
        this.c(bufferSize);
        this.a(prefix);
        this.b(timeout);
        this.d(keepCount);
        this.b(suffix);
        this.c(maxAge);
    }

    public File a() {
        return this.d(System.currentTimeMillis());
    }

	private File d(long time) {
        return this.e(a(time));
    }

    public File a(long time) {
        File dir = new File(this.h(), a_3.format(time));
        dir.mkdirs();
        return dir;
    }

    private File e(File dir) {
        File[] logFiles = b(dir);
        if (logFiles == null || logFiles.length == 0) {
            return new File(dir, 1 + j());
        }

        // Arrays.sort works in place and returns the same array, so logFiles and files are one
        // array ordered by m.
        File[] files = this.a(logFiles);
        File curFile = logFiles[files.length - 1];
        // Example: with a limit of 3, four files and the last one longer than d, idx is 4 - 3 = 1,
        // plus 1 for the new file, so the first two are deleted. With the default limits idx is
        // negative and nothing is deleted.
        int idx = files.length - e();
        if ((int)curFile.length() > d()) {
            int nextIndex = f(curFile) + 1;
            curFile = new File(dir, nextIndex + j());
            idx++;
        }

        // delete the oldest files beyond the file count limit
        for (int i = 0; i < idx; i++){
            files[i].delete();
        }
        return curFile;
    }

    public File[] b(File dir) {
        return dir.listFiles(this.l);
    }

	public void b() {
		if (h() == null) return;

		File[] dirs = h().listFiles(b_3);
		if (dirs == null) {
			return;
		}
		for (File dir : dirs) {
			long date = a(dir);
			// An unparseable name gives -1 and counts as old whenever k is below the current time;
			// the default Long.MAX_VALUE keeps every directory.
			if (System.currentTimeMillis() - date > k()) {
				com.tencent.a.c.a.a(dir);
			}
		}
	}

    public File[] a(File[] files) {
        Arrays.sort(files, this.m);
        return files;
    }

    private static SimpleDateFormat a_3 = com.tencent.a.c.b.a("yyyy-MM-dd");    
    private static FileFilter b_3 = new h();

    private FileFilter l = new i(this);
    private Comparator<? super File> m = new j(this);
    /**
     * Reads the number before the first dot, so "12.log" gives 12. A name without a dot gives -1,
     * so the next file starts at 0.
     */
    static int f(File file) {
        try {
            String n = file.getName();
            return Integer.parseInt(n.substring(0, n.indexOf('.')));
        } catch (Exception ex) { }
        return -1;
    }

    private String c = "Tracer.File";
    private File h;
    private int d = Integer.MAX_VALUE;
    private int e = Integer.MAX_VALUE;
    private int f = 4096;
    private long g = 10000;
    private int i = 10;
    private String j = ".log";
    private long k = Long.MAX_VALUE;
}
