/*
 * Unpacks a zip archive into a folder under ThemeHelper.getThemesDir(), replacing any folder of
 * the same name, and returns that folder, or null on failure. The folder name comes from the
 * package through ThemeHelper.toSafeName; without a package, it is the archive's file name without
 * its extension, plus "_theme". Each entry is resolved against the folder and skipped when its
 * canonical path falls outside it. Errors are logged and give null, and the zip stream is closed
 * in every case.
 */
package com.android.launcher3.dramerio.utilities;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a downloaded theme archive into the themes directory, under the package's safe name (or
 * the archive's name when there is no package). Entries that would land outside that folder are
 * skipped.
 */
public class ThemeExtractor {

    private final String archivePath;
    private final String packageName;

    public ThemeExtractor(Context context, String archivePath, String packageName) {
        this.archivePath = archivePath;
        this.packageName = packageName;
    }

    /**
     * @return the folder the theme was extracted to, or null when the archive cannot be read
     */
    public File extract() {
        File archive = new File(archivePath);
        String folderName = (packageName != null && packageName.length() > 0)
                ? ThemeHelper.toSafeName(packageName)
                : stripExtension(archive.getName()) + "_theme";
        File targetDir = new File(ThemeHelper.getThemesDir(), folderName);
        ZipInputStream zip = null;
        try {
            // If the archive itself lies in the themes directory under exactly the folder name
            // (for example, an extensionless file named after the safe package name), deleting the
            // folder would delete the archive, so "_theme" is appended instead.
            if (targetDir.getCanonicalPath().equals(archive.getCanonicalPath())) {
                // the archive itself has the folder's name
                targetDir = new File(ThemeHelper.getThemesDir(), folderName + "_theme");
            }
            if (targetDir.exists()) {
                com.android.launcher3.LauncherState.deleteFile(targetDir);
            }
            targetDir.mkdirs();
            // The trailing separator makes the prefix test match only paths inside the folder, not
            // a sibling such as "abc_theme2" when the folder is "abc_theme".
            String base = targetDir.getCanonicalPath() + File.separator;
            zip = new ZipInputStream(new FileInputStream(archive));
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                // An entry named "../x" resolves outside base and is skipped.
                if (!out.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created here because an archive can list a file without
                // listing its directory entry first.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int read;
                    // ZipInputStream.read returns -1 at the end of the current entry, not the
                    // whole archive, so this loop copies exactly one entry.
                    while ((read = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                } finally {
                    os.close();
                }
            }
            return targetDir;
        } catch (Exception e) {
            util.log.Logger.error(e.getMessage());
            return null;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * "theme.zip" gives "theme"; a name whose only dot is at index 0, such as ".zip", is kept
     * whole.
     */
    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
