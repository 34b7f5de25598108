package com.brilavan.core.common.download;

/**
 * State of a download: code 0 started, 1 progress (percent), 2 done (file path), 3 failed.
 */
public class DownloadStatus {
    private final int code;
    private final int progress;
    private final String path;

    /**
     * Package-private, so only the download package makes statuses. progress is 0 to 100, and is
     * 100 once done.
     */
    DownloadStatus(int code, int progress, String path) {
        this.code = code;
        this.progress = progress;
        this.path = path;
    }

    public int getCode() {
        return code;
    }

    public int getProgress() {
        return progress;
    }

    public String getPath() {
        return path;
    }
}
