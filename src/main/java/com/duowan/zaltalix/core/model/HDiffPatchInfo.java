/*
 * Records one file change as a type and a relative path, and renders it as a marked line through
 * toString.
 */
package com.duowan.zaltalix.core.model;

public class HDiffPatchInfo {

    public static final int TYPE_MINUS = 0;
    public static final int TYPE_ADD = 1;
    public static final int TYPE_MODIFY = 2;

    public int diffType;
    public String fileRelativePath;

    public HDiffPatchInfo(int diffType, String fileRelativePath) {
        this.diffType = diffType;
        this.fileRelativePath = fileRelativePath;
    }

    /**
     * TYPE_MINUS gives "- path" and TYPE_ADD gives " + path", with a leading space. Any other
     * value, including TYPE_MODIFY, gives "# path". For example, diffType 7 with path a/b yields
     * "# a/b".
     */
    @Override
    public String toString() {
        String suffix;
        if (diffType == TYPE_MINUS) {
            suffix = "- " + fileRelativePath;
        } else {
            String prefix = diffType == TYPE_ADD ? " + " : "# ";
            suffix = prefix + fileRelativePath;
        }
        return suffix;
    }
}
