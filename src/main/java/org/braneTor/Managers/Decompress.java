package org.braneTor.Managers;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Entry names are appended directly to _location, so _location must already end with a separator
 * for files to land inside it. The constructor creates that directory up front.
 */
public class Decompress {
    private String _zipFile;
    private String _location;

    public Decompress(String zipFile, String location) {
        this._zipFile = zipFile;
        this._location = location;
        _dirChecker("");
    }

    /**
     * Extraire un fichier Zip dans un répertoire.
     *
     * @return Une liste des chemins des fichiers extraits.
     */
    public ArrayList<String> unzip() {
        ArrayList<String> zipedFilesList = new ArrayList<>();
        FileInputStream fin = null; // Le flux vers le fichier zip
        ZipInputStream zin = null; // Le flux pour lire le fichier à dézipper
        String fileName = null; // Nom du fichier en cours d'extraction

        try {
            fin = new FileInputStream(this._zipFile);
            zin = new ZipInputStream(fin);
            byte[] buffer = new byte[1024];
            ZipEntry ze;
            // The trailing separator keeps the prefix check exact: a sibling such as "/x/books2"
            // does not match the base "/x/books/".
            String basePath = new File(this._location).getCanonicalPath() + File.separator;

            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());
                // Ignorer les entrées qui sortiraient du répertoire de destination
                File target = new File(this._location + ze.getName());
                // Entries whose canonical path resolves outside the base, such as "../a", are
                // skipped silently and left out of the returned list.
                if (!target.getCanonicalPath().startsWith(basePath)) {
                    continue;
                }
                // Si c'est un répertoire, créer l'arborescence.
                if (ze.isDirectory()) {
                    // Directory entries are created but never added to the returned list.
                    this._dirChecker(ze.getName());
                } else {
                    fileName = ze.getName(); // Nom du fichier comme dans le zip
                    target.getParentFile().mkdirs();
                    // Flux vers le fichier extrait
                    FileOutputStream fOut = new FileOutputStream(this._location + fileName);
                    int count; // Nombre d'octets lu
                    // Lire le fichier, et l'écrire dans le fichier
                    while ((count = zin.read(buffer)) > 0) {
                        fOut.write(buffer, 0, count);
                        fOut.flush();
                    }
                    zin.closeEntry();
                    fOut.close();
                    // Only file entries are recorded, by their name as stored in the archive, not
                    // by full path.
                    zipedFilesList.add(fileName);
                }
            }
            zin.close();
            fin.close();

        } catch (Exception e) {
            // Any failure stops extraction. The file being written is removed; files already
            // written stay on disk, and the list of those is still returned.
            Log.e("Decompress", "unzip", e);
            if (fileName != null && !zipedFilesList.contains(fileName))
                new File(this._location + fileName).delete();
            try {
                if (fin != null) {
                    fin.close();
                }
                if (zin != null) {
                    zin.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return zipedFilesList;
    }

    /**
     * Vérifie si un répertoire existe. S'il n'existe pas, il est créé.
     *
     * @param dir
     */
    private void _dirChecker(String dir) {
        File f = new File(this._location + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
