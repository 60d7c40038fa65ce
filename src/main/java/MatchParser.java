/*
 * Reads a text match record through a Resource and replays it into a list of board snapshots, each
 * an Object[] holding a colon-joined string and a "1" or "0" flag. loadMatch first collects each
 * line after the header as a {type, name, data} triple. It then scans those triples for the match
 * length, player names and scores, and finally walks them from the first type 6 record, changing
 * the point arrays and the 53-slot boardState before each snapshot. resetBoard, updateBoardState
 * and applyCheckerMove share those fields with loadMatch, and serializeBoard joins boardState as
 * it stands at that moment. Both lists are fields that are never cleared, so each call on one
 * parser adds to what earlier calls left.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;


public final class MatchParser {

  private int myScore = 0;
  private int opponentScore = 0;
  /**
   * Checker counts per point, with each side numbered from its own start, so point p for one side
   * is point 25 - p for the other; moves use 0 for the bar, so index 0 is only ever cleared.
   */
  private int[] myPoints = new int[25];
  private int[] opponentPoints = new int[25];
  private int myBorneOff = 0;
  private int opponentBorneOff = 0;
  private int myBar = 0;
  private int opponentBar = 0;
  // output
  private List positions;
  // input
  private List records;

  private String myName = "";
  private String opponentName = "";
  private String matchLength = "0";

  /**
   * Index of the first type 6 record, where the replay starts; it stays 0 when there is no such
   * record.
   */
  private int recordIndex = 0;
  /**
   * Scratch value, used both for the score swap and to hold the record type in the replay switch.
   */
  private int tempSwap = 0;
  /**
   * Slots joined by serializeBoard: 0 is "board", 1 to 5 are the names, the match length and the
   * scores, 7 to 30 are the 24 points, and 45 to 48 are the borne-off and bar counts written by
   * updateBoardState.
   */
  private String[] boardState = new String[53];

  //nur wegen MessageBoxen
  private JFrame parentFrame;

  public MatchParser() {
    positions = new ArrayList();
    records = new ArrayList();
  }

  /**
   * The frame becomes the owner of the format error dialog; the no-argument constructor leaves it
   * null.
   */
  public MatchParser(JFrame parentFrame) {
    this();
    this.parentFrame = parentFrame;
  }

  public final List loadMatch(Resource resource) {

    StringTokenizer tokenizer;
    String line;
    String type;
    String name;
    String data;
    BufferedReader bufferedReader;
    boolean exitLoop;

    try {
      // isDirectory here only tests that the file exists. A missing file adds no records beyond
      // what earlier calls left.
      if (resource.isDirectory()) {
        bufferedReader = new BufferedReader(new InputStreamReader(resource.openInputStream()));
        line = bufferedReader.readLine();
        // A first line that is missing or does not start with "JavaFIBS" ends the call after a
        // dialog, and positions is returned unchanged.
        if (line==null || !line.startsWith("JavaFIBS")) {
          JOptionPane.showMessageDialog(parentFrame, "This format is not supported.", "Error", JOptionPane.ERROR_MESSAGE);
          bufferedReader.close();
          return positions;
        }
        exitLoop = false;
        // Reading stops at the first empty line, or as soon as ready() reports no buffered input.
        while (bufferedReader.ready() && !exitLoop) {
          line = bufferedReader.readLine();
          if (line==null || line.length()<=0) {
            exitLoop = true;
            continue;
          }
          tokenizer = new StringTokenizer(line, ":", false);
          // Empty fields between colons are dropped, so "1::x" gives type "1" and name "x". A line
          // made only of colons gets type "10", which no replay case handles, so it is skipped.
          type = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "10";
          name = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : " ";
          data = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : " ";
          records.add(new String[] {type, name, data});
        }
        bufferedReader.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    String[] record;
    // The scan runs backwards, so the data of the last type 9 record wins; without one,
    // matchLength keeps its current value. A type field that is not a number makes parseInt throw
    // NumberFormatException, which is not caught here.
    for (int i = records.size() - 1; i >= 0; i--) {
      record = (String[]) records.get(i);
      if (Integer.parseInt(record[0]) == 9) {
        matchLength = record[2];
        break;
      }
    }

    // Type 14 records give "name-score" pairs, for example "p1-3" and "p2-1", which yield myName
    // p1 with score 3 and opponentName p2 with score 1. A score that is not a number is ignored,
    // and any name already read is kept.
    for (int i = 0; i < records.size(); i++) {
      record = (String[]) records.get(i);
      if (Integer.parseInt(record[0]) == 14) {
        String blackPlayer = record[1];
        String whitePlayer = record[2];
        try {
          tokenizer = new StringTokenizer(blackPlayer, "-", false);
          myName = tokenizer.nextToken();
          myScore = Integer.parseInt(tokenizer.nextToken());
          tokenizer = new StringTokenizer(whitePlayer, "-", false);
          opponentName = tokenizer.nextToken();
          opponentScore = Integer.parseInt(tokenizer.nextToken());
        } catch (NumberFormatException dummy) {
        }
      }
      if (Integer.parseInt(record[0]) == 6) {
        // The scores are swapped when the current myName is listed second, so they follow the
        // names assigned next. For example, p1 with 3 and p2 with 1, then a record naming p2
        // before p1, gives myScore 1 and opponentScore 3.
        if (record[2].equals(myName)) {
          tempSwap = myScore;
          myScore = opponentScore;
          opponentScore = tempSwap;
        }
        myName = record[1];
        opponentName = record[2];
        recordIndex = i;
        break;
      }
    }
    // The names, length and scores must be set before this, because resetBoard copies them into
    // boardState. The loop starts at the type 6 record itself, which resets the board again and
    // adds the first snapshot.
    resetBoard();
    for (int i = recordIndex; i < records.size(); i++) {
      record = (String[]) records.get(i);
      tempSwap = Integer.parseInt(record[0]);
      switch (tempSwap) {
        case 6:
          resetBoard();
          // Only type 6 snapshots carry the flag "1"; all others carry "0".
          positions.add(new Object[] {serializeBoard(), "1"});
          break;
        case 0:
        case 11:
          // The first two space-separated tokens of the data go to slots 33 and 34 with slot 32
          // set to "1" for myName, or else to slots 35 and 36 with "-1". All four are zeroed after
          // the snapshot, so later snapshots do not carry them. Fewer than two tokens make
          // nextToken throw.
          StringTokenizer diceTokenizer = new StringTokenizer(record[2], " ", false);
          if (record[1].equals(myName)) {
            boardState[33] = diceTokenizer.nextToken();
            boardState[34] = diceTokenizer.nextToken();
            boardState[35] = "0";
            boardState[36] = "0";
            boardState[32] = "1";
          } else {
            boardState[35] = diceTokenizer.nextToken();
            boardState[36] = diceTokenizer.nextToken();
            boardState[33] = "0";
            boardState[34] = "0";
            boardState[32] = "-1";
          }
          positions.add(new Object[] {serializeBoard(), "0"});
          boardState[33] = "0";
          boardState[34] = "0";
          boardState[35] = "0";
          boardState[36] = "0";
          break;
        case 7:
          // The named side ends with all 15 checkers borne off and its points and bar cleared. The
          // data is added to that side's score and copied into slot 4 or 5.
          if (record[1].equals(myName)) {
            myBar = 0;
            myBorneOff = 15;
            for (int j = 0; j < 25; j++)
              myPoints[j] = 0;
            myScore += Integer.parseInt(record[2]);
            boardState[4] = String.valueOf(myScore);
          } else {
            opponentBar = 0;
            opponentBorneOff = 15;
            for (int l = 0; l < 25; l++)
              opponentPoints[l] = 0;
            opponentScore += Integer.parseInt(record[2]);
            boardState[5] = String.valueOf(opponentScore);
          }
          boardState[32] = "0";
          updateBoardState();
          positions.add(new Object[] {serializeBoard(), "0"});
          break;
        // Slot 40 is "1" and slots 38 and 39 are "0" only in the snapshot added here; they are
        // then restored for the snapshots that follow.
        case 2:
          if (record[1].equals(myName))
            boardState[32] = "1";
          else
            boardState[32] = "-1";
          boardState[40] = "1";
          boardState[38] = "0";
          boardState[39] = "0";
          positions.add(new Object[] {serializeBoard(), "0"});
          boardState[40] = "0";
          boardState[38] = "1";
          boardState[39] = "1";
          break;
        case 4:
          // Slot 37 doubles on each type 4 record (1, 2, 4), and slot 38 or 39 is left at "1" for
          // the named side. No snapshot is added here.
          boardState[37] = String.valueOf(Integer.parseInt(boardState[37]) << 1);
          if (record[1].equals(myName))
            {
            boardState[38] = "1";
            boardState[39] = "0";   
          } else {
            boardState[38] = "0";
            boardState[39] = "1";
          }
          break;
        case 1:
          // After the move, slot 32 passes to the other side before the snapshot is taken.
          if (record[1].equals(myName)) {
            applyCheckerMove(true, record[2]);
            boardState[32] = "-1";
          } else {
            applyCheckerMove(false, record[2]);
            boardState[32] = "1";
          }
          updateBoardState();
          positions.add(new Object[] {serializeBoard(), "0"});
          break;
        case 15:
          // Any value but "1", including "0", becomes "1". The two slots cleared belong to the
          // side whose turn it was.
          if (boardState[32].equals("1")) {
            boardState[32] = "-1";
            boardState[33] = "0";
            boardState[34] = "0";
          } else {
            boardState[32] = "1";
            boardState[35] = "0";
            boardState[36] = "0";
          }
          positions.add(new Object[] {serializeBoard(), "0"});
          break;
        default:
          break;
      }
    }

    return positions;
  }

  /**
   * Each side starts with 2 + 5 + 3 + 5 = 15 checkers on points 1, 12, 17 and 19 of its own
   * numbering. The method ends with updateBoardState, which fills slots 7 to 30 and 45 to 48 from
   * those arrays.
   */
  private void resetBoard() {
    for (int i = 0; i < 25; i++)
      opponentPoints[i] = myPoints[i] = 0;
    opponentPoints[1] = myPoints[1] = 2;
    opponentPoints[12] = myPoints[12] = 5;
    opponentPoints[17] = myPoints[17] = 3;
    opponentPoints[19] = myPoints[19] = 5;
    opponentBorneOff = myBorneOff = 0;
    opponentBar = myBar = 0;
    // Serialisierungsfeld für neue Position initialisieren
    boardState[0] = "board";
    boardState[1] = myName;
    boardState[2] = opponentName;
    boardState[3] = matchLength;
    boardState[4] = String.valueOf(myScore);
    boardState[5] = String.valueOf(opponentScore);
    boardState[6] = "0";
    for (int x = 7; x < 31; x++) {
      boardState[x] = "0";
    }
    boardState[31] = "0";
    boardState[32] = "0";
    boardState[33] = "0";
    boardState[34] = "0";
    boardState[35] = "0";
    boardState[36] = "0";
    boardState[37] = "1";
    boardState[38] = "1";
    boardState[39] = "1";
    boardState[40] = "0";
    boardState[41] = "1";
    boardState[42] = "1";
    boardState[43] = "0";
    boardState[44] = "25";
    boardState[45] = "0";
    boardState[46] = "0";
    boardState[47] = "0";
    boardState[48] = "0";
    boardState[49] = "0";
    boardState[50] = "0";
    boardState[51] = "0";
    boardState[52] = "0";

    updateBoardState();
  }

  /**
   * For i from 1 to 24, slot i + 6 shows my count if positive, else the negated opponent count at
   * 25 - i, else "0". After a reset, i = 1 gives "2", i = 6 reads opponentPoints[19] and gives
   * "-5", and i = 8 reads opponentPoints[17] and gives "-3". If both sides hold the same point,
   * only my count shows.
   */
  private void updateBoardState() {
    for (int i = 1; i < 25; i++ )
       boardState[i + 6] = myPoints[i] > 0 ? String.valueOf(myPoints[i]) : opponentPoints[25-i] > 0 ? String.valueOf(-opponentPoints[25-i]) : "0";
    boardState[45] = String.valueOf(myBorneOff);
    boardState[46] = String.valueOf(opponentBorneOff);
    boardState[47] = String.valueOf(myBar);
    boardState[48] = String.valueOf(opponentBar);
  }

  /**
   * The description holds space-separated "from-to" tokens; "bar" or "b" becomes 0, and "off" or
   * "o" becomes 25.
   */
  private void applyCheckerMove(boolean bySelf, String moveDescription) {
    StringTokenizer moveTokenizer = new StringTokenizer(moveDescription, " ", false);
    while (moveTokenizer.hasMoreTokens()) {
      StringTokenizer checkerTokenizer = new StringTokenizer(moveTokenizer.nextToken(), "-", false);
      String token = checkerTokenizer.nextToken();
      int from = Integer.parseInt(token.equals("bar") || token.equals("b") ? "0" : token);
      token = checkerTokenizer.nextToken();
      int to = Integer.parseInt(token.equals("off") || token.equals("o") ? "25" : token);
      
      // Moves given in the other direction are mirrored
       if (from > to || to - from > 6){
        from = from == 0 ? 0 : 25 - from;
        to = to == 25 ? 25 : 25 - to;
      }
      
      // If the other side has any checker on the landing point, counted in its own numbering as 25
      // - to, exactly one checker goes to its bar, however many stand there.
      if (bySelf) {
        if (from == 0)
          myBar--;
        else
          myPoints[from]--;
        if (to == 25)
          myBorneOff++;
        else
          myPoints[to]++;
        if (opponentPoints[25-to] > 0) {
          opponentPoints[25-to]--;
          opponentBar++;
        }
      } else {
        if (from == 0)
          opponentBar--;
        else
          opponentPoints[from]--;
        if (to == 25)
          opponentBorneOff++;
        else
          opponentPoints[to]++;
        if (myPoints[25-to] > 0) {
          myPoints[25-to]--;
          myBar++;
        }
      }
    }
  }

  /**
   * All 53 slots are joined with ':', so the result starts with "board:" followed by the first
   * name.
   */
  private String serializeBoard() {
    StringBuffer returnValue = new StringBuffer(boardState[0]);
    int length = boardState.length;
    for (int x = 1; x < length; x++)
      returnValue.append(':').append(boardState[x]);
    return returnValue.toString();
  }
}
