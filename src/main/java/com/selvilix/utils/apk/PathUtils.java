/*
 * Builds storage paths for patch files and returns two fixed package names. The paths are built
 * once in static fields when the class loads, so MineApplication must already exist by then.
 */
package com.selvilix.utils.apk;

import android.os.Environment;

import com.selvilix.application.MineApplication;

import java.io.File;

public class PathUtils {
    private static final String rootDir = Environment.getExternalStorageDirectory() + File.separator + "rensaRio" + File.separator;
    private static String filesDir = MineApplication.getMineApplication().getFilesDir() + File.separator;
    private static final String patchFolder = "patch" + File.separator;

    /**
     * Prefers rensaRio/patch/ on external storage and creates it if needed; if it still does not
     * exist, falls back to the internal files directory. Both results end with a separator.
     */
    public static String getPatchDir() {
        File pathDirFile = new File(rootDir + patchFolder);
        if (!pathDirFile.exists()){
            pathDirFile.mkdirs();
        }

        String patchDir;
        if (!pathDirFile.exists()) {
            File filesDirFile = new File(filesDir);
            if (!filesDirFile.exists()){
                filesDirFile.mkdirs();
            }
            patchDir = filesDir;
        } else {
            patchDir = rootDir + patchFolder;
        }

        return patchDir;
    }

    public static String getRunPackageName()
    {
        return "com.rensaRio.rensaRioRun";
    }

    public static String getBikePackageName()
    {
        return "com.rensaRio.rensaRioBike";
    }
}
