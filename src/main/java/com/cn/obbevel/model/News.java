package com.cn.obbevel.model;

import com.google.gson.annotations.SerializedName;

/**
 * A home banner news item: its text and the picture file.
 */
public class News {
    @SerializedName("content")
    private String mContent;
    @SerializedName("file")
    private File mFile;

    public String getContent() {
        return mContent;
    }

    public File getFile() {
        return mFile;
    }

    public static class File {
        @SerializedName("filePath")
        private String mFilePath;

        public String getFilePath() {
            return mFilePath;
        }
    }
}
