/*
 * Accepts a file name only when the whole name matches the regex, because matches() rejects
 * partial matches. For example, ".*\.mp4" accepts "a.mp4" but not "a.mp4.tmp".
 */
package com.welmerix.Bowler;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

class PatternFilenameFilter implements FilenameFilter {
    private final Pattern pattern;

    PatternFilenameFilter(final Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean accept(final File f, final String name) {
        return pattern.matcher(name).matches();
    }
}
