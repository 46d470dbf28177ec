package storage;

import com.calvotor.style.daguerre.application.DaguerreApp;

import java.io.File;

/**
 * The app's folders under its private files directory.
 */
public final class FileStorage {
    /** The files directory, ending with a separator */
    public static String getBasePath() {
        return DaguerreApp.instance.getFilesDir().getAbsolutePath() + "/";
    }

    /** The path of name inside the folder dir, which is made when missing */
    public static String getPath(String dir, String name) {
        File folder = new File(getBasePath(), dir);
        folder.mkdirs();
        return new File(folder, name).getPath();
    }

    /** True when less than 100 MB are free where the app writes its files */
    public static boolean isStorageLow() {
        return new File(getBasePath()).getUsableSpace() < 100L * 1024 * 1024;
    }
}
