package com.solravo.watchlist.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HandleImage {
    static final int DEFAULT_QUALITY = 80;

    public static String saveBitmapToInternalStorage(Context context, Uri uri, String folder, String name) throws FileNotFoundException {
        return saveBitmapToInternalStorage(context, uri, folder, name, DEFAULT_QUALITY);
    }

    /**
     * Decodes the image behind uri and writes it as a JPEG of the given quality to
     * files/folder/name in the app's storage. Returns the written file's absolute path. Throws
     * FileNotFoundException when the uri cannot be read, is not an image, or the copy cannot be
     * written.
     */
    public static String saveBitmapToInternalStorage(Context context, Uri uri, String folder, String name, int quality) throws FileNotFoundException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        if (bitmap == null) {
            throw new FileNotFoundException("Not an image: " + uri);
        }

        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return file.getAbsolutePath();
    }
}
