/*
 * Finds network printers by UDP broadcast and returns the IPv4 addresses of those that reply
 * within a time limit. For each flag bit set in searchPrinters, a sender task broadcasts a fixed
 * request every 500 ms, and a receiver task on the same socket turns each reply datagram into a
 * SearchResponse in a list that both receivers share. The executor runs all tasks until the
 * timeout and then cancels them. The sender's finally block closes the shared socket, which makes
 * any receive still blocked on it throw. The result is the set of distinct addresses parsed from
 * the collected replies.
 */
package com.fenvilia.config;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class NetworkSearcher {

    /**
     * The flags can be combined: FLAG_PRINTER_REGISTER | FLAG_FIND_DEVICE is 3 and runs both
     * searches. A value of 0 starts no tasks and yields an empty set.
     */
    public static final byte FLAG_PRINTER_REGISTER = 1;
    public static final byte FLAG_FIND_DEVICE = 1 << 1;


    private static final String TAG = "NetworkSearcher";

    // find
    private static final String FIND_COMMAND = "FIND";
    private static final String IMIN_COMMAND = "IMIN";
    /**
     * Each search binds its local port, so a second search with the same flag running at the same
     * time fails with a SocketException from the DatagramSocket constructor.
     */
    private static final int FIND_SEND_PORT = 48780;
    private static final int FIND_REMOTE_PORT = 48781;

    // printer register
    private static final String PRT_REG_REQUEST = "__[I_F]__[PRT_REG]";
    private static final String REG_RESPONSE = "__[I_F]__[REG_RSP]";
    private static final int PRINTER_SEND_PORT = 9000;
    private static final int PRINTER_REMOTE_PORT = 3337;

    /**
     * With a 2000 ms timeout, a sender sends at about 0, 500, 1000 and 1500 ms, roughly four
     * packets, before it is cancelled.
     */
    private static final int SEND_INTERVAL_MS = 500;

    private class SenderCallable implements Callable<Void> {

        final DatagramSocket socket;
        final byte[] packetData;
        final int remotePort;

        public SenderCallable(DatagramSocket socket, byte[] packetData, int remotePort) {
            this.socket = socket;
            this.packetData = packetData;
            this.remotePort = remotePort;
        }

        @Override
        public Void call() throws IOException, InterruptedException {
            return broadcastPackets();
        }

        public Void broadcastPackets() throws IOException, InterruptedException {
            socket.setBroadcast(true);
            // The setting networksearcher.address points runs and tests at another address, such as 127.0.0.1.
            final DatagramPacket packet = new DatagramPacket(packetData, packetData.length, InetAddress.getByName(System.getProperty("networksearcher.address", "255.255.255.255")), remotePort);

            try {
                // The loop usually ends when Thread.sleep throws InterruptedException after
                // invokeAll cancels the task. The null return is reached only if the interrupt
                // lands after sleep returns and before the loop check.
                while (!Thread.currentThread().isInterrupted()) {
                    socket.send(packet);
                    Thread.sleep(SEND_INTERVAL_MS);
                }
                return null;
            } finally {
                socket.close();
            }
        }
    }

    private class ReceiverCallable implements Callable<Void> {

        final DatagramSocket socket;
        final byte[] expectedReply;
        final int timeoutMs;
        final List<SearchResponse> responses;

        public ReceiverCallable(DatagramSocket socket, byte[] expectedReply, int timeoutMs, List<SearchResponse> responses) {
            this.socket = socket;
            this.expectedReply = expectedReply;
            this.timeoutMs = timeoutMs;
            this.responses = responses;
        }

        @Override
        public Void call() throws IOException {
            return receiveResponses();
        }

        public Void receiveResponses() throws IOException {
            // SO_TIMEOUT applies to each receive call on its own. If no datagram arrives for
            // timeoutMs, receive throws SocketTimeoutException, the task ends with that failure,
            // and the socket is closed.
            socket.setSoTimeout(timeoutMs);
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    // A reply longer than 1024 bytes is cut to the buffer size. A shorter one
                    // leaves the rest of the buffer zero, and SearchResponse reads those zeros as
                    // field bytes.
                    final byte[] buffer = new byte[1024];
                    final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    // expectedReply supplies only the length of the text header that
                    // SearchResponse skips before its fields; for example, it is 4 bytes for IMIN.
                    final SearchResponse response = new SearchResponse(expectedReply, buffer);
                    responses.add(response);
                }
                return null;
            } finally {
                socket.close();
            }
        }
    }

    public Set<CharSequence> searchPrinters(int timeoutMs, byte flags) throws InterruptedException, SocketException {

        // Tasks are added in pairs, sender then receiver, so index 0 is the FIND sender whenever
        // the FIND flag was set.
        final List<Callable<Void>> collaborators = new LinkedList<Callable<Void>>();
        // Both receivers add to it at once when both flags are set.
        final List<SearchResponse> responses = Collections.synchronizedList(new LinkedList<SearchResponse>());

        if ((flags & FLAG_FIND_DEVICE) == FLAG_FIND_DEVICE) {
            // One socket per search type both sends and receives, so replies sent back to the
            // request's source port reach the receiver.
            final DatagramSocket sendSocket = new DatagramSocket(FIND_SEND_PORT);
            collaborators.add(new SenderCallable(sendSocket, FIND_COMMAND.getBytes(), FIND_REMOTE_PORT));
            collaborators.add(new ReceiverCallable(sendSocket, IMIN_COMMAND.getBytes(), timeoutMs, responses));
        }

        if ((flags & FLAG_PRINTER_REGISTER) == FLAG_PRINTER_REGISTER) {
            final DatagramSocket sendSocket;
            try {
                sendSocket = new DatagramSocket(PRINTER_SEND_PORT);
            } catch (final SocketException e) {
                // Frees the FIND socket bound above, or its port stays taken for later searches.
                if (!collaborators.isEmpty()) ((SenderCallable) collaborators.get(0)).socket.close();
                throw e;
            }
            collaborators.add(new SenderCallable(sendSocket, PRT_REG_REQUEST.getBytes(), PRINTER_REMOTE_PORT));
            collaborators.add(new ReceiverCallable(sendSocket, REG_RESPONSE.getBytes(), timeoutMs, responses));
        }

        // A cached pool starts a thread for each task, so all senders and receivers run at the
        // same time, and no receiver waits behind a sender that loops until it is cancelled.
        final ExecutorService executor = Executors.newCachedThreadPool();
        try {
            // invokeAll blocks until every task ends or timeoutMs passes, then cancels the
            // unfinished tasks with interrupts. The futures are returned in task order.
            for (final Future<Void> future : executor.invokeAll(collaborators, timeoutMs, TimeUnit.MILLISECONDS)) {
                try {
                    // get only drains each outcome. Cancellations and task failures are ignored,
                    // so a search in which every task fails still returns whatever replies were
                    // collected.
                    future.get();
                } catch (CancellationException e) {
                    // Cancelled when the search time is over
                } catch (ExecutionException e) {
                    // A failed task does not stop the search
                }
            }

            // A set drops duplicate addresses; a printer that answers several broadcasts adds one
            // response for each reply.
            final Set<CharSequence> addresses = new HashSet<CharSequence>();
            // A cancelled receiver may still be adding a reply that came as the time ran out.
            synchronized (responses) {
                for (final SearchResponse response : responses) {
                    addresses.add(response.getIpAddress());
                }
            }

            return Collections.unmodifiableSet(addresses);

        } finally {
            // shutdown accepts no new tasks. The loop then waits up to timeoutMs at a time for the
            // cancelled tasks to end; if interrupted, it restores the interrupt flag and stops
            // waiting.
            executor.shutdown();
            boolean finished = false;
            while (!finished) {
                try {
                    finished = executor.awaitTermination(timeoutMs, TimeUnit.MILLISECONDS);
                } catch (final InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }
}
