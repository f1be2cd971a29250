/*
 * Wraps a direct FileOutputStream(File) call made by the com.quickblox package. It logs the call
 * and the file path, opens the stream, then returns whatever CreativeInfoManager.a gives back for
 * that package, path and stream, so the caller may not receive the object opened here.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class QuickbloxFilesBridge {

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("QuickbloxFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/QuickbloxFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        // Path logging has its own try, so a failure while building the message never stops the
        // file from opening; a null file logs "NA".
        try {
            Logger.d("SafeDKFiles", "fileOutputStreamCtor started, file = " + (file != null ? file.getPath() : "NA"));
        } catch (Throwable ex) {
            Logger.d("SafeDKFiles", "fileOutputStreamCtor Exception : " + ex.getMessage());
        }
        // A FileNotFoundException from opening reaches the caller unchanged, and
        // CreativeInfoManager is then never called.
        FileOutputStream result = new FileOutputStream(file);
        return CreativeInfoManager.a("com.quickblox", file.getPath(), result);
    }
}
