/*
 * Wraps the FileInputStream(String) constructor for the org.jivesoftware.smack package. It logs
 * the path, opens the file, passes the stream and path to CreativeInfoManager.a, and returns the
 * stream it opened itself.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class SmackFilesBridge {

    public static FileInputStream fileInputStreamCtor(String filename) throws FileNotFoundException {
        Logger.d("SmackFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/SmackFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");
        Logger.d("SafeDKFiles", "fileInputStreamCtor started, path = " + filename);
        FileInputStream result = new FileInputStream(filename);
        // The return value is ignored, so the caller always gets the original FileInputStream. If
        // opening throws FileNotFoundException, this call is skipped.
        CreativeInfoManager.a("org.jivesoftware.smack", result, filename);
        return result;
    }
}
