import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: runs the server stand-in (stubs/FibsServer.java) on a free port of this machine,
 * and plain connections to it that log in like a second user.
 */
final class StandIn implements AutoCloseable {

    final int port;
    private final Process process;

    StandIn(String... accounts) throws IOException {
        // Port argument 0 lets the system choose a free port; each account string, as in
        // "alice:secret", follows it.
        List<String> command = new ArrayList<>(List.of("java", "stubs/FibsServer.java", "0"));
        command.addAll(List.of(accounts));
        // Error output is merged into standard output, so whatever the process prints first is the
        // line read below.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        port = Integer.parseInt(line.replaceAll(".*127\\.0\\.0\\.1:(\\d+).*", "$1"));
    }

    /** Points the client's server setting at the stand-in. */
    void pointAt(ClientSettings settings) {
        settings.serverHost = "127.0.0.1";
        settings.serverPort = port;
    }

    /** A raw connection logged in as name with the given client name; its lines are collected. */
    Connection login(String clientName, String name, String password) throws IOException {
        Connection connection = new Connection(new Socket("127.0.0.1", port));
        // The login command carries, in order, the client name, 1008, the user name and the
        // password, all on one line.
        connection.send("login " + clientName + " 1008 " + name + " " + password);
        // Returns only after a line starting with 6 has arrived; otherwise waitFor fails after
        // about ten seconds.
        connection.waitFor(l -> l.startsWith("6"));
        return connection;
    }

    @Override
    public void close() {
        // The process is killed without waiting for it to exit.
        process.destroyForcibly();
    }

    /** Waits up to ten seconds for the condition, read on the Swing thread. */
    static void until(java.util.function.BooleanSupplier condition, String what) {
        boolean[] met = new boolean[1];
        for (int i = 0; i < 100; i++) {
            try {
                // The condition is evaluated on the event thread so that it reads Swing state
                // where Swing updates it; any exception it throws becomes an AssertionError.
                javax.swing.SwingUtilities.invokeAndWait(() -> met[0] = condition.getAsBoolean());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            if (met[0]) {
                return;
            }
            pause();
        }
        throw new AssertionError("timed out: " + what);
    }

    static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static final class Connection implements AutoCloseable {
        /**
         * The reader thread and waitFor both use this list, and both lock it before touching it.
         */
        final List<String> lines = new ArrayList<>();
        private final Socket socket;
        private final PrintWriter out;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // The reader stops at end of stream or at the IOException that closing the socket
            // causes.
            Thread reader = new Thread(() -> {
                try {
                    for (String l; (l = in.readLine()) != null; ) {
                        synchronized (lines) {
                            lines.add(l);
                        }
                    }
                } catch (IOException e) {
                }
            });
            // A daemon thread does not keep the JVM running after the tests finish.
            reader.setDaemon(true);
            reader.start();
        }

        void send(String command) {
            // Each line ends with a carriage return and line feed on every platform, where println
            // would use the platform's line separator.
            out.print(command + "\r\n");
            out.flush();
        }

        String waitFor(java.util.function.Predicate<String> test) {
            for (int i = 0; i < 100; i++) {
                synchronized (lines) {
                    // Each pass scans the whole list from the start, so a line that arrived before
                    // the call, or that an earlier call already returned, can match again.
                    for (String l : lines) {
                        if (test.test(l)) {
                            return l;
                        }
                    }
                }
                pause();
            }
            throw new AssertionError("no such line in " + lines);
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
