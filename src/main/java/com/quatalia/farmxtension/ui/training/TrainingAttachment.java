package com.quatalia.farmxtension.ui.training;

/**
 * One photo of a training day: its stored path, relative to the app's folder and to the file
 * storage ("file.jpg" or "dir/sub/file.jpg").
 */
public class TrainingAttachment {

    private String fileNameUrl;

    public String getFileNameUrl() {
        return fileNameUrl;
    }

    public void setFileNameUrl(String fileNameUrl) {
        this.fileNameUrl = fileNameUrl;
    }
}
