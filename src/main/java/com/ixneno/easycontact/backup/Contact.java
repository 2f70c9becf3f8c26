package com.ixneno.easycontact.backup;

/**
 * One row of the backup history: the file name, its last-modified time and its size, as text.
 */
public class Contact {

    private String filename;
    private String time;
    private String filesize;

    public Contact(String filename, String time, String filesize) {
        this.filename = filename;
        this.time = time;
        this.filesize = filesize;
    }

    public String getFilename() {
        return filename;
    }

    public String getTime() {
        return time;
    }

    public String getFilesize() {
        return filesize;
    }
}
