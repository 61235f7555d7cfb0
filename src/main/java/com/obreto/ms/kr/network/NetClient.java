package com.obreto.ms.kr.network;

import com.obreto.ms.battle.GameView;

import java.util.ArrayList;

/**
 * A request queue. The builders in {@link NetworkRequests} fill a snapshot and hand it to
 * {@link #send}, which copies it into the next free slot of the buffer. Its {@link RequestThread}
 * posts requests[0] and reports the result through {@link #setResult}: an answer, whatever its
 * code, removes the request; no answer keeps it for the next pass. Finding no server for 5 s holds
 * the queue and asks for the network error dialog, whose RETRY calls {@link #reconnect}.
 */
public class NetClient {
    /** Result of a request that got no answer (no connection, or the connection failed). */
    static final int NO_ANSWER = Integer.MIN_VALUE;
    static final ArrayList<NetClient> clients = new ArrayList<>();

    ConfigSnapshot[] requests = new ConfigSnapshot[0];
    int requestCount;
    int queueLimit;
    /** Requests of a held queue, waiting for reconnect. */
    ConfigSnapshot[] held = new ConfigSnapshot[0];
    int heldCount;

    /** Failed attempts of the head request, and the time of the first of them (-1: none). */
    int sendAttempts;
    long sendStartTime = -1L;
    /** Time at which this queue last went from empty to busy (-1: empty). */
    long receiveStartTime = -1L;
    int queued;

    /** Mission progress rows {category, id, amount} that go out together as type 80. */
    int entryCount;
    int[][] entryTable = new int[50][3];
    /** Keys of a pending quest start (type 38) and mission upload (type 80); -1 when none. */
    long pendingId = -1L;
    long resetId = -1L;

    public NetClient() {
        synchronized (clients) {
            clients.add(this);
        }
    }

    void configure(int size) {
        setBufferSize(size);
    }

    synchronized void setBufferSize(int size) {
        requests = new ConfigSnapshot[size];
        held = new ConfigSnapshot[size];
        for (int i = 0; i < size; i++) {
            requests[i] = new ConfigSnapshot();
            held[i] = new ConfigSnapshot();
        }
        requestCount = 0;
        heldCount = 0;
        queueLimit = size;
    }

    void setQueueLimit(int limit) {
        queueLimit = Math.min(limit, requests.length);
    }

    ConfigSnapshot createSnapshot() {
        return new ConfigSnapshot();
    }

    /**
     * Queues a copy of the request; a full queue drops it. wait marks a request that the player
     * waits for, flag is kept with it.
     */
    synchronized void send(ConfigSnapshot request, boolean wait, boolean flag) {
        request.enabled = wait;
        request.flagged = flag;
        if (requestCount + heldCount >= queueLimit) {
            NetworkConstants.sendMessage(request.key, "queue full");
            return;
        }
        if (heldCount > 0) {
            ConfigSnapshot.copyFrom(request, held[heldCount++]);
            return;
        }
        if (requestCount == 0) {
            receiveStartTime = System.currentTimeMillis();
        }
        ConfigSnapshot.copyFrom(request, requests[requestCount++]);
        queued = requestCount;
    }

    /** Time since this queue went busy, 0 when it is empty. */
    long countdown() {
        return receiveStartTime < 0L ? 0L : System.currentTimeMillis() - receiveStartTime;
    }

    /**
     * Result of the head request: NO_ANSWER keeps it for another attempt; a code from the
     * dispatcher (1, a server's error code, or -1 for an answer it could not use) removes it. Due
     * mission uploads and quest starts go out once the queue is empty.
     */
    static void setResult(NetClient queue, int code) {
        synchronized (queue) {
            if (queue.requestCount == 0) {
                return;
            }
            if (code == NO_ANSWER) {
                if (queue.sendAttempts++ == 0) {
                    queue.sendStartTime = System.currentTimeMillis();
                }
                return;
            }
            queue.sendAttempts = 0;
            queue.sendStartTime = -1L;
            ConfigSnapshot done = queue.requests[0];
            System.arraycopy(queue.requests, 1, queue.requests, 0, queue.requestCount - 1);
            queue.requests[--queue.requestCount] = done;
            queue.queued = queue.requestCount;
            if (queue.requestCount == 0) {
                queue.receiveStartTime = -1L;
            }
        }
        queue.flushDue();
    }

    void flushDue() {
        if (requestCount > 0 || heldCount > 0) {
            return;
        }
        if (resetId != -1L && entryCount > 0) {
            NetworkRequests.sendSaveSlots(this);
        }
        if (pendingId != -1L) {
            NetworkRequests.sendQuestStart(this);
        }
    }

    void setFormationIndex(int key) {
        pendingId = key;
        flushDue();
    }

    /** Adds a mission progress row; it goes out with the next type 80 upload. */
    void setReserveSlots(int[] row, int key) {
        synchronized (this) {
            if (entryCount < entryTable.length) {
                System.arraycopy(row, 0, entryTable[entryCount++], 0, 3);
            }
            resetId = key;
        }
        flushDue();
    }

    /** Moves the queue aside after its head failed for too long; nothing is sent until reconnect. */
    synchronized void hold() {
        for (int i = 0; i < requestCount; i++) {
            ConfigSnapshot.copyFrom(requests[i], held[heldCount++]);
        }
        requestCount = 0;
        queued = 0;
        sendAttempts = 0;
        sendStartTime = -1L;
        receiveStartTime = -1L;
    }

    /**
     * RETRY of the network error dialog: every held queue sends again, from its failed request,
     * and a download whose manifest found no server asks for it again.
     */
    public void reconnect() {
        GameView.networkErrorShown = false;
        synchronized (clients) {
            for (NetClient client : clients) {
                client.resume();
            }
        }
        if (GameView.instance.networkHelper != null) {
            GameView.instance.networkHelper.retry();
        }
    }

    synchronized void resume() {
        for (int i = 0; i < heldCount && requestCount < requests.length; i++) {
            ConfigSnapshot.copyFrom(held[i], requests[requestCount++]);
        }
        if (heldCount > 0) {
            receiveStartTime = System.currentTimeMillis();
        }
        heldCount = 0;
        queued = requestCount;
    }
}
