/*
 * Empties the app's "images" cache folder file by file, logging each file that cannot be deleted.
 */
package de.rennemex.mlfbase.utility;

import de.rennemex.mlfbase.App;

import java.io.File;

public class ImageCacheUtils {
    /**
     * Deletes the cached image files in the cache folder "images".
     */
    public void removeAllImages() {
        File[] files = new File(App.getInstance().getCacheDir(), "images").listFiles();
        // listFiles gives null when the folder is missing, and then nothing is done.
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    Logger.LogError("Deleting " + file + " failed");
                }
            }
        }
    }
}
