// Stand-in for the phone's media scanner (android.media.MediaScannerConnection): it records each
// scanned path as Robolectric does and calls the listener back on the main looper with the file's Uri.
package com.mivador.hqcamerapro.standin;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@Implements(MediaScannerConnection.class)
public class StandInMediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener listener) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, listener);
        if (listener == null || paths == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (String path : paths) {
            // Gives a file Uri; Android gives the file's MediaStore content Uri.
            main.post(() -> listener.onScanCompleted(path, Uri.fromFile(new File(path))));
        }
    }
}
