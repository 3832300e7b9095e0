/*
 * Holds a cached file together with a text label, exposing the file through getFile.
 */
package com.dramerio.network.model;

import java.io.File;

public class CacheFile {
    public CacheFile(File file, String label){
        this.file = file;
        this.label = label;
    }

    private String label;
    private File file;

    public File getFile() {
        return file;
    }
}
