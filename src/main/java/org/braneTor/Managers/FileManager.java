package org.braneTor.Managers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.braneTor.braneTorBooks.Activity.Settings;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.Functions;

/**
 * Classe qui contient un ensemble de fonctions pour la gestion des fichiers et
 * répertoires
 *
 */
public class FileManager {

    /**
     * Only the Cancel button in showCopyBook sets this flag, and nothing in this class resets it.
     */
    static boolean cancel = false;

    /**
     * Copier un fichier depuis les assets, stocké en parties numérotées
     * (nom.0, nom.1, ...), vers le répertoire indiqué.
     *
     * @param context
     * @param path
     * @throws Exception
     */
    public static void copyFromAssets(final Context context, String path, String database, String fileExtension) throws Exception {
        byte sbyte[];
        InputStream inStream;
        OutputStream outStream;
        int i;
        sbyte = new byte[1024];

        if (isMountedMedia(context)) {
            inStream = null;
            int currrent = 0;
            makeDir(path);
            outStream = new FileOutputStream(new File(path + "" + fileExtension));
            while (true) {
                try {
                    // The index is used first and then incremented, so the first part read is
                    // always ".0".
                    inStream = context.getAssets().open(database + fileExtension + "." + currrent++);
                } catch (Exception e) {
                    outStream.close();
                    inStream.close();
                    return;
                }
                while ((i = inStream.read(sbyte)) > 0) {
                    outStream.write(sbyte, 0, i);
                    outStream.flush();
                }
                inStream.close();
            }
        }
    }

    public static ArrayList<String> unzip(String zipFile, String location, boolean delete)
    {
        ArrayList<String> zipedFileslist = new Decompress(zipFile, location).unzip();

        // The archive is deleted whether or not extraction succeeded.
        if (delete)
            new File(zipFile).delete();

        return zipedFileslist;
    }

    /**
     * Vérifier si le stockage externe est accessible et monté
     *
     * @param context
     * @return isAvailable
     */
    public synchronized static boolean isMountedMedia(final Context context) {
        // flag
        boolean isAvailable = false;
        try {
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                isAvailable = true;
            }
        } catch (Exception ignore) {
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * Créer un nouveau répertoire s'il n'existe pas déjà.
     *
     * @param storagePath
     * @return boolean
     */
    public static boolean makeDir(String storagePath) {
        File book = new File(storagePath);
        // This also returns false when the directory already exists, so false does not always mean
        // failure.
        return !book.isDirectory() && book.mkdirs();
    }

    /**
     * Vérifier si un fichier ou un répertoire existe
     *
     * @param path
     * @return
     */
    public static boolean isExist(String path) {
        File f = new File(path);
        return f.exists();
    }

    /**
     * Avoir le chemin du répertoire dans lequel se trouve les livres par
     * défaut.
     *
     * @param context
     * @return
     */
    public static String getProjectFolder(Context context) {
        File folder = new File(FileManager.getDefaultStoragePath(context));
        // Each call stores the folder and resets the copy status to 0.
        Settings.setProjectFolder(context, folder.getPath() + "/");
        Settings.setCopyStatus(context, 0);
        return folder.getPath() + "/";
    }

    /**
     * Vérifier si le stockage externe est accessible en lecture/écriture ou
     * seulement en lecture.
     */
    public static boolean isExternalStorageAvailable() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Nous pouvons lire et écrire dans la media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Il ne peut pas écrire, mais nous pouvons au moins le lire
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Il ne correspond pas à l'un auquel nous avons besoin
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        // A read-only mount counts as unavailable here.
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    /**
     * Supprimer un fichier ou un dossier
     *
     * @param path
     * @return boolean
     */
    public static boolean delete(String path) {
        // A missing path counts as success. File.delete returns false for a non-empty directory.
        if (FileManager.isExist(path)) {
            File f = new File(path);
            return f.delete();
        } else {
            return true;
        }

    }

    /**
     * Copier un fichier.
     *
     * @param source
     * @param dest
     * @return boolean
     */
    public static boolean copy(String source, String dest) {

        boolean status = false;
        if (!isExist(source)) {
            return status;
        }
        // dest must contain '/'. Otherwise substring(0, -1) throws before the try block.
        makeDir(dest.substring(0, dest.lastIndexOf("/")));
        try {
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            in.close();
            out.close();

            status = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return status;
    }

    /**
     * Créer une boîte de dialogue pour la copie de nouveaux livres
     *
     * @param context
     * @param title
     * @param dialog
     * @param val
     */
    private static void showCopyBook(final Context context, String title, ProgressDialog dialog, int val) {
        dialog.setMessage(title);
        // A horizontal bar, filled up to val.
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setButton(context.getResources().getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int i) {
                        Functions.downloadState = false;
                        cancel = true;
                        Settings.setCopyFail(context, true);

                    }
                });
        // Dismissing the dialog with the back key does not run the Cancel listener, so the flags
        // stay unchanged.
        dialog.setCancelable(true);
        dialog.setMax(val);
        dialog.show();
    }

    /**
     * Points de montage externes : renvoie toujours une liste vide.
     *
     * @return ArrayList<String>
     */
    public static ArrayList<String> getExternalMounts() {
        return new ArrayList<String>();
    }

    /**
     * Avoir la taille d'un dossier.
     *
     * @param folder
     * @return long
     */
    public static long getFolderSize(File folder) {
        // initialize the size
        long size = 0;

        // Tous les fils/dossiers dans le répertoire
        File[] fileList = folder.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            // si le dossier contient d'autres dossiers,
            // Ajoute à sa taille totale de manière récursive
            if (fileList[i].isFile()) {
                size = size + fileList[i].length();
            } else {
                // Recurses into subfolders, so the total in bytes covers the whole tree.
                size = size + getFolderSize(fileList[i]);
            }
        }

        // Renvoyer la taille
        return size;
    }

    /**
     * Avoir l'espace libre dans la mémoire de stockage.
     *
     * @param path
     * @return long
     */
    public static long getStorageFreeSpace(String path) {
        StatFs stat = new StatFs(path);
        long filesystemSize;
        // Both factors are cast before multiplying. For example, 4096 × 1,000,000 blocks is
        // 4,096,000,000 bytes, which is above the int maximum of 2,147,483,647.
        filesystemSize = (long) stat.getBlockSize()
                * (long) stat.getAvailableBlocks();

        return filesystemSize;
    }

    /**
     * Vérifier si l'espace restant est suffisant.
     *
     * @param sourcePath
     * @param storagePath
     * @return boolean
     */
    public static boolean isEnoughSpaceAvailable(String sourcePath,
                                                 String storagePath) {

        long sourceLength = 0, destLength = 0;
        File sourceDirectory = new File(sourcePath);

        sourceLength = getFolderSize(sourceDirectory);
        destLength = getStorageFreeSpace(storagePath);

        // The comparison is strict, so free space exactly equal to the folder size returns false.
        if (destLength > sourceLength)
            return true;
        else
            return false;

    }

    public static String getDefaultStoragePath(Context context) {
        // For example, files dir "/d/files" and package "p" give "/d/files/p/Books/", with a
        // trailing slash. getDefaultStoragePathOnly omits the final slash.
        return context.getFilesDir().getAbsolutePath() + "/" + context.getPackageName() + "/Books/";
    }

    public static String getDefaultStoragePathDatabase(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/" + context.getPackageName() + "/databases/";
    }

    public static String getDefaultStoragePathOnly(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/" + context.getPackageName();
    }
}
