package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for Luban's OnCompressListener (not served by any registry here): the progress of one
 * compression, reported on the main thread.
 */
public interface OnCompressListener {
    void onStart();
    void onSuccess(File file);
    void onError(Throwable e);
}
