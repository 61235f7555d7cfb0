/*
 * Keeps a local copy of the files listed in a server manifest up to date. A single thread steps
 * through the states in run. State 1 fetches the manifest bytes. State 2 parses them and compares
 * them with the stored index, queuing the entry indexes whose size or stamp differ. State 3 lets
 * four CdnWorker threads pull indexes from that queue and download each file, handing them out
 * through the synchronized takeNextIndex and reporting each finished file through the synchronized
 * updateEntry, which rewrites the stored index at once. Nothing happens while state is 0; work
 * starts only once state is set to 1.
 */
package com.obreto.ms.kr.network;

import android.content.Context;

import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.ByteReader;
import com.obreto.ms.battle.GameView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * CDN file downloader that fetches game assets from the CDN server.
 * Downloads the file index first, then downloads missing/outdated files
 * using multiple download worker threads.
 */
public class CdnDownloader extends Thread {

    // Worker configuration
    final int workerCount = 4;

    // CDN index storage
    CdnDownloader.CdnEntry[] localEntries;
    /**
     * Parallel to localEntries by index: this array holds what the manifest lists, localEntries
     * what the device is believed to hold, and a queue value k refers to position k in both.
     */
    CdnDownloader.CdnEntry[] remoteEntries;
    /**
     * Raw manifest body, held only between fetchManifest and parseManifest, which sets it back to
     * null.
     */
    byte[] manifestBytes;
    /**
     * 0 idle, 1 requesting the manifest, 2 parsing and comparing, 3 downloading; rejectManifest
     * sends it back to 1.
     */
    public int state;
    /**
     * Zero means no stall timer is running; otherwise run treats 10000 ms without a change as a
     * stall, in state 1 as well as in state 3.
     */
    public long lastActivityTime;

    /**
     * Byte length of the index that saveIndex writes, summed in parseManifest as 4 plus 24 plus
     * the name length for each entry.
     */
    private int manifestSize;
    private int storedCount;
    private String cacheDir;
    /**
     * Sub-step of state 2: 0 parses the manifest, 1 reads the stored index and builds the queue.
     */
    private int loadStage;

    Context context;
    private CdnDownloader.CdnWorker[] workers;
    private int entryCount;
    /**
     * Entry indexes to download; only the first queuedCount slots are used, and nextIndex marks
     * the next one to hand out.
     */
    int[] queue;
    public int queuedCount;
    public int nextIndex;
    /**
     * Set at the start of each manifest request so run does not start another one; after that only
     * retry clears it.
     */
    private boolean requesting;
    private long startTime;
    /**
     * Loop flag for run, cleared when downloading finishes or when nothing needs downloading.
     */
    public boolean running;

    // Download progress tracking
    public static long pendingBytes;
    /**
     * Used with pendingBytes for progress: pendingBytes sums the remote sizes of queued entries,
     * and this field adds each entry's size as its file finishes.
     */
    public static long downloadedBytes;

    public CdnDownloader(Context context) {
        this.context = context;
        entryCount = 0;
        state = 0;
        requesting = false;
        running = true;
        lastActivityTime = 0L;
        // Prefix joined with a file name to find that file on disk when reading or recording its
        // modification time.
        cacheDir = context.getFilesDir().toString() + StringResources.get("CDN.0");
    }

    /**
     * Creates download worker threads and marks all as active.
     */
    private void startWorkers() {
        workers = new CdnDownloader.CdnWorker[workerCount];
        for (int idx = 0; idx < workerCount; ++idx) {
            workers[idx] = new CdnDownloader.CdnWorker(idx);
            // Must be set before start, because the worker's run loop exits at once while active
            // is false.
            workers[idx].active = true;
            workers[idx].start();
        }
        // State 3 makes run watch for stalls and for the end of the queue.
        state = 3;
        startTime = System.currentTimeMillis();
    }

    /**
     * Releases download resources and stops the background download thread.
     */
    private void finishDownload() {
        int idx = 0;
        while (idx < workers.length) {
            workers[idx] = null;
            ++idx;
        }
        workers = null;
        // Ends run's loop; the workers have already stopped, since allWorkersDone held before this
        // call.
        running = false;
        lastActivityTime = 0L;
        NetworkConstants.logMessage(StringResources.get("CDN.1"), System.currentTimeMillis() - startTime + StringResources.get("CDN.2"));
    }

    public boolean isDownloading() {
        return false;
    }

    /** The network error dialog's RETRY: a manifest that found no server is asked for again. */
    public void retry() {
        requesting = false;
    }

    /**
     * Reads the whole manifest into manifestBytes, which is sized by the response's
     * Content-Length. Reaching the end of the stream moves run to state 2. On any exception
     * requesting stays true and lastActivityTime stays set, so run raises its timeout 10000 ms
     * after the request began.
     */
    private void fetchManifest() {
        requesting = true;
        lastActivityTime = System.currentTimeMillis();
        var url = new StringBuilder(String.valueOf(NetworkConstants.baseUrl)).append(StringResources.get("CDN.3")).toString();
        BufferedInputStream bufferedInputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            NetworkConstants.logMessage(StringResources.get("CDN.4"), url);
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream(), 8192);
            var bArr2 = new byte[httpURLConnection.getContentLength()];
            manifestBytes = new byte[httpURLConnection.getContentLength()];
            int offset = 0;
            do {
                // Each read fills the scratch buffer from its start, and the copy below appends
                // that chunk at offset, so the body lands in order.
                int offsetIO = bufferedInputStream.read(bArr2);
                if (offsetIO == -1) {
                    // End of stream is the only success exit; zeroing the timestamp keeps the
                    // state 1 timeout from firing later.
                    state = 2;
                    loadStage = 0;
                    lastActivityTime = 0L;
                    return;
                }
                System.arraycopy(bArr2, 0, manifestBytes, offset, offsetIO);
                offset += offsetIO;
            } while (true);
        } catch (Exception ex) {
            NetworkConstants.logMessage(StringResources.get("CDN.5"), StringResources.get("CDN.6") + ex);
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException ex3) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Rewrites the whole index file from localEntries: an entry count, then for each entry a name
     * length, the name, size, stamp, checksum and an 8-byte modification time. The buffer is sized
     * by manifestSize, so one entry with a 10-character name needs 4 + 24 + 10 = 38 bytes.
     * Failures are only logged.
     */
    private void saveIndex() {
        FileOutputStream fileOutputStream = null;
        try {
            var bArr = new byte[manifestSize];
            fileOutputStream = context.openFileOutput(StringResources.get("CDN.7"), 0);
            var dataOutputStream = new DataOutputStream(fileOutputStream);
            int offset = ByteReader.writeInt(bArr, entryCount, 0);
            int i = 0;
            while (i < entryCount) {
                offset = ByteReader.writeInt(bArr, localEntries[i].fileName.length(), offset);
                System.arraycopy(localEntries[i].fileName.getBytes(), 0, bArr, offset, localEntries[i].fileName.length());
                // The name bytes end at offset plus the name length, so the size is written right
                // after them.
                offset = ByteReader.writeInt(bArr, localEntries[i].size, offset + localEntries[i].fileName.length());
                offset = ByteReader.writeInt(bArr, localEntries[i].remoteStamp, offset);
                offset = ByteReader.writeInt(bArr, localEntries[i].remoteChecksum, offset);
                offset = ByteReader.writeLong(bArr, localEntries[i].localModified, offset);
                i++;
            }
            dataOutputStream.write(bArr);
            dataOutputStream.close();
            fileOutputStream.close();
        } catch (Exception ex) {
            NetworkConstants.logMessage(StringResources.get("CDN.8"), StringResources.get("CDN.9"));
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ex2) {
                }
            }
        }
    }

    /**
     * Applies a stored index, laid out the way saveIndex writes it, to localEntries, then queues
     * every entry whose remote size or stamp differs from the local one. Stored names that the
     * manifest does not list are skipped. An entry whose file is missing or whose modification
     * time no longer matches gets stamp -1, which forces a download. The caller must reset
     * queuedCount first, since this method appends to queue.
     */
    private void loadCachedIndex(byte[] buf) {
        FileInputStream fileInputStream;
        int offset = 0;
        storedCount = ByteReader.readInt(buf, 0);
        offset += 4;
        int i = 0;
        while (i < storedCount) {
            int strLen = ByteReader.readInt(buf, offset);
            offset += 4;
            var fileName = new String(buf, offset, strLen);
            int offset2 = offset + strLen;
            fileInputStream = null;
            for (int j = 0; j < entryCount; j++) {
                if (fileName.compareTo(localEntries[j].fileName) == 0) {
                    try {
                        // The stored size at offset2 is skipped; the size is taken from the file
                        // itself below.
                        localEntries[j].remoteStamp = ByteReader.readInt(buf, offset2 + 4);
                        localEntries[j].remoteChecksum = ByteReader.readInt(buf, offset2 + 8);
                        localEntries[j].localModified = ByteReader.readLong(buf, offset2 + 12);
                        var file = new File(new StringBuilder(String.valueOf(cacheDir)).append(localEntries[j].fileName).toString());
                        // A different modification time means the file changed after it was
                        // recorded, so the stored stamp no longer describes it.
                        if (localEntries[j].localModified == file.lastModified()) {
                            fileInputStream = new FileInputStream(file);
                            localEntries[j].size = fileInputStream.available();
                            fileInputStream.close();
                            fileInputStream = null;
                        } else {
                            localEntries[j].remoteStamp = -1;
                        }
                    } catch (Exception ex) {
                        System.err.println("[NOT FIND : " + fileName + "]");
                        localEntries[j].remoteStamp = -1;
                    } finally {
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (Exception ex2) {
                            }
                        }
                        fileInputStream = null;
                    }
                    // Ends the inner search after the first name match.
                    j = entryCount;
                }
            }
            i++;
            // Skips the 20 bytes after the name: size, stamp and checksum at 4 bytes each, plus
            // the 8-byte time.
            offset = offset2 + 20;
        }
        downloadedBytes = 0L;
        pendingBytes = 0L;
        for (int k = 0; k < entryCount; k++) {
            // For example, a remote entry of 500 bytes with stamp 7 against a local one with stamp
            // -1 is queued and adds 500 to pendingBytes.
            if (remoteEntries[k].size != localEntries[k].size || remoteEntries[k].remoteStamp != localEntries[k].remoteStamp) {
                pendingBytes += remoteEntries[k].size;
                int[] iArr = queue;
                int copyCount = queuedCount;
                queuedCount = copyCount + 1;
                iArr[copyCount] = k;
            }
        }
    }

    /**
     * Splits manifestBytes into remoteEntries and fresh localEntries with size 0 and stamp -1, so
     * every entry differs from the manifest until the stored index says otherwise. Any count or
     * name length that runs past the buffer goes to rejectManifest. On success the raw bytes are
     * dropped and loadStage moves to 1.
     */
    private void parseManifest() {
        if (manifestBytes == null || manifestBytes.length < 4) {
            rejectManifest();
            return;
        }
        // The count comes from the first 4 bytes; for a 100-byte manifest the check below accepts
        // at most (100 - 4) / 16 = 6 entries.
        entryCount = ByteReader.readInt(manifestBytes, 0);
        // Each entry takes at least 16 bytes: name length plus size, stamp and checksum
        if (entryCount < 0 || entryCount > (manifestBytes.length - 4) / 16) {
            rejectManifest();
            return;
        }
        remoteEntries = new CdnDownloader.CdnEntry[entryCount];
        localEntries = new CdnDownloader.CdnEntry[entryCount];
        queue = new int[entryCount];
        manifestSize = 4;
        int parseOffset = 4;
        int parseOffset2 = 0;
        while (parseOffset2 < entryCount) {
            remoteEntries[parseOffset2] = new CdnDownloader.CdnEntry();
            localEntries[parseOffset2] = new CdnDownloader.CdnEntry();
            int nameSize = ByteReader.readInt(manifestBytes, parseOffset);
            parseOffset += 4;
            // Leaves room for the name plus the three 4-byte fields after it; with 40 bytes left
            // after the length field, names of up to 28 bytes pass.
            if (nameSize < 0 || nameSize > manifestBytes.length - parseOffset - 12) {
                rejectManifest();
                return;
            }
            localEntries[parseOffset2].fileName = new String(manifestBytes, parseOffset, nameSize);
            remoteEntries[parseOffset2].fileName = localEntries[parseOffset2].fileName;
            parseOffset += nameSize;
            remoteEntries[parseOffset2].present = true;
            int offset2 = parseOffset;
            int size = ByteReader.readInt(manifestBytes, offset2);
            remoteEntries[parseOffset2].size = size;
            offset2 += 4;
            int stamp = ByteReader.readInt(manifestBytes, offset2);
            remoteEntries[parseOffset2].remoteStamp = stamp;
            offset2 += 4;
            int checksum = ByteReader.readInt(manifestBytes, offset2);
            remoteEntries[parseOffset2].remoteChecksum = checksum;
            offset2 += 4;
            localEntries[parseOffset2].size = 0;
            localEntries[parseOffset2].remoteStamp = -1;
            // Adds this entry's record size in the saved index, 24 plus the name length.
            manifestSize = 24 + nameSize + manifestSize;
            parseOffset2++;
            parseOffset = offset2;
        }
        manifestBytes = null;
        loadStage = 1;
    }

    /**
     * Drops a manifest that does not match its own declared layout and
     * returns to the request state, where the request timeout applies.
     */
    private void rejectManifest() {
        NetworkConstants.logMessage(StringResources.get("CDN.5"), StringResources.get("CDN.6") + entryCount);
        entryCount = 0;
        manifestBytes = null;
        loadStage = 0;
        state = 1;
        // requesting is still true, so no new fetch starts; this fresh timestamp starts the 10000
        // ms stall count in state 1 instead.
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Second step of state 2: reads the stored index file whole and hands it to loadCachedIndex,
     * or queues every entry when the file cannot be read. It then starts the workers if anything
     * is queued; otherwise it clears running, so run stops without downloading.
     */
    private void loadLocalManifest() {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = context.openFileInput(StringResources.get("CDN.10"));
            var bArr = new byte[fileInputStream.available()];
            var bufferedInputStream = new BufferedInputStream(fileInputStream);
            bufferedInputStream.read(bArr);
            bufferedInputStream.close();
            fileInputStream.close();
            // Reset before loadCachedIndex appends to the queue.
            queuedCount = 0;
            loadCachedIndex(bArr);
        } catch (Exception ex) {
            // No usable local index: queue every entry for download
            queuedCount = entryCount;
            pendingBytes = 0L;
            int offset = 0;
            while (offset < entryCount) {
                queue[offset] = offset;
                pendingBytes += remoteEntries[offset].size;
                offset++;
            }
            System.err.println(StringResources.get("CDN.11"));
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception ex2) {
                }
            }
        }
        // Workers start taking from the front of the queue.
        nextIndex = 0;
        if (queuedCount > 0) {
            startWorkers();
        } else {
            running = false;
        }
        NetworkConstants.logMessage(StringResources.get("CDN.12"), new StringBuilder(String.valueOf(queuedCount)).append(StringResources.get("CDN.13")).toString());
    }

    @Override
    public void run() {
        // Polls every 100 ms and does one step of the current state on each pass.
        while (running) {
            switch (state) {
                case 1:
                    if (!requesting) {
                        fetchManifest();
                        break;
                    } else if (lastActivityTime > 0 && System.currentTimeMillis() - lastActivityTime >= 10000) {
                        GameView.requestScene(300);
                        lastActivityTime = 0;
                        break;
                    }
                    break;
                case 2:
                    switch (loadStage) {
                        case 0:
                            parseManifest();
                            break;
                        case 1:
                            loadLocalManifest();
                            break;
                    }
                    break;
                case 3:
                    // Here a stall means no worker has taken an entry for 10000 ms. The message
                    // for language 0 or 1 is shown and the timestamp reset, so it repeats every
                    // 10000 ms while the stall lasts.
                    if (lastActivityTime > 0L && System.currentTimeMillis() - lastActivityTime >= 10000L) {
                        switch (GameView.language) {
                            case 0:
                                MessageDialog.show(StringResources.get("CDN.14"), 1);
                                break;
                            case 1:
                                MessageDialog.show(StringResources.get("CDN.15"), 1);
                                break;
                        }
                        lastActivityTime = System.currentTimeMillis();
                    }
                    // Both checks are needed: the queue can be empty while a worker still
                    // downloads its last file.
                    if (nextIndex >= queuedCount && allWorkersDone()) {
                        finishDownload();
                    }
                    break;
            }
            try {
                sleep(100L);
                Thread.yield();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * A worker clears active only after claimEntry gets -1, so true here means every worker found
     * the queue empty.
     */
    private boolean allWorkersDone() {
        int idx = 0;
        while (idx < workerCount) {
            if (workers[idx].active) {
                return false;
            }
            idx++;
        }
        return true;
    }

    /**
     * Synchronized, so two workers never get the same index; it returns -1 once nextIndex reaches
     * queuedCount, and each hand-out refreshes the stall timestamp.
     */
    private synchronized int takeNextIndex() {
        if (nextIndex >= queuedCount) {
            return -1;
        }
        int taken = queue[nextIndex];
        nextIndex++;
        lastActivityTime = System.currentTimeMillis();
        return taken;
    }

    /**
     * Copies a finished download's metadata into localEntries and rewrites the whole index after
     * every file. It shares its monitor with takeNextIndex, so index writes never overlap.
     */
    private synchronized void updateEntry(int index, CdnDownloader.CdnEntry entry) {
        localEntries[index].size = entry.size;
        localEntries[index].remoteStamp = entry.remoteStamp;
        localEntries[index].remoteChecksum = entry.remoteChecksum;
        localEntries[index].localModified = entry.localModified;
        saveIndex();
        downloadedBytes += entry.size;
    }

    /**
     * Entry in the CDN file list, holding file metadata
     * (name, size, version, check code, last modified date).
     */
    class CdnEntry {
        String fileName;
        boolean present;
        int size;
        /**
         * -1 on a local entry marks a file with no valid stored record, so the entry is queued
         * unless the manifest stamp is also -1.
         */
        int remoteStamp;
        int remoteChecksum;
        /**
         * File modification time recorded after download, compared with the file on disk when the
         * index is loaded again.
         */
        long localModified;
    }

    /**
     * Worker thread that downloads individual files from the CDN server
     * in parallel with other workers.
     */
    class CdnWorker extends Thread {
        /**
         * Loop flag for run, cleared by claimEntry when the queue is empty.
         */
        public boolean active = false;
        /**
         * -1 while the worker holds no entry; a failed download keeps the index, so the same file
         * is tried again on the next pass.
         */
        private int entryIndex = -1;
        private int workerId;

        public CdnWorker(int id) {
            workerId = id;
        }

        private void claimEntry() {
            entryIndex = takeNextIndex();
            if (entryIndex < 0) {
                active = false;
            }
        }

        /**
         * Copies the response byte by byte into a file named after the entry. Only a download that
         * reached the end of the stream without an exception updates the index and releases the
         * entry; on failure entryIndex stays set, so run retries the same file 10 ms later.
         */
        private void downloadEntry() {
            CdnDownloader.CdnEntry entry = remoteEntries[entryIndex];
            BufferedInputStream bufferedInputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            HttpURLConnection httpURLConnection = null;
            FileOutputStream fileOutputStream = null;
            var url = new StringBuilder(String.valueOf(NetworkConstants.baseUrl)).append(entry.fileName).toString();
            boolean downloaded = false;
            try {
                httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream(), 8192);
                fileOutputStream = context.openFileOutput(entry.fileName, 0);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 8192);
                int byte2 = bufferedInputStream.read();
                while (byte2 != -1) {
                    bufferedOutputStream.write(byte2);
                    byte2 = bufferedInputStream.read();
                }
                NetworkConstants.logMessage(StringResources.get("CDN.16") + workerId + StringResources.get("CDN.17") + (entryIndex + 1) + StringResources.get("CDN.18") + queuedCount, entry.fileName);
                downloaded = true;
            } catch (Exception ex) {
                NetworkConstants.logMessage(StringResources.get("CDN.19"), StringResources.get("CDN.20") + entry.fileName);
                NetworkConstants.logMessage(StringResources.get("CDN.21"), ex.toString());
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException ex2) {
                    }
                }
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (IOException ex4) {
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception ex6) {
                    }
                }
            }
            if (downloaded) {
                java.io.File f = new java.io.File(CdnDownloader.this.cacheDir + entry.fileName);
                // Recorded so that a later loadCachedIndex can tell whether the file changed
                // since.
                entry.localModified = f.lastModified();
                CdnDownloader.this.updateEntry(entryIndex, entry);
                entryIndex = -1;
            }
        }

        @Override
        public void run() {
            // Claims an entry only when holding none, so a failed entry is retried rather than
            // replaced.
            while (active) {
                if (entryIndex < 0) {
                    claimEntry();
                }
                if (entryIndex >= 0) {
                    downloadEntry();
                }
                try {
                    sleep(10L);
                    Thread.yield();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
