package com.fenvilia.connectivity;

import com.fenvilia.services.CommonService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

/**
 * The TCP link to a network printer. It sends the service's print jobs and the bytes it is given,
 * and feeds what the printer sends into the data queue.
 */
class NetworkService {

    private final CommonService service;
    private final BlockingQueue<byte[]> dataQueue;
    private Socket socket;
    private OutputStream output;
    private Thread writer;

    /**
     * @param service   the printer service whose print jobs (CommonService.getJobQueue()) go over the link.
     * @param dataQueue receives each chunk the printer sends.
     */
    NetworkService(CommonService service, BlockingQueue<byte[]> dataQueue) {
        this.service = service;
        this.dataQueue = dataQueue;
    }

    /**
     * Connects to the printer, then reads and writes on threads of their own until close().
     */
    void connect(String host, int port) throws IOException {
        // The reader ends when the socket is closed or reaches end of stream; the writer ends only
        // when close() interrupts it.
        socket = new Socket(host, port);
        output = socket.getOutputStream();
        final InputStream input = socket.getInputStream();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] buffer = new byte[1024];
                try {
                    // Each chunk is copied because the next read reuses the buffer. The loop ends
                    // when read returns -1 at end of stream.
                    for (int n; (n = input.read(buffer)) > 0; ) {
                        dataQueue.put(Arrays.copyOf(buffer, n));
                    }
                } catch (IOException | InterruptedException e) {
                    // the link is closed
                }
            }
        }, "NetworkService-reader");
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Jobs go out one at a time, in queue order. write() drops I/O errors, so
                        // only an interrupt ends this loop.
                        write(service.getJobQueue().take().getData());
                    }
                } catch (InterruptedException e) {
                    // the link is closed
                }
            }
        }, "NetworkService-writer");
        // Daemon threads do not keep the JVM alive if close() is never called.
        reader.setDaemon(true);
        writer.setDaemon(true);
        reader.start();
        writer.start();
    }

    /**
     * Sends the bytes to the printer; does nothing while no connection is open, and a write error
     * is dropped.
     */
    synchronized void write(byte[] data) {
        // The method is synchronized so the writer thread and a direct caller never interleave
        // their bytes on the stream.
        if (output == null) {
            return;
        }
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            // the link is broken
        }
    }

    /**
     * Closes the connection and stops its threads.
     */
    void close() {
        // The interrupt ends the writer's take(). Closing the socket makes the reader's blocked
        // read throw, which ends the reader.
        if (writer != null) {
            writer.interrupt();
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
