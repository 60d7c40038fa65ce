/*
 * A plain stand-in for the backgammon server, for local runs and tests only.
 *
 * It speaks the line protocol the client parses (the numbered CLIP codes and the English sentences
 * the client matches), listens on 127.0.0.1 only, checks no backgammon rules and keeps no rating
 * maths: every rating is 1500.00 and every experience 0. Moves are applied as given; it only
 * refuses a step that leaves no checker to move or lands on two or more opposing checkers, because
 * such a position cannot be written in a board line, and a move of fewer steps than the board
 * line's field 49 (the steps of the roll that this check takes); a roll with none passes the turn.
 * Everything it sends is built from what its clients send and from its own dice. Lines end in
 * CR LF, as the client's readers expect.
 *
 * Usage: java stubs/FibsServer.java PORT [ACCOUNTS_FILE] [NAME:PASSWORD ...]
 *   PORT 0 picks a free port (printed on standard output).
 *   ACCOUNTS_FILE holds "NAME PASSWORD" lines. Accounts registered through a 'guest' login are
 *   kept in memory and appended to that file when one was given. Toggles, email addresses,
 *   saved matches and stored messages live in memory only. The accounts given at the start count
 *   as logged out at that time.
 *
 * Board lines follow board style 3. The 26 point fields are the same for both players: side O
 * (the inviter) has positive counts and moves from 24 to 1 (home 0, bar 25), side X has negative
 * counts and moves from 1 to 24 (home 25, bar 0). Bar checkers are kept in fields 25 (O) and 0 (X).
 * Each receiver gets its own colour, direction, dice, scores and "You" name. Moves may be typed in
 * the mover's own numbering (24 to 1, "bar", "off") or in the board's; the opponent is told them
 * in the board's numbering.
 */

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Runs one thread per connection, and each line is handled under the shared LOCK, so the static
 * maps of accounts, online sessions, saved matches and mailboxes change one line at a time. A
 * Session moves from the login and guest registration states to online, then hands each line to
 * command. Match commands update a Match shared by its two players and fan lines out through each,
 * which builds a separate text per receiver and side. A match that is left or dropped midway is
 * kept in saved under the lower-cased name pair until a join resumes it. A join with a match
 * length discards any saved match for that pair.
 */
public class FibsServer {

    static final Object LOCK = new Object();
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final List<Session> online = new ArrayList<>();
    static final Map<String, Match> saved = new HashMap<>();
    static final Map<String, List<String>> mailbox = new HashMap<>();
    static final Random random = new Random();
    static File accountsFile;

    static final List<String> TOGGLES = List.of("allowpip", "autoboard", "autodouble", "automove", "bell",
        "crawford", "double", "greedy", "moreboards", "moves", "notify", "ratings", "ready", "report", "silent");
    /** The sentences the client recognises, {on, off}. Other toggles get a plain sentence. */
    static final Map<String, String[]> TOGGLE_TEXT = Map.of(
        "ready", new String[] {"** You're now ready to invite or join someone.", "** You're now refusing to play with someone."},
        "silent", new String[] {"** You won't hear what other players shout.", "** You will hear what other players shout."},
        "notify", new String[] {"** You'll be notified when new users log in.", "** You won't be notified when new users log in."},
        "report", new String[] {"** You will be informed about starting and ending matches.",
            "** You won't be informed about starting and ending matches."},
        "automove", new String[] {"** Forced moves will be done automatically.",
            "** Forced moves won't be done automatically."});
    /** The fields of the "2" line after the name, in protocol order. */
    static final String[] SETTINGS = {"allowpip", "autoboard", "autodouble", "automove", "away", "bell",
        "crawford", "double", "experience", "greedy", "moreboards", "moves", "notify", "rating", "ratings",
        "ready", "redoubles", "report", "silent", "timezone"};

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/FibsServer.java PORT [ACCOUNTS_FILE] [NAME:PASSWORD ...]");
            System.exit(2);
        }
        for (int i = 1; i < args.length; i++) {
            File f = new File(args[i]);
            int colon = args[i].indexOf(':');
            if (!f.isFile() && colon > 0) {
                addAccount(args[i].substring(0, colon), args[i].substring(colon + 1));
                continue;
            }
            accountsFile = f;
            for (String l : f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1) : List.<String>of()) {
                String[] w = l.trim().split("\\s+");
                if (w.length >= 2 && !w[0].startsWith("#")) addAccount(w[0], w[1]);
            }
        }
        long start = now();
        for (Account a : accounts.values()) a.lastLogout = start;
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("Listening on 127.0.0.1:" + server.getLocalPort() + " with " + accounts.size() + " account(s)");
        while (true) {
            Thread t = new Thread(new Session(server.accept()));
            t.setDaemon(true);
            t.start();
        }
    }

    // ---------------------------------------------------------------- state

    static final class Account {
        final String name, password;
        String email, lastHost = "-";
        long lastLogin, lastLogout;
        final Set<String> on = new HashSet<>(List.of("allowpip", "autoboard", "crawford", "double", "notify"));

        Account(String name, String password) { this.name = name; this.password = password; }
    }

    static final class Match {
        final String[] names;
        final int length;                       // 0 for an unlimited match
        final int[] score = new int[2], off = new int[2];
        int[] board = new int[26];              // side 0 (O) positive, side 1 (X) negative
        int[][] dice = new int[2][2];
        int turn = -1;                          // side to play, -1 between games
        int cube = 1, owner = -1;               // owner: side holding the cube, -1 when centred
        int doubler = -1, resigner = -1;        // sides with a pending double or resignation
        int resignPoints;
        boolean rolled;

        Match(String o, String x, int length) { names = new String[] {o, x}; this.length = length; }

        String label() { return length == 0 ? "unlimited match" : length + " point match"; }

        String scoreLine() {
            return "score in " + label() + ": " + names[0] + "-" + score[0] + " " + names[1] + "-" + score[1];
        }
    }

    /** Makes the line for a receiver seeing side {@code view}; null sends nothing. */
    interface Line { String make(int view, boolean player); }

    static void addAccount(String name, String pw) { accounts.put(name.toLowerCase(Locale.ROOT), new Account(name, pw)); }

    static Account account(String name) { return name == null ? null : accounts.get(name.toLowerCase(Locale.ROOT)); }

    static Session find(String name) {
        for (Session s : online) if (s.acc.name.equalsIgnoreCase(name)) return s;
        return null;
    }

    static long now() { return System.currentTimeMillis() / 1000L; }

    static String date(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(seconds * 1000L));
    }

    static String points(int n) { return n + (n == 1 ? " point" : " points"); }

    static String lengthText(int length) { return length == 0 ? "an unlimited match" : "a " + length + " point match"; }

    static String key(String a, String b) {
        a = a.toLowerCase(Locale.ROOT);
        b = b.toLowerCase(Locale.ROOT);
        return a.compareTo(b) < 0 ? a + " " + b : b + " " + a;
    }

    /** Sends the fresh "5" line of a user to everyone logged in. */
    static void status(Session s) {
        String line = s.whoLine();
        for (Session o : online) o.send(line);
    }

    // ---------------------------------------------------------------- match helpers

    static Session player(Match m, int side) {
        Session s = find(m.names[side]);
        return s != null && s.match == m ? s : null;
    }

    static int watchedSide(Session w, Match m) {
        for (int s = 0; w.watching != null && w.match == null && s < 2; s++) {
            if (w.watching.equalsIgnoreCase(m.names[s]) && player(m, s) != null) return s;
        }
        return -1;
    }

    /** Sends a line to both players and to everyone watching either of them. */
    static void each(Match m, Line f) {
        for (int s = 0; s < 2; s++) {
            Session p = player(m, s);
            String t = p == null ? null : f.make(s, true);
            if (t != null) p.send(t);
        }
        for (Session w : online) {
            int v = watchedSide(w, m);
            String t = v < 0 ? null : f.make(v, false);
            if (t != null) w.send(t);
        }
    }

    static int barIndex(int side) { return side == 0 ? 25 : 0; }

    static boolean mayDouble(Match m, int side) { return m.owner < 0 || m.owner == side; }

    static String boardLine(Match m, int v, String you) {
        int o = 1 - v, colour = v == 0 ? 1 : -1;
        StringBuilder b = new StringBuilder("board:").append(you).append(':').append(m.names[o]).append(':')
            .append(m.length == 0 ? 9999 : m.length).append(':').append(m.score[v]).append(':').append(m.score[o]);
        for (int i = 0; i < 26; i++) b.append(':').append(m.board[i]);
        int canMove = m.turn == v && m.rolled ? canMove(m, v) : 0;
        // turn, dice (yours, the opponent's), cube, may double (you, opponent), was doubled, colour,
        // direction, home, bar, borne off (you, opponent), on the bar (you, opponent), can move,
        // forced move, did Crawford, redoubles
        int[] rest = {m.turn < 0 ? 0 : (m.turn == 0 ? 1 : -1), m.dice[v][0], m.dice[v][1], m.dice[o][0],
            m.dice[o][1], m.cube, mayDouble(m, v) ? 1 : 0, mayDouble(m, o) ? 1 : 0, m.doubler >= 0 ? 1 : 0,
            colour, -colour, v == 0 ? 0 : 25, v == 0 ? 25 : 0, m.off[v], m.off[o],
            Math.abs(m.board[barIndex(v)]), Math.abs(m.board[barIndex(o)]), canMove, 0, 0, 0};
        // The last three fields (forced move, did Crawford, redoubles) are always 0 in this stub,
        // and no Crawford game is ever played, since mayDouble ignores the score. The real server
        // applies the Crawford rule and fills these fields from the match.
        for (int r : rest) b.append(':').append(r);
        return b.toString();
    }

    static void boards(Match m) {
        each(m, (v, pl) -> boardLine(m, v, pl ? "You" : m.names[v]));
    }

    static int die() { return 1 + random.nextInt(6); }

    static void newGame(Match m) {
        m.board = new int[26];
        for (int[] p : new int[][] {{24, 2}, {13, 5}, {8, 3}, {6, 5}}) {
            m.board[p[0]] = p[1];
            m.board[25 - p[0]] = -p[1];
        }
        m.off[0] = m.off[1] = 0;
        m.cube = 1;
        m.owner = m.doubler = m.resigner = -1;
        m.dice = new int[2][2];
        each(m, (v, pl) -> (pl ? "" : m.names[v] + ": ") + "Starting a new game with " + m.names[1 - v] + ".");
        int[] r = new int[2];
        do {
            r[0] = die();
            r[1] = die();
            each(m, (v, pl) -> (pl ? "You" : m.names[v]) + " rolled " + r[v] + ", " + m.names[1 - v] + " rolled " + r[1 - v]);
        } while (r[0] == r[1]);
        int t = r[0] > r[1] ? 0 : 1;
        m.turn = t;
        m.dice[t] = new int[] {r[t], r[1 - t]};
        m.rolled = true;
        boards(m);
        each(m, (v, pl) -> pl && v == t ? "It's your turn to move." : m.names[t] + " makes the first move.");
    }

    static void prompt(Match m) {
        Session p = m.turn < 0 ? null : player(m, m.turn);
        if (p != null) p.send(m.rolled ? "It's your turn to move."
            : mayDouble(m, m.turn) ? "It's your turn. Please roll or double." : "It's your turn. Please roll.");
    }

    static void passTurn(Match m) {
        m.turn = 1 - m.turn;
        m.rolled = false;
        m.dice = new int[2][2];
        boards(m);
        prompt(m);
    }

    /** Applies "from-to" steps for a side; returns the bad step, or null when all were applied. */
    static String applyMoves(Match m, int side, String[] steps, List<String> shown) {
        int[] b = m.board.clone();
        int off = m.off[side], sign = side == 0 ? 1 : -1;
        for (String step : steps) {
            String[] p = step.toLowerCase(Locale.ROOT).split("[-/]");
            if (p.length != 2) return step;
            // "own" numbering: every side moves down, 25 is its bar and 0 its home
            boolean fromBar = p[0].equals("bar") || p[0].equals("b");
            boolean toOff = p[1].equals("off") || p[1].equals("o") || p[1].equals("home");
            int from, to;
            try {
                from = fromBar ? 25 : Integer.parseInt(p[0]);
                to = toOff ? 0 : Integer.parseInt(p[1]);
            } catch (NumberFormatException e) {
                return step;
            }
            // steps written moving up (the board's numbering for side X) are mirrored into own numbering
            if (fromBar && !toOff && to <= 6) {
                to = 25 - to;
            } else if (toOff && !fromBar && from >= 1 && from <= 24 && b[side == 0 ? from : 25 - from] * sign <= 0) {
                from = 25 - from;
            } else if (!fromBar && !toOff && to > from) {
                from = 25 - from;
                to = 25 - to;
            }
            int a = side == 0 ? from : 25 - from, z = side == 0 ? to : 25 - to;
            if (from < 1 || from > 25 || to < 0 || to > 24 || from == to || b[a] * sign <= 0
                    || (to > 0 && b[z] * sign < -1)) return step;
            b[a] -= sign;
            if (to == 0) {
                off++;
            } else {
                if (b[z] * sign == -1) {        // a blot is hit and goes to its bar
                    b[z] = 0;
                    b[barIndex(1 - side)] -= sign;
                }
                b[z] += sign;
            }
            shown.add((from == 25 ? "bar" : String.valueOf(a)) + "-" + (to == 0 ? "off" : String.valueOf(z)));
        }
        m.board = b;
        m.off[side] = off;
        return null;
    }

    /** The most steps of side's roll that applyMoves takes, the dice tried in both orders. */
    static int canMove(Match m, int side) {
        int[] d = m.dice[side];
        int[][] orders = d[0] == d[1] ? new int[][] {{d[0], d[0], d[0], d[0]}} : new int[][] {{d[0], d[1]}, {d[1], d[0]}};
        int most = 0;
        for (int[] order : orders) most = Math.max(most, steps(m, side, order, 0));
        return most;
    }

    /** The most steps from die i on, each from a point (25 the bar, own numbering) with a checker. */
    static int steps(Match m, int side, int[] dice, int i) {
        int most = 0;
        for (int from = 25; from > 0 && i < dice.length && most < dice.length - i; from--) {
            if (m.board[side == 0 ? from : 25 - from] * (side == 0 ? 1 : -1) <= 0) continue;
            Match t = new Match(m.names[0], m.names[1], m.length);
            t.board = m.board.clone();
            String step = (from == 25 ? "bar" : String.valueOf(from)) + "-" + (from > dice[i] ? String.valueOf(from - dice[i]) : "off");
            if (applyMoves(t, side, new String[] {step}, new ArrayList<>()) == null) most = Math.max(most, 1 + steps(t, side, dice, i + 1));
        }
        return most;
    }

    /** Gammon and backgammon count by where the loser's checkers are; nothing else is checked. */
    static int gameValue(Match m, int winner) {
        int loser = 1 - winner, sign = loser == 0 ? 1 : -1;
        if (m.off[loser] > 0) return m.cube;
        boolean back = m.board[barIndex(loser)] != 0;
        for (int i = 1; i <= 6; i++) back |= m.board[winner == 0 ? i : 25 - i] * sign > 0;
        return m.cube * (back ? 3 : 2);
    }

    static void gameOver(Match m, int w, int pts, boolean announce) {
        if (announce) each(m, (v, pl) -> pl && v == w ? "You win the game and get " + points(pts) + ". Congratulations!"
            : m.names[w] + " wins the game and gets " + points(pts) + "." + (pl ? " Sorry." : ""));
        m.score[w] += pts;
        m.turn = m.doubler = m.resigner = -1;
        m.rolled = false;
        m.dice = new int[2][2];
        boards(m);
        if (m.length == 0 || m.score[w] < m.length) {
            each(m, (v, pl) -> m.scoreLine());
            newGame(m);
            return;
        }
        String result = m.score[w] + "-" + m.score[1 - w];
        each(m, (v, pl) -> (pl && v == w ? "You win" : m.names[w] + " wins") + " the " + m.label() + " " + result + " .");
        Session a = player(m, 0), b = player(m, 1);
        for (Session o : online) {
            if (o != a && o != b && o.acc.on.contains("report") && watchedSide(o, m) < 0) {
                o.send(m.names[w] + " wins " + lengthText(m.length) + " against " + m.names[1 - w] + " " + result + " .");
            }
        }
        saved.remove(key(m.names[0], m.names[1]));
        for (Session p : new Session[] {a, b}) {
            if (p == null) continue;
            p.match = null;
            status(p);
        }
    }

    /** Keeps the match for a later resume and detaches both players. */
    static void suspend(Match m, Session leaver, String toOpponent, String toWatchers) {
        m.doubler = m.resigner = -1;
        saved.put(key(m.names[0], m.names[1]), m);
        Session opp = player(m, 1 - leaver.side);
        each(m, (v, pl) -> pl ? (v == leaver.side ? null : toOpponent) : toWatchers);
        leaver.match = null;
        if (opp == null) return;
        opp.match = null;
        status(opp);
    }

    // ---------------------------------------------------------------- one connection

    static final class Session implements Runnable {
        final Socket socket;
        final String host;
        Writer out;
        Account acc;
        String client = "-", state = "login", guestName, guestPassword;
        long loginAt, lastCommand = now();
        boolean away, waved, dropped;
        String watching;                        // name of the watched player
        Match match;
        int side;
        String inviteTo, lastInviter;
        int inviteLength;                       // -1 resumes a saved match, 0 is unlimited

        Session(Socket socket) { this.socket = socket; host = socket.getInetAddress().getHostAddress(); }

        public void run() {
            try {
                out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.ISO_8859_1));
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                raw("login: ");
                String line;
                while ((line = in.readLine()) != null) {
                    synchronized (LOCK) {
                        if (dropped || !handle(line.trim())) break;
                    }
                }
            } catch (IOException e) {
                // the connection is gone; the cleanup follows
            } finally {
                synchronized (LOCK) {
                    drop("drops connection.", "drops connection. The game was saved.");
                }
                close();
            }
        }

        void raw(String text) {
            try { out.write(text); out.flush(); } catch (IOException e) { close(); }
        }

        void send(String line) {
            raw(line + "\r\n");
        }

        void close() {
            try { socket.close(); } catch (IOException e) { /* already closed */ }
        }

        String whoLine() {
            return "5 " + acc.name + " " + (match == null ? "-" : match.names[1 - side]) + " "
                + (watching == null ? "-" : watching) + " " + (acc.on.contains("ready") ? 1 : 0) + " " + (away ? 1 : 0)
                + " 1500.00 0 " + (now() - lastCommand) + " " + loginAt + " " + host + " " + client + " "
                + (acc.email == null ? "-" : acc.email);
        }

        /** Returns false when the connection should end. */
        boolean handle(String line) {
            switch (state) {
                case "login" -> { return login(line); }
                case "guest" -> { return guestName(line); }
                case "guestRetype" -> { return guestRetype(line); }
                case "guestPassword" -> {
                    guestPassword = line;
                    raw(line.isEmpty() ? "\r\nYou can choose another name now.\r\n> " : "\r\nPlease retype your password: ");
                    state = line.isEmpty() ? "guest" : "guestRetype";
                }
                default -> command(line);
            }
            return !dropped;
        }

        boolean login(String line) {
            String[] w = line.split("\\s+");
            if (w[0].equals("login") && w.length >= 5) {
                client = w[1];
                return tryLogin(w[w.length - 2], w[w.length - 1]);
            } else if (w[0].equalsIgnoreCase("guest")) {
                send("");
                send("Welcome, guest. This is a local stand-in server for tests.");
                send("Choose your name with the command 'name NAME'.");
                send("ONE USERNAME PER PERSON ONLY!!!");
                raw("> ");
                state = "guest";
            } else if (w[0].equalsIgnoreCase("bye") || w[0].equalsIgnoreCase("quit")) {
                return false;
            } else {
                raw("login: ");
            }
            return true;
        }

        boolean tryLogin(String name, String password) {
            Account a = account(name);
            if (a == null || !a.password.equals(password)) { raw("login: "); return true; }
            Session old = find(a.name);
            if (old != null) {
                old.send("** You are logged in from another place now. Goodbye.");
                old.drop("drops connection.", "drops connection. The game was saved.");
                old.close();
            }
            acc = a;
            state = "online";
            loginAt = lastCommand = now();
            send("1 " + a.name + " " + (a.lastLogin == 0 ? loginAt : a.lastLogin) + " " + (a.lastLogin == 0 ? host : a.lastHost));
            StringBuilder t = new StringBuilder("2 ").append(a.name);
            for (String o : SETTINGS) {
                t.append(' ').append(switch (o) {
                    case "away" -> away ? "1" : "0";
                    case "experience" -> "0";
                    case "rating" -> "1500.00";
                    case "redoubles" -> "none";
                    case "timezone" -> "UTC";
                    default -> a.on.contains(o) ? "1" : "0";
                });
            }
            send(t.toString());
            send("3");
            send("+ Local stand-in backgammon server: no rules, no ratings.");
            send("+ " + online.size() + " other user(s) online.");
            send("4");
            a.lastLogin = loginAt;
            a.lastHost = host;
            online.add(this);
            for (Session s : online) send(s.whoLine());
            send("6");
            for (Session s : online) {
                if (s == this) continue;
                s.send("7 " + a.name + " " + a.name + " logs in.");
                s.send(whoLine());
            }
            List<String> mail = mailbox.remove(a.name.toLowerCase(Locale.ROOT));
            for (String m : mail == null ? List.<String>of() : mail) send("9 " + m);
            return true;
        }

        boolean guestName(String line) {
            String[] w = line.split("\\s+", 2);
            if (w[0].equalsIgnoreCase("bye") || w[0].equalsIgnoreCase("quit")) return false;
            String n = w.length < 2 ? "" : w[1].trim();
            if (!w[0].equalsIgnoreCase("name") || n.isEmpty()) {
                send("** Please choose a name first with 'name NAME'.");
            } else if (!n.matches("[A-Za-z_]{1,20}")) {
                // this sentence starts a line of its own; the registration dialog compares whole lines
                raw("\r\n");
                send("** Your name may only contain letters and the unserscore character _ .");
            } else if (account(n) != null || n.equalsIgnoreCase("guest")) {
                // follows the prompt on the same line: the dialog expects "> ** Please use another name."
                send("** Please use another name.");
            } else {
                guestName = n;
                send("Your name will be " + n + ".");
                send("Type in no password and hit Enter/Return if you want to change it now.");
                raw("Please give your password: ");
                state = "guestPassword";
                return true;
            }
            raw("> ");
            return true;
        }

        boolean guestRetype(String line) {
            raw("\r\n");
            if (!line.equals(guestPassword)) {
                send("** The two passwords were not identical. Please give them again.");
                raw("Please give your password: ");
                state = "guestPassword";
                return true;
            }
            if (account(guestName) != null) {
                raw("> ");
                send("** Please use another name.");
                raw("> ");
                state = "guest";
                return true;
            }
            addAccount(guestName, guestPassword);
            if (accountsFile != null) {
                try (FileWriter f = new FileWriter(accountsFile, StandardCharsets.ISO_8859_1, true)) {
                    f.write(guestName + " " + guestPassword + "\n");
                } catch (IOException e) {
                    System.err.println("cannot append to " + accountsFile + ": " + e.getMessage());
                }
            }
            send("You are registered.");
            send("Please log in with your new name now.");
            raw("login: ");
            state = "login";
            return true;
        }

        // ------------------------------------------------------------ commands when logged in

        void command(String line) {
            lastCommand = now();
            if (line.isEmpty()) return;
            String[] w = line.split("\\s+", 2);
            String cmd = w[0].toLowerCase(Locale.ROOT), rest = w.length > 1 ? w[1].trim() : "";
            String[] r = rest.split("\\s+", 2);
            String arg = r[0], text = r.length > 1 ? r[1] : "";
            switch (cmd) {
                case "who" -> { for (Session s : online) send(s.whoLine()); send("6"); }
                case "whois" -> whois(arg);
                case "toggle" -> toggle(rest);
                // In this stub, set only echoes the value and stores nothing, so boardstyle,
                // redoubles and timezone keep their fixed values. The real server keeps the
                // setting and acts on it.
                case "set" -> send(r.length < 2 ? "** Usage: set VARIABLE VALUE" : "Value of '" + arg + "' set to " + text + ".");
                case "address" -> {
                    acc.email = arg.isEmpty() ? null : arg;
                    send("** Your email address is now '" + arg + "'.");
                    status(this);
                }
                case "tell", "say" -> {
                    Session t = cmd.equals("tell") ? find(arg) : match == null ? null : player(match, 1 - side);
                    String said = cmd.equals("tell") ? text : rest;
                    if (t == null) {
                        send(cmd.equals("tell") ? "** There is no one called " + arg + "."
                            : "** You're not playing, so you can't say something.");
                        return;
                    }
                    t.send("12 " + acc.name + " " + said);
                    send("16 " + t.acc.name + " " + said);
                }
                case "shout" -> {
                    for (Session s : online) if (s != this && !s.acc.on.contains("silent")) s.send("13 " + acc.name + " " + rest);
                    send("17 " + rest);
                }
                case "kibitz", "whisper" -> talk(cmd.equals("kibitz"), rest);
                case "message" -> message(arg, text);
                case "wave" -> wave();
                case "away", "back" -> {
                    send(cmd.equals("away") ? "You're away. Please type 'back'" : away ? "Welcome back." : "** You're not away.");
                    away = cmd.equals("away");
                    status(this);
                }
                case "invite" -> invite(arg, text.trim());
                case "join" -> join(arg.isEmpty() ? lastInviter : arg);
                case "roll" -> roll();
                case "move", "m" -> move(rest);
                case "double" -> offerDouble();
                case "accept", "reject" -> answer(cmd.equals("accept"));
                case "resign" -> resign(arg.toLowerCase(Locale.ROOT));
                case "leave" -> {
                    if (match == null) { send("** You're not playing."); return; }
                    send("** You terminated the game. The game was saved.");
                    suspend(match, this, "** Player " + acc.name + " has left the game. The game was saved.",
                        acc.name + " has left the game. The game was saved.");
                    status(this);
                }
                case "watch" -> watch(arg);
                case "unwatch" -> unwatch();
                case "look", "board" -> {
                    boolean look = cmd.equals("look");
                    Session t = look ? find(arg) : match != null ? this : watching == null ? null : find(watching);
                    if (t == null || t.match == null) {
                        send("** " + (look ? (arg.isEmpty() ? "Nobody" : arg) + " is" : "You're") + " not playing.");
                    } else {
                        send(boardLine(t.match, t.side, t == this ? "You" : t.acc.name));
                    }
                }
                case "bye", "quit", "adios", "exit" -> {
                    send("Goodbye, " + acc.name + ".");
                    drop("logs out.", "logs out. The game was saved.");
                    close();
                }
                default -> send("** Unknown command: '" + w[0] + "'");
            }
        }

        void whois(String name) {
            Account a = account(name);
            if (a == null) { send("** There is no one called " + name + "."); return; }
            Session s = find(a.name);
            send("Information about " + a.name + ":");
            send(a.lastLogin == 0 ? "  Never logged in." : "  Last login:  " + date(a.lastLogin) + " from " + a.lastHost);
            if (s != null) {
                long idle = now() - s.lastCommand;
                send("  Still logged in. " + idle / 60 + ":" + String.format("%02d", idle % 60) + " minutes idle.");
                send("  " + (a.on.contains("ready") ? "Ready" : "Not ready") + " to play, "
                    + (s.watching == null ? "not watching" : "watching " + s.watching) + ", "
                    + (s.match == null ? "not playing" : "playing with " + s.match.names[1 - s.side]) + "."
                    + (s.away ? " (away)" : ""));
            } else {
                if (a.lastLogout > 0) send("  Last logout: " + date(a.lastLogout));
                send("  Not logged in right now.");
            }
            send("  Rating: 1500.00 Experience: 0");
            send(a.email == null ? "  No email address." : "  Email address: " + a.email);
        }

        void toggle(String names) {
            if (names.isEmpty()) {
                send("The current settings are:");
                for (String t : TOGGLES) send("  " + t + " " + (acc.on.contains(t) ? "YES" : "NO"));
                return;
            }
            boolean ready = false;
            for (String n : names.toLowerCase(Locale.ROOT).split("\\s+")) {
                if (!TOGGLES.contains(n)) {
                    send("** Don't know how to toggle " + n);
                    continue;
                }
                // In this stub, flipping a toggle only changes the set and the reply. Only ready,
                // report and silent are read elsewhere, so automove and greedy never move or bear
                // off checkers here. The real server makes forced moves and bears off
                // automatically when they are on.
                boolean on = !acc.on.remove(n);
                if (on) acc.on.add(n);
                String[] t = TOGGLE_TEXT.get(n);
                send(t != null ? t[on ? 0 : 1] : "** Toggle " + n + " is now " + (on ? "on." : "off."));
                ready |= n.equals("ready");
            }
            if (ready) status(this);
        }

        /** kibitz goes to both players and the watchers, whisper to the watchers only. */
        void talk(boolean kibitz, String text) {
            Session t = match != null ? this : watching == null ? null : find(watching);
            Match m = t == null ? null : t.match;
            if (m == null) { send("** You're not playing or watching."); return; }
            for (Session s : online) {
                boolean hears = s.match == m ? kibitz : watchedSide(s, m) >= 0;
                if (s != this && hears) s.send((kibitz ? "15 " : "14 ") + acc.name + " " + text);
            }
            send((kibitz ? "19 " : "18 ") + text);
        }

        void message(String name, String text) {
            Account a = account(name);
            Session t = a == null ? null : find(a.name);
            String body = acc.name + " " + now() + " " + text;
            if (a == null) {
                send("** There is no one called " + name + ".");
            } else if (t != null) {
                t.send("9 " + body);
                send("10 " + a.name);
            } else {
                mailbox.computeIfAbsent(a.name.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(body);
                send("11 " + a.name);
            }
        }

        /** The first wave says goodbye, the second one logs out. */
        void wave() {
            for (Session s : online) if (s != this) s.send(acc.name + " waves goodbye" + (waved ? " again." : "."));
            if (!waved) {
                waved = true;
                send("You wave goodbye.");
                return;
            }
            send("You wave goodbye again and log out.");
            drop("logs out.", "logs out. The game was saved.");
            close();
        }

        void invite(String name, String length) {
            Session t = find(name);
            boolean numeric = length.matches("\\d{1,3}");
            int len = length.equalsIgnoreCase("unlimited") ? 0 : numeric ? Integer.parseInt(length) : -1;
            String problem = t == null ? "There is no one called " + name + "."
                : t == this ? "You can't invite yourself."
                : match != null ? "You are already playing."
                : t.match != null ? t.acc.name + " is already playing with someone else."
                : !t.acc.on.contains("ready") ? t.acc.name + " is refusing games."
                : numeric && (len < 1 || len > 99) || len < 0 && !length.isEmpty()
                    ? "The match length must be between 1 and 99."
                : len < 0 && !saved.containsKey(key(acc.name, t.acc.name))
                    ? "There's no saved match with " + t.acc.name + ". Please give a match length." : null;
            if (problem != null) { send("** " + problem); return; }
            inviteTo = t.acc.name;
            inviteLength = len;
            t.lastInviter = acc.name;
            t.send(acc.name + " wants to " + (len < 0 ? "resume a saved match" : "play " + lengthText(len)) + " with you.");
            t.send("Type 'join " + acc.name + "' to accept.");
            send("** You invited " + t.acc.name + " to " + (len < 0 ? "resume a saved match" : lengthText(len)) + ".");
        }

        void join(String name) {
            Session t = name == null ? null : find(name);
            if (t == null || t.inviteTo == null || !t.inviteTo.equalsIgnoreCase(acc.name)) {
                send("** " + (name == null ? "Nobody" : name) + " didn't invite you.");
                return;
            } else if (match != null || t.match != null) {
                send("** " + (match != null ? "You are" : t.acc.name + " is") + " already playing.");
                return;
            }
            int len = t.inviteLength;
            t.inviteTo = inviteTo = null;
            Match m = saved.remove(key(acc.name, t.acc.name));
            if (len >= 0) {
                m = new Match(t.acc.name, acc.name, len);
            } else if (m == null) {
                send("** There's no saved match with " + t.acc.name + ".");
                return;
            }
            for (Session p : new Session[] {t, this}) {
                p.side = m.names[0].equalsIgnoreCase(p.acc.name) ? 0 : 1;
                p.match = m;
                p.watching = null;
            }
            if (len < 0) {
                send("You are now playing with " + t.acc.name + ". Your running match was loaded.");
                t.send(acc.name + " has joined you. Your running match was loaded.");
            } else {
                send("** You are now playing " + lengthText(len) + " with " + t.acc.name);
                t.send("** Player " + acc.name + " has joined you for " + lengthText(len) + ".");
            }
            for (Session o : online) {
                if (o != this && o != t && o.acc.on.contains("report")) {
                    o.send(t.acc.name + " and " + acc.name + (len < 0 ? " resume their match." : " start " + lengthText(len) + "."));
                }
            }
            status(t);
            status(this);
            if (len >= 0) { newGame(m); return; }
            String score = m.scoreLine();
            each(m, (v, pl) -> score);
            boards(m);
            prompt(m);
        }

        /** Whether it is this player's turn to roll (rolled false) or to move (rolled true). */
        boolean myTurn(boolean rolled) {
            if (match == null) {
                send("** You're not playing.");
            } else if (match.turn != side || match.rolled != rolled || match.doubler >= 0) {
                send(rolled ? "** It's not your turn to move." : "** It's not your turn to roll the dice.");
            } else {
                return true;
            }
            return false;
        }

        void roll() {
            if (!myTurn(false)) return;
            Match m = match;
            int s = side, a = die(), b = die();
            m.dice[s] = new int[] {a, b};
            m.rolled = true;
            each(m, (v, pl) -> (pl && v == s ? "You roll " : m.names[s] + " rolls ") + a + " and " + b + ".");
            boards(m);
            int n = canMove(m, s);
            if (n == 0) {
                move("");
                return;
            }
            send("Please move " + n + (n == 1 ? " piece." : " pieces."));
        }

        /** "move" with no steps passes the turn when no step can be made. */
        void move(String steps) {
            if (!myTurn(true)) return;
            Match m = match;
            int s = side;
            int n = canMove(m, s);
            if ((steps.isEmpty() ? 0 : steps.split("\\s+").length) < n) { send("** You must give " + n + " moves."); return; }
            if (steps.isEmpty()) {
                each(m, (v, pl) -> (pl && v == s ? "You" : m.names[s]) + " can't move.");
                passTurn(m);
                return;
            }
            List<String> shown = new ArrayList<>();
            String bad = applyMoves(m, s, steps.split("\\s+"), shown);
            if (bad != null) { send("** Illegal move: " + bad); return; }
            each(m, (v, pl) -> pl && v == s ? null : m.names[s] + " moves " + String.join(" ", shown) + " .");
            if (m.off[s] >= 15) {
                gameOver(m, s, gameValue(m, s), true);
            } else {
                passTurn(m);
            }
        }

        void offerDouble() {
            if (!myTurn(false)) return;
            Match m = match;
            int s = side;
            if (!mayDouble(m, s)) { send("** You can't double, the cube is on the other side."); return; }
            m.doubler = s;
            each(m, (v, pl) -> !pl ? m.names[s] + " doubles."
                : v == s ? "You double. Please wait for " + m.names[1 - s] + " to accept or reject."
                : m.names[s] + " doubles. Type 'accept' or 'reject'.");
            boards(m);
        }

        /** accept or reject a pending double or resignation. */
        void answer(boolean yes) {
            Match m = match;
            int s = side, w = 1 - side;
            if (m != null && m.doubler == w && yes) {
                m.cube *= 2;
                m.owner = s;
                m.doubler = -1;
                each(m, (v, pl) -> (pl && v == s ? "You accept" : m.names[s] + " accepts") + " the double. The cube shows " + m.cube
                    + ".");
                boards(m);
                prompt(m);
            } else if (m != null && m.doubler == w) {
                int pts = m.cube;
                each(m, (v, pl) -> (pl && v == s ? "You give up. " : m.names[s] + " gives up. ")
                    + (pl && v == w ? "You win " : m.names[w] + " wins ") + points(pts) + ".");
                gameOver(m, w, pts, false);
            } else if (m != null && m.resigner == w && yes) {
                int pts = m.resignPoints;
                each(m, (v, pl) -> (pl && v == s ? "You accept and win " : m.names[s] + " accepts and wins ") + points(pts) + ".");
                gameOver(m, s, pts, false);
            } else if (m != null && m.resigner == w) {
                m.resigner = -1;
                each(m, (v, pl) -> (pl && v == s ? "You reject." : m.names[s] + " rejects.") + " The game continues.");
            } else {
                send("** There's nothing to " + (yes ? "accept." : "reject."));
            }
        }

        /** resign n|g|b offers the opponent one, two or three times the cube. */
        void resign(String how) {
            Match m = match;
            if (m == null) { send("** You're not playing."); return; }
            int s = side, pts = m.cube * (how.startsWith("b") ? 3 : how.startsWith("g") ? 2 : 1);
            m.resigner = s;
            m.resignPoints = pts;
            each(m, (v, pl) -> !pl ? m.names[s] + " wants to resign. " + m.names[1 - s] + " will win " + points(pts) + "."
                : v == s ? "You want to resign. " + m.names[1 - s] + " will win " + points(pts) + "."
                : m.names[s] + " wants to resign. You will win " + points(pts) + ". Type 'accept' or 'reject'.");
        }

        void watch(String name) {
            Session t = find(name);
            String problem = t == null ? "There is no one called " + name + "."
                : t == this ? "You can't watch yourself."
                : match != null ? "You can't watch while you are playing." : null;
            if (problem != null) { send("** " + problem); return; }
            if (watching != null) unwatch();
            watching = t.acc.name;
            send("You're now watching " + t.acc.name + ".");
            t.send(acc.name + " is watching you.");
            Session opp = t.match == null ? null : player(t.match, 1 - t.side);
            if (opp != null) opp.send(acc.name + " starts watching " + t.acc.name + ".");
            status(this);
            if (t.match != null) send(boardLine(t.match, t.side, t.acc.name));
        }

        void unwatch() {
            if (watching == null) { send("** You're not watching."); return; }
            Session t = find(watching);
            send("You stop watching " + watching + ".");
            if (t != null) t.send(acc.name + " stops watching you.");
            watching = null;
            status(this);
        }

        /** Takes the session off line; safe to call more than once. */
        void drop(String how, String howInMatch) {
            if (dropped) return;
            dropped = true;
            if (acc == null || !online.contains(this)) return;
            String me = acc.name;
            acc.lastLogout = now();
            if (match != null) suspend(match, this, me + " " + howInMatch, me + " " + howInMatch);
            online.remove(this);
            for (Session s : online) {
                if (me.equalsIgnoreCase(s.inviteTo)) s.inviteTo = null;
                s.send("8 " + me + " " + me + " " + how);
            }
            for (Session s : new ArrayList<>(online)) {
                if (!me.equalsIgnoreCase(s.watching)) continue;
                s.watching = null;
                status(s);
            }
        }
    }
}
