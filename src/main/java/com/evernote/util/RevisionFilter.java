/*
 * Accepts file names that start with a prefix, may end with a suffix, and optionally carry a "
 * (n)" revision marker between them, all compared without regard to case. Each accepted name adds
 * its revision number to the shared list, 0 for the plain name, so the caller can inspect that
 * list after listing a directory.
 */
package com.evernote.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

class RevisionFilter implements FilenameFilter {
    final int baseLen;
    final int suffixLength;
    final String prefix;
    final int prefixLength;
    final String suffix;
    final ArrayList revisions;

    RevisionFilter(int baseLen, int suffixLength, String prefix, int prefixLength, String suffix, ArrayList arrayList) {
        this.baseLen = baseLen;
        this.suffixLength = suffixLength;
        this.prefix = prefix;
        this.prefixLength = prefixLength;
        this.suffix = suffix;
        this.revisions = arrayList;
    }

    @Override // java.io.FilenameFilter
    public boolean accept(File file, String name) {
        int len = name.length();
        // Names shorter than base plus suffix are rejected; the prefix is compared only over its
        // first prefixLength characters.
        if (len >= this.baseLen + this.suffixLength && name.regionMatches(true, 0, this.prefix, 0, this.prefixLength)) {
            String str = this.suffix;
            // A null suffix skips the suffix comparison.
            if (str == null || name.regionMatches(true, len - this.suffixLength, str, 0, this.suffixLength)) {
                // An exact-length match is the plain name and counts as revision 0.
                if (len == this.baseLen + this.suffixLength) {
                    this.revisions.add(Integer.valueOf(0));
                    return true;
                } else if (this.baseLen <= 0 || len < this.baseLen + this.suffixLength + 3) {
                    return false;
                } else {
                    try {
                        // Example: prefix "note", baseLen 4, suffix ".txt" with length 4, and the
                        // name "note (12).txt" of length 13. The middle substring(4, 9) is "
                        // (12)", which matches, and substring(6, 8) gives 12.
                        if (name.substring(this.baseLen, len - this.suffixLength).matches("^ \\(\\d+\\)$")) {
                            this.revisions.add(Integer.valueOf(Integer.parseInt(name.substring(this.baseLen + 2, (len - this.suffixLength) - 1))));
                            return true;
                        }
                        return false;
                    } catch (Exception e) {
                        FileUtils.LOG.error("getNextFileRevisionName(): error: ", e);
                        return false;
                    }
                }
            }
            return false;
        }
        return false;
    }
}
