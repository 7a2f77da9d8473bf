/*
 * Holds the metadata of one attachment as mutable fields: the message id and jid it belongs to,
 * two file locations, name, extension, description and size.
 */
package org.landerix;

/**
 * A file sent or received with a message; one row of attachment_tb. filePath is the file on the
 * device, cacheFilePath its copy in the app cache.
 */
public class Attachment {
    private String msgid;
    private String jid;
    private String filePath;
    private String cacheFilePath;
    private String fileName;
    private String fileExtension;
    private String description;
    /**
     * A long, so sizes beyond the int range fit.
     */
    private long fileSize;

    /**
     * Leaves every field null and fileSize 0 until the setters fill them.
     */
    public Attachment() {
    }

    /**
     * The arguments take cacheFilePath before filePath, the reverse of the field order. Both are
     * Strings, so swapping them at a call site compiles and silently exchanges the two paths.
     */
    public Attachment(String msgid, String jid, String cacheFilePath, String filePath, String fileName, String fileExtension, String description, long fileSize) {
        this.msgid = msgid;
        this.jid = jid;
        this.cacheFilePath = cacheFilePath;
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileExtension = fileExtension;
        this.description = description;
        this.fileSize = fileSize;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCacheFilePath() {
        return cacheFilePath;
    }

    public void setCacheFilePath(String cacheFilePath) {
        this.cacheFilePath = cacheFilePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
