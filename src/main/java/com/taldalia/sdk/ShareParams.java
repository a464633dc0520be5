package com.taldalia.sdk;

/**
 * One share. The game's "content" is the summary the share SDK reads.
 */
public class ShareParams {
    private int shareType;
    private String title;
    private String content;
    private String sourceUrl;
    private String imageUrl;
    private String localUrl;
    private String appName;
    private String videoPath;
    private String extension;
    private String callBack;

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSummary() {
        return content;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCallBack() {
        return callBack;
    }

    @Override
    public String toString() {
        return "ShareParams{shareType=" + shareType + ", title=" + title + ", content=" + content
                + ", sourceUrl=" + sourceUrl + ", imageUrl=" + imageUrl + ", localUrl=" + localUrl
                + ", appName=" + appName + ", videoPath=" + videoPath + ", extension=" + extension + "}";
    }
}
