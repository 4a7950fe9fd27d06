/*
 * Collects timing figures for one book download and renders them as a map or as text.
 * BookDownloader fills in the title, sizes and file count, then adds per-file latencies and the
 * total time, while the max-latency fields track the slowest file. Because it extends Exception,
 * each instance captures a stack trace when it is built.
 */
package com.taldaro.downloader;

import java.util.HashMap;

public class DownloadStats extends Exception {
    public long totalTime = 0;
    public long totalSize = 0;
    public long sizeDownloaded = 0;

    public int numberOfFile = 0;
    public long totalLatency;
    public long maxLatency = 0;
    /**
     * Holds the third argument from the call that set the current maximum, which is the totalFiles
     * value passed to recordLatency.
     */
    public long maxLatencyExist = 0;
    public String maxLatencyFile;
    public String title;
    public boolean isComplete;

    public void addLatency(long fileLatency, String fileURL, int totalFiles) {
        totalLatency += fileLatency;
        setMaxLatency(fileURL, fileLatency, totalFiles);
    }

    /**
     * Uses integer division: 1000 ms over 3 files gives 333. It returns 0 when there are no files
     * or no latency yet.
     */
    public int getAverageLatency() {
        int latency = 0;
        if (numberOfFile > 0 && totalLatency > 0) {
            latency = (int) (totalLatency / numberOfFile);
        }
        return latency;
    }


    /**
     * The strict comparison keeps the first file on ties, and a null URL is ignored even when it
     * is slower. Any query is cut off from a '?' after the first character, so "a.png?sig=x" is
     * stored as "a.png".
     */
    public void setMaxLatency(String fileURL, long maxLatency, int leftFiles) {
        if (this.maxLatency < maxLatency && fileURL != null) {
            int index = fileURL.indexOf("?");
            this.maxLatency = maxLatency;
            this.maxLatencyFile = index > 0 ? fileURL.substring(0, index) : fileURL;
            this.maxLatencyExist = leftFiles;
        }
    }

    /**
     * maxLatencyFile stays null until some latency is recorded, so its map value can be null.
     */
    public HashMap<String, String> toHashMap() {
        HashMap<String, String> statsHash = new HashMap<>();
        statsHash.put("Title", title);
        statsHash.put("Total Time", String.valueOf(totalTime));
        statsHash.put("Total Size", String.valueOf(totalSize));
        statsHash.put("Downloaded Before", String.valueOf(sizeDownloaded));
        statsHash.put("Number Of Files", String.valueOf(numberOfFile));
        statsHash.put("Total Latency", String.valueOf(totalLatency));
        statsHash.put("Max Latency", String.valueOf(maxLatency));
        statsHash.put("Max Latency File", maxLatencyFile);
        statsHash.put("Max Latency Exist", String.valueOf(maxLatencyExist));
        statsHash.put("Download Complete", String.valueOf(isComplete));

        return statsHash;
    }


    @Override
    public String toString() {
        return "Title : "  + title + "\n" +
                "Total Time : " + totalTime +
                "\nTotal Size : " + totalSize + " , Download From : " + sizeDownloaded +
                "\nTotal Latency : " + totalLatency + "\nFile Count : " + numberOfFile +
                "\nAverage Latency : " + getAverageLatency() +
                "\nMax Latency : " + maxLatency + " , File : "
                + maxLatencyFile + " , Exist : " + maxLatencyExist +
                " , Completed : " + isComplete;

    }
}
