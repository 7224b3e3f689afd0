package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the Luban image compressor (not served by any registry here): downsamples a photo
 * so its longer side is at most about 1280 px and re-encodes it as JPEG on a background thread,
 * using only BitmapFactory and Bitmap.compress. Callbacks after onStart come on the main thread.
 */
public final class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;

    private Luban() { }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private File file;
        private int ignoreByKb = 100;
        private String targetDir;
        private CompressionPredicate predicate;
        private OnCompressListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        // Files of at most ignoreBy KB, and paths the filter refuses, are passed through unchanged.
        // Compressed files go to targetDir, or to the context's cache dir when it is null or empty.
        public Builder load(File file) {
            this.file = file;
            return this;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreByKb = kb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            this.targetDir = dir;
            return this;
        }

        public Builder filter(CompressionPredicate p) {
            this.predicate = p;
            return this;
        }

        public Builder setCompressListener(OnCompressListener l) {
            this.listener = l;
            return this;
        }

        /** Calls onStart now, compresses on a new thread, posts the outcome to the main thread. */
        public void launch() {
            Handler main = new Handler(Looper.getMainLooper());
            if (listener != null) {
                listener.onStart();
            }
            new Thread(() -> {
                Runnable report;
                try {
                    File result = compress();
                    report = () -> listener.onSuccess(result);
                } catch (Throwable e) {
                    report = () -> listener.onError(e);
                }
                if (listener != null) {
                    main.post(report);
                }
            }, "luban-compress").start();
        }

        private File compress() throws IOException {
            if (file == null || !file.isFile()) {
                throw new FileNotFoundException("No image file: " + file);
            }
            String path = file.getAbsolutePath();
            boolean refused = predicate != null && !predicate.apply(path);
            if (refused || file.length() <= ignoreByKb * 1024L) {
                return file;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int longer = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            while (longer / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("Could not decode " + path);
            }
            try {
                File dir = targetDir == null || targetDir.isEmpty()
                        ? context.getCacheDir() : new File(targetDir);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Could not create " + dir);
                }
                File out = new File(dir, System.currentTimeMillis() + ".jpg");
                try (OutputStream stream = new FileOutputStream(out)) {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)) {
                        throw new IOException("Could not encode " + out);
                    }
                }
                return out;
            } finally {
                bitmap.recycle();
            }
        }
    }
}
