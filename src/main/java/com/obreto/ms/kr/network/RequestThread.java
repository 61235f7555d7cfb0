/*
 * Runs a background loop, started by its own constructor, that sends queued requests over HTTP one
 * at a time and feeds each answer to the PacketDispatcher. Each pass first checks the send and
 * receive timeouts kept in the NetClient. Then, if requestCount is positive, it posts the
 * form-encoded extras of requests[0] to the URL in its key, reads the whole body, dispatches it
 * and records the code with NetClient.setResult. The loop reads requests[0] but does not change
 * the queue itself. Between passes it sleeps 50 ms, and it has no exit.
 */
package com.obreto.ms.kr.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class RequestThread extends Thread {

    PacketDispatcher dispatcher;
    NetClient requestQueue;

    public RequestThread(PacketDispatcher dispatcher, NetClient requestQueue) {
        super();
        this.dispatcher = dispatcher;
        this.requestQueue = requestQueue;

        // start() is called last, after both fields are assigned, so run() sees them set; the
        // thread runs as soon as the object exists.
        this.start();
    }

    private void checkSendTimeout() {
        // Checked only while a send attempt is counted and a start time is recorded (a negative
        // time means none). Math.abs keeps the elapsed time non-negative if the clock steps back.
        // For example, a start of 1000 and a clock of 6500 give 5500, which reaches the 5000 ms
        // limit.
        if (requestQueue.sendAttempts > 0) {
            if (requestQueue.sendStartTime >= 0L) {
                long sendTime = System.currentTimeMillis();
                sendTime = Math.abs(sendTime - requestQueue.sendStartTime);

                if (sendTime >= 5000L) {
                    NetworkRequests.onSendTimeout(requestQueue);
                }
            }
        }
    }

    private void checkReceiveTimeout() {
        // Unlike the send check, this needs no attempt count, and its limit is 2000 ms; both
        // checks run on every pass of the loop.
        if (requestQueue.receiveStartTime >= 0L) {
            long sendTime = System.currentTimeMillis();
            sendTime = Math.abs(sendTime - requestQueue.receiveStartTime);

            if (sendTime >= 2000L) {
                NetworkRequests.onReceiveTimeout(requestQueue);
            }
        }
    }

    /**
     * Joins each key, a separator and the URL-encoded text of its value, with a joining separator
     * only between pairs, never after the last. A null value is sent as the text null, an empty
     * map gives an empty string, and a null map returns a fixed string. Pair order follows the
     * map's key iteration order.
     */
    protected String buildQuery(Map<String, Object> data) throws IOException {
        StringBuilder str = new StringBuilder();
        Iterator<String> ito;

        if (data != null) {
            ito = data.keySet().iterator();

            while (ito.hasNext()) {
                String key = ito.next();
                str.append(key);
                str.append(StringTable.getString("NetCom.1"));
                str.append(URLEncoder.encode(String.valueOf(data.get(key)), StringTable.getString("NetCom.2")));

                if (ito.hasNext()) {
                    str.append(StringTable.getString("NetCom.3"));
                }
            }

            return str.toString();
        } else {
            return StringTable.getString("NetCom.0");
        }
    }

    // Posts the first queued request and hands the response to the dispatcher.
    @Override
    public void run() {
        String server;
        long sleepTime = 50L;

        HttpURLConnection header = null;
        OutputStream os = null;
        BufferedReader received = null;
        ConfigSnapshot requestLine;

        while (true) {
            checkSendTimeout();
            checkReceiveTimeout();

            if (requestQueue.requestCount > 0) {
                requestLine = requestQueue.requests[0];

                // A count of -1 leaves the shared status value as it was.
                if (requestLine.count != -1) {
                    NetworkFacade.status = requestLine.count;
                }

                try {
                    NetworkConstants.sendMessage(StringTable.getString("NetCom.4") + requestLine.type,
                            requestLine.key + StringTable.getString("NetCom.5") + requestLine.extras.toString() + StringTable.getString("NetCom.6")
                                    + requestLine.extras.toString().length() + StringTable.getString("NetCom.7"));
                    header = (HttpURLConnection) (new URL(requestLine.key)).openConnection();
                    header.setRequestMethod(StringTable.getString("NetCom.8"));
                    header.setDoInput(true);
                    header.setDoOutput(true);
                    // mode is used as the connect timeout and the read timeout in milliseconds.
                    header.setConnectTimeout(requestLine.mode);
                    // For HttpURLConnection a mode of 0 means no timeout at all, so the request
                    // could wait indefinitely.
                    header.setReadTimeout(requestLine.mode);

                    String body = buildQuery(requestLine.extras);
                    os = header.getOutputStream();
                    os.write(body.getBytes(StringTable.getString("NetCom.9")));
                    os.flush();
                    os.close();
                    os = null;
                    // The connection is already open from getOutputStream, so connect() adds
                    // nothing here.
                    header.connect();

                    // getInputStream throws for an HTTP error status, which sends the request to
                    // the catch and records NO_ANSWER.
                    received = new BufferedReader(new InputStreamReader(header.getInputStream()));
                    server = StringTable.getString("NetCom.10");
                    StringTable.getString("NetCom.11");

                    // readLine strips line endings and the lines are joined as they are, so a
                    // multi-line body arrives without its line breaks.
                    while (true) {
                        String line = received.readLine();
                        if (line == null) {
                            break;
                        }
                        server += line;
                    }

                    received.close();

                    int code = -1;

                    // An empty body is never dispatched; the code stays -1 and is still recorded
                    // as the result.
                    if (server.length() > 0) {
                        code = dispatcher.dispatch(requestLine, server);
                        NetworkConstants.portNumber = server;
                    }

                    NetworkConstants.portNumber = StringTable.getString("NetCom.12") + NetworkFacade.status + StringTable.getString("NetCom.13") + code;
                    NetClient.setResult(requestQueue, code);
                    NetworkConstants.sendMessage(StringTable.getString("NetCom.14"), code + StringTable.getString("NetCom.15") + requestQueue.requestCount + StringTable.getString("NetCom.16"));
                } catch (Exception ex) {
                    StringBuilder msg = new StringBuilder(String.valueOf(StringTable.getString("NetCom.17")));
                    msg.append(ex.toString());
                    msg.append(StringTable.getString("NetCom.18"));
                    msg.append(requestLine.count);
                    msg.append(StringTable.getString("NetCom.19"));

                    System.err.println(msg);
                    // A failure while sending or reading leaves the request without an answer.
                    NetClient.setResult(requestQueue, NetClient.NO_ANSWER);
                } finally {
                    // Each close is attempted on its own with errors ignored, so a failing close
                    // cannot skip the disconnect.
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } catch (Exception ex) {
                    }

                    try {
                        if (received != null) {
                            received.close();
                        }
                    } catch (Exception ex) {
                    }

                    if (header != null) {
                        header.disconnect();
                    }
                }
            }

            // Interruption is caught and ignored, so interrupting the thread does not end the
            // loop.
            try {
                Thread.sleep(sleepTime);
                Thread.yield();
            } catch (Exception ex) {
            }
        }
    }
}
