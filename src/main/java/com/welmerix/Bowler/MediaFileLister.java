/*
 * Lists the names of files in a directory that match a simple glob, sorted in reverse alphabetical
 * order. listFilesFor also stores the directory, the pattern and the calling activity in static
 * fields before delegating to listMatchingFiles.
 */
package com.welmerix.Bowler;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Pattern;

public class MediaFileLister {
    static File directory;
    static String pattern;

    static int limit = 1;
    static Activity activity = null;
    static String[] fileNames = null;

    /**
     * Converts a glob to a regex: * becomes .*, ? becomes . and a dot is escaped. For example,
     * "*.mp4" becomes ".*\.mp4". Every other character, including other regex metacharacters, is
     * copied unchanged.
     */
    private static String globToRegex(String glob) {
        final StringBuilder builder = new StringBuilder(glob.length());
        for (final char ch : glob.toCharArray()) {
            switch (ch) {
                case '*':
                    builder.append(".*");
                    break;
                case '.':
                    builder.append("\\.");
                    break;
                case '?':
                    builder.append('.');
                    break;
                default:
                    builder.append(ch);
            }
        }

        return builder.toString();
    }

    public static String[] listMatchingFiles(File file, String glob) {
        final Pattern pattern = Pattern.compile(globToRegex(glob));
        // When the path is not a directory this one-element default is returned as is.
        String[] fileNames = new String[]{"temp.mp4"};

        if (file.isDirectory()) {
            // File.list returns null on an I/O error, and that null is then returned to the
            // caller.
            fileNames = file.list(new PatternFilenameFilter(pattern));
            Log.d("Misc", "Files " + fileNames);
            if (fileNames != null && fileNames.length > 0) {
                // Sorting is by plain string order, reversed, so "b.mp4" comes before "a.mp4".
                Arrays.sort(fileNames, Collections.reverseOrder());
                Log.d("Misc", "Files " + fileNames);
            }
        }
        return fileNames;
    }

    public static String[] listFilesFor(File directory, String pattern, Activity act) {
        activity = act;
        MediaFileLister.directory = directory;
        MediaFileLister.pattern = pattern;
        return listMatchingFiles(directory, pattern);
    }
}
