package top.zibin.luban;

/**
 * Stand-in for Luban's CompressionPredicate (not served by any registry here): decides whether the
 * image at a path should be compressed; false passes the file through unchanged.
 */
public interface CompressionPredicate {
    boolean apply(String path);
}
