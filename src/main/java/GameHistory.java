/*
 * Keeps a list of recorded game states, each a colon-separated string paired with a second string,
 * plus an index that picks the entry to read, and writes that entry to a file. The constructor and
 * reset both leave exactly one entry, so index 0 is valid right after either; rewind moves the
 * index back to it and reloads currentState. exportFile splits the state into 52 colon tokens and
 * either packs them into a fixed binary record (type 2) or passes the string to writeText, which
 * draws a text board.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class GameHistory
{
    //
    // fields
    //
    
    int index;
    String currentState = "";
    /**
     * Each entry is a two-element Object array: slot 0 is the state string that getCurrentState
     * casts and returns, and slot 1 is the string "0" for every entry this class adds.
     */
    List history = new ArrayList();
    
    //
    // constructors
    //
    
    public GameHistory()
    {
        // Starting state, in the token order both exporters read: a leading tag they skip, two
        // names, match length and two scores, 26 point counts, then the remaining numeric fields.
        this.currentState = "board:Player:Opponent:0:0:0:0:-2:0:0:0:0:5:0:3:0:0:0:-5:5:0:0:0:-3:0:-5:0:0:0:0:2:0:0:0:0:0:0:1:0:1:0:-1:1:25:0:0:0:0:0:2:5:0:0";
        
        history.add( new Object[]{ this.currentState, "0" } );
        this.index = 0;
    }
    
    //
    // new methods
    //
    
    public final void reset()
    {
        // Clearing before adding leaves a single entry built from currentState, so getLastIndex
        // returns 0 afterwards.
        this.history.clear();
        this.history.add( new Object[]{ this.currentState, "0" } );
        this.index = 0;
    }
    
    public final String getCurrentState()
    {
        // Throws IndexOutOfBoundsException when index is outside 0 to getLastIndex(), and
        // ClassCastException if an entry is not shaped like the ones this class adds.
        return (String) ( (Object[]) history.get( this.index ) )[0];
    }
    
    public final void rewind()
    {
        // index is reset before the read, so currentState becomes the first entry's state.
        this.index = 0;
        this.currentState = getCurrentState();
    }
    
    public final int getLastIndex()
    {
        return this.history.size() - 1;
    }
    
    /**
     * Use this method to export the current state to a file. The type parameter indicates which format to use. <p>
     * Types: <li>2: GNUBackgammon <li>any other: Text
     * @param type format type
     * @param r output file
     * @throws IOException when the file cannot be created or written
     */
    public final void exportFile( int type, Resource r ) throws IOException
    {    
        // Only type 2 takes the binary path; 0 and every other value, e.g. 1, write text.
        switch ( type )
        {
            case 0: // Plain Text
                writeText(this.getCurrentState(), r);
                return;
            case 2: // GNUB files
                // Reads the entry under index, which need not match the currentState field.
                String currentState = this.getCurrentState();
                String[] inVars = new String[52];
                Resource output  = r;
                String input = currentState;
                int[] dataArray = new int[78];
                
                // With returnDelims false, consecutive colons produce no empty token, so an empty
                // field shifts every later value down one slot; fewer than 52 tokens throws
                // NoSuchElementException, and any beyond 52 are ignored.
                StringTokenizer st = new StringTokenizer(input, ":", false); 
                st.nextToken();
                inVars[0] = st.nextToken();
                inVars[1] = st.nextToken();
                inVars[2] = st.nextToken();
                inVars[3] = st.nextToken();
                inVars[4] = st.nextToken();
                
                // inVars[5] to inVars[30] receive the 26 point counts in token order; inVars[51]
                // is never filled.
                for(int a=0; a<26; a++)
                    inVars[a+5] = st.nextToken();
                    
                inVars[31] = st.nextToken();
                inVars[32] = st.nextToken();
                inVars[33] = st.nextToken();
                inVars[34] = st.nextToken();
                inVars[35] = st.nextToken();
                inVars[36] = st.nextToken();
                inVars[37] = st.nextToken();
                inVars[38] = st.nextToken();
                inVars[39] = st.nextToken();
                inVars[40] = st.nextToken();
                inVars[41] = st.nextToken();
                inVars[42] = st.nextToken();
                inVars[43] = st.nextToken();
                inVars[44] = st.nextToken();
                inVars[45] = st.nextToken();
                inVars[46] = st.nextToken();
                inVars[47] = st.nextToken();
                inVars[48] = st.nextToken();
                inVars[49] = st.nextToken();
                inVars[50] = st.nextToken();
                
                // Slots 0 to 5, 10 to 14 and 20 to 23 hold fixed values that do not depend on the
                // state.
                dataArray[0] = 126;
                dataArray[1] = 0;
                dataArray[2] = 0;
                dataArray[3] = 1;
                dataArray[4] = 0;
                dataArray[5] = 0;
				dataArray[6] = Integer.parseInt(inVars[36]);	// Cube value
				// Gives 2 unless tokens 31 and 40 are both "1" or both "-1": 1 with 1 gives 1, 1
				// with -1 gives 2, and a "0" in token 31 always gives 2.
				dataArray[7] = (inVars[31].equals("1") && inVars[40].equals("1")) || (inVars[31].equals("-1") && inVars[40].equals("-1")) ? 1 : 2;
				// Doubles slot 7 unless token 37 is "0", e.g. slot 7 of 2 with token 37 of "1"
				// gives 4.
				dataArray[8] = dataArray[7] * ((inVars[37].equals("0")) ? 1 : 2);
				dataArray[9] = Integer.parseInt(inVars[48]);
				dataArray[10] = 0;
				dataArray[11] = 0;
				dataArray[12] = 1;
				dataArray[13] = 1;
				dataArray[14] = 7;
				dataArray[15] = Integer.parseInt(inVars[2]);	// Match length
				dataArray[16] = Integer.parseInt(inVars[3]);	// Score A
				dataArray[17] = Integer.parseInt(inVars[4]);	// Score B
                dataArray[18] = inVars[0].length(); 	// Player A name length
                dataArray[19] = inVars[1].length();  	// Player B name length
                dataArray[20] = 0;
                dataArray[21] = 1;
                dataArray[22] = 0;
                dataArray[23] = 4;
				// Each die comes from token 32 (or 33) unless that token is "0", then from token
				// 34 (or 35), e.g. 32 of "0" and 34 of "4" gives 4.
				dataArray[24] = (!inVars[32].equals("0")) ? Integer.parseInt(inVars[32]) : Integer.parseInt(inVars[34]);	// First die
				dataArray[25] = (!inVars[33].equals("0")) ? Integer.parseInt(inVars[33]) : Integer.parseInt(inVars[35]);	// Second die
					
				// Each point's checker count, offset by 20, written into two slots
				for ( int point = 0 ; point < 26 ; point++ )
				{
					// Point p fills slots 26 + 2p and 27 + 2p, so point 25 ends at slot 77, the
					// last of the 78. When token 41 is not "0" the board is mirrored: point p
					// reads inVars[30 - p], so point 0 takes the last point token. A count of -2
					// is stored as 18.
					dataArray[26 + (point << 1)] = 20;
					dataArray[26 + (point << 1)] += inVars[41].equals("0") ? Integer.parseInt(inVars[point+5]) : Integer.parseInt(inVars[30-point]);
					dataArray[26 + (point << 1) + 1] = 20;
					dataArray[26 + (point << 1) + 1] += inVars[41].equals("0") ? Integer.parseInt(inVars[point+5]) : Integer.parseInt(inVars[30-point]);
				}
				
				// Every token has been parsed by now, so a NumberFormatException or
				// NoSuchElementException on this path is thrown before the output is created or
				// opened.
				if (!output.isDirectory())
					output.toFile().createNewFile();
				
				try (DataOutputStream file = new DataOutputStream(output.openOutputStream()))
				{
					// writeByte keeps only the low eight bits, so each slot becomes its value
					// followed by a zero byte, e.g. cube 64 gives 0x40 0x00, while 300 would give
					// 0x2C 0x00.
					for ( int slot = 0 ; slot < 18 ; slot++ )
					{
						file.writeByte(dataArray[slot]);
						file.writeByte(0);
					} 	
					// Each name goes out as a one-byte length and then its characters; writeBytes
					// keeps one byte per char, so the byte count matches length() for names under
					// 256 characters.
					file.writeByte(dataArray[18]);
					file.writeBytes(inVars[0]);
					file.writeByte(dataArray[19]);
					file.writeBytes(inVars[1]);
					for ( int slot = 20 ; slot < 23 ; slot++ ) 
					{
						file.writeByte(dataArray[slot]);
						file.writeByte(0);
 					} 
					file.writeByte(dataArray[23]);
					file.writeBytes("11: ");
					for ( int slot = 24 ; slot < 26 ; slot++ )
					{
						file.writeByte(dataArray[slot]);
						file.writeByte(0);					
					}			
					// These 52 slots at two bytes each add 104 bytes, making the whole file 157
					// bytes plus both name lengths, e.g. 171 for names of 6 and 8 characters.
					for ( int slot = 26 ; slot < 78; slot++ )
					{
						file.writeByte(dataArray[slot]);
						file.writeByte(0);
					}
					file.flush();
					file.close();
				}
                return;
            default: // Plain Text
                writeText(this.getCurrentState(), r);
                return;
        }
    }
	
	/**
	* Exports the current state into plain text format
	*/
	private static void writeText(String currentState, Resource r) throws IOException
	{
		// The stream opens before parsing, so a malformed state still creates or truncates the
		// output and then throws an unchecked exception; the stream is closed on the way out.
		try (DataOutputStream file = new DataOutputStream(r.openOutputStream()))
        {
            String barCell;
			
            String[] inVars = new String[52];
            String input = currentState;
            int[] boardNumbs = new int[26];
                
            // Uses the same 52-token split as exportFile, with the same rules for empty fields and
            // short input.
            StringTokenizer st = new StringTokenizer(input, ":", false); 
            st.nextToken();
            inVars[0] = st.nextToken();
            inVars[1] = st.nextToken();
			inVars[2] = st.nextToken();
            inVars[3] = st.nextToken();
            inVars[4] = st.nextToken();
                
            for(int a=0; a<26; a++)
            	inVars[a+5] = st.nextToken();
                    
            inVars[31] = st.nextToken();
            inVars[32] = st.nextToken();
            inVars[33] = st.nextToken();
            inVars[34] = st.nextToken();
            inVars[35] = st.nextToken();
            inVars[36] = st.nextToken();
            inVars[37] = st.nextToken();
            inVars[38] = st.nextToken();
            inVars[39] = st.nextToken();
            inVars[40] = st.nextToken();
            inVars[41] = st.nextToken();
            inVars[42] = st.nextToken();
            inVars[43] = st.nextToken();
            inVars[44] = st.nextToken();
            inVars[45] = st.nextToken();
            inVars[46] = st.nextToken();
            inVars[47] = st.nextToken();
            inVars[48] = st.nextToken();
            inVars[49] = st.nextToken();
            inVars[50] = st.nextToken();
            
            // Fields 46 and 47 are the bar counts, drawn as O on the upper bar and X on the lower
            // one; the callers store them as positive counts.
            int barX = Integer.parseInt(inVars[46]);
            int barO = Integer.parseInt(inVars[47]);
			
			// Positive counts draw as O and negative ones as X; entries 0 and 25 are parsed, but
			// no row draws them.
			for ( int pt = 0 ; pt < 26 ; pt++ )
				boardNumbs[pt] = Integer.parseInt(inVars[pt+5]);
			
			// Layout, written line by line
			file.writeBytes(inVars[0] + " (" + ((inVars[40].equals("1")) ? "O" : "X") + ")" + " vs " + inVars[1] + " (" + ((inVars[40].equals("1")) ? "X" : "O") + ")");
			file.writeBytes("\r\n");
			file.writeBytes("\r\n");
			// Token 31 picks whose turn it is: "1" uses the first player's mark with dice 32 and
			// 33, "-1" uses the other mark with dice 34 and 35, and anything else prints No one's
			// turn. A zero first die prints doubles or on roll by token 39, e.g. 31 "1", 40 "1",
			// dice 3 and 5 gives " O to play (3 5)".
			file.writeBytes(" " + (       (inVars[31].equals("1")) ? ((inVars[40].equals("1")) ? "O" : "X") + ((inVars[32].equals("0")) ? ((inVars[39].equals("1")) ? " doubles" : " on roll")       : (" to play (" + inVars[32] + " " + inVars[33] + ")"))
 								: ((inVars[31].equals("-1")) ? ((inVars[40].equals("1")) ? "X" : "O") + ((inVars[34].equals("0")) ? ((inVars[39].equals("1")) ? " doubles" : " on roll") : (" to play (" + inVars[34] + " " + inVars[35] + ")"))  : "No one's turn" ) ));
			file.writeBytes("\r\n");
			
			// Only the label rows depend on token 41; the top half always draws points 12 down to
			// 1 and the bottom half 13 up to 24.
			file.writeBytes((inVars[41].equals("1")) ? " +12-11-10--9--8--7-------6--5--4--3--2--1-+" : "+13-14-15-16-17-18------19-20-21-22-23-24-+");
			// Token 45 adds a mark and count after the label, e.g. " X(3)" when token 40 is "1"; a
			// "0" adds only spaces.
			file.writeBytes(" " + ((inVars[45].equals("0")) ? " " : ((inVars[40].equals("1")) ? "X" : "O") + "(" + inVars[45] + ")"));
			file.writeBytes("\r\n");
			file.writeBytes(" |");
			// Every point cell is three characters, so six points fill the 18 spaces on each side
			// of BAR in the middle line, and the bar cell is three wide like BAR.
			for(int ptX=12; ptX>6; ptX--)
					file.writeBytes( ((boardNumbs[ptX] > 0) ? " O" : (boardNumbs[ptX] < 0) ? " X" : "  ") + " " );
			file.writeBytes("|");
			// The top half stacks from the outer edge: this first row shows any checker and the
			// fifth shows a count. The bar column runs the other way, so here it holds the fifth
			// bar checker or, above five, the number, e.g. barX 7 gives " 7" and barX 5 gives "
			// O".
			barCell = (barX > 4) ? ((barX > 5) ? ((barX < 10) ? " " + String.valueOf(barX) : String.valueOf(barX)) : " O") : ((barX < -4) ? ((barX < -5) ? ((barX > -10) ? (" " + String.valueOf(Math.abs(barX))) : String.valueOf(Math.abs(barX))) : " X")  : "  ");
			file.writeBytes(barCell + " ");
			file.writeBytes("|");
			for(int ptX=6; ptX>0; ptX--)
					file.writeBytes( ((boardNumbs[ptX] > 0) ? " O" : (boardNumbs[ptX] < 0) ? " X" : "  ") + " " );
			file.writeBytes("|");
			file.writeBytes("\r\n");
                           
			file.writeBytes(" |");
			for(int ptX=12; ptX>6; ptX--)
					file.writeBytes( ((boardNumbs[ptX] > 1) ? " O" : (boardNumbs[ptX] < -1) ? " X" : "  ") + " " );
			file.writeBytes("|");
			
			// Bar checkers fill from the middle outward: barX 2 shows in the fourth and fifth rows
			// only.
			barCell = (barX > 3) ? " O" : "  ";
			file.writeBytes(barCell + " ");
			file.writeBytes("|");
			for(int ptX=6; ptX>0; ptX--)
					file.writeBytes( ((boardNumbs[ptX] > 1) ? " O" : (boardNumbs[ptX] < -1) ? " X" : "  ") + " " );
			file.writeBytes("| J");
			file.writeBytes("\r\n");
			
			file.writeBytes(" |");
			for(int ptX=12; ptX>6; ptX--)
					file.writeBytes( ((boardNumbs[ptX] > 2) ? " O" : (boardNumbs[ptX] < -2) ? " X" : "  ") + " " );
			file.writeBytes("|");
			barCell = (barX > 2) ? " O" : "  ";
			file.writeBytes(barCell + " ");
			file.writeBytes("|");
			for(int ptX=6; ptX>0; ptX--)
					file.writeBytes( ((boardNumbs[ptX] > 2) ? " O" : (boardNumbs[ptX] < -2) ? " X" : "  ") + " " );
			file.writeBytes("| a");
			file.writeBytes("\r\n");
			
			file.writeBytes(" |");
			for(int ptX=12; ptX>6; ptX--)
					file.writeBytes( ((boardNumbs[ptX] > 3) ? " O" : (boardNumbs[ptX] < -3) ? " X" : "  ") + " " );
			file.writeBytes("|");
			barCell = (barX > 1) ? " O" : "  ";
			file.writeBytes(barCell + " ");
			file.writeBytes("|");
			for(int ptX=6; ptX>0; ptX--)
					file.writeBytes( ((boardNumbs[ptX] > 3) ? " O" : (boardNumbs[ptX] < -3) ? " X" : "  ") + " " );
			file.writeBytes("| v");
			file.writeBytes("\r\n");
			
			file.writeBytes(" |");
			// The fifth row prints a number once a point holds more than five: 5 gives " O", 7
			// gives " 7", 12 gives "12" and -11 gives "11".
			for(int ptX=12; ptX>6; ptX--)
				file.writeBytes( ((boardNumbs[ptX] > 4) ? ((boardNumbs[ptX] > 5) ? ((boardNumbs[ptX] < 10) ? " " + String.valueOf(boardNumbs[ptX]) : String.valueOf(boardNumbs[ptX])) : " O") : (boardNumbs[ptX] < -4) ? ((boardNumbs[ptX] < -5) ? ((boardNumbs[ptX] > -10) ? (" " + String.valueOf(Math.abs(boardNumbs[ptX]))) : String.valueOf(Math.abs(boardNumbs[ptX]))) : " X") : "  ") + " " );
			file.writeBytes("|");
			
			barCell = (barX > 0) ? " O" : "  ";
			file.writeBytes(barCell + " ");
			file.writeBytes("|");
			for(int ptX=6; ptX>0; ptX--)
				file.writeBytes( ((boardNumbs[ptX] > 4) ? ((boardNumbs[ptX] > 5) ? ((boardNumbs[ptX] < 10) ? " " + String.valueOf(boardNumbs[ptX]) : String.valueOf(boardNumbs[ptX])) : " O") : (boardNumbs[ptX] < -4) ? ((boardNumbs[ptX] < -5) ? ((boardNumbs[ptX] > -10) ? (" " + String.valueOf(Math.abs(boardNumbs[ptX]))) : String.valueOf(Math.abs(boardNumbs[ptX]))) : " X") : "  ") + " " );
			file.writeBytes("| a");
			file.writeBytes("\r\n");
			
			file.writeBytes("v|                  |BAR|                  | F");
			file.writeBytes("\r\n");
			file.writeBytes(" |");
			// The bottom half mirrors the top: this row nearest the middle carries the counts, and
			// the last row shows any checker.
			for(int ptX=13; ptX<19; ptX++)
				file.writeBytes( ((boardNumbs[ptX] > 4) ? ((boardNumbs[ptX] > 5) ? ((boardNumbs[ptX] < 10) ? " " + String.valueOf(boardNumbs[ptX]) : String.valueOf(boardNumbs[ptX])) : " O") : (boardNumbs[ptX] < -4) ? ((boardNumbs[ptX] < -5) ? ((boardNumbs[ptX] > -10) ? (" " + String.valueOf(Math.abs(boardNumbs[ptX]))) : String.valueOf(Math.abs(boardNumbs[ptX]))) : " X") : "  ") + " " );
			file.writeBytes("|");
			// barO fills downward from the middle: one checker shows only in this row, and above
			// five the last row prints the number.
			barCell = (barO > 0) ? " X" : "  ";
			file.writeBytes(barCell + " ");
			file.writeBytes("|");

			for(int ptX=19; ptX<25; ptX++)
				file.writeBytes( ((boardNumbs[ptX] > 4) ? ((boardNumbs[ptX] > 5) ? ((boardNumbs[ptX] < 10) ? " " + String.valueOf(boardNumbs[ptX]) : String.valueOf(boardNumbs[ptX])) : " O") : (boardNumbs[ptX] < -4) ? ((boardNumbs[ptX] < -5) ? ((boardNumbs[ptX] > -10) ? (" " + String.valueOf(Math.abs(boardNumbs[ptX]))) : String.valueOf(Math.abs(boardNumbs[ptX]))) : " X") : "  ") + " " );
			file.writeBytes("| I");
			file.writeBytes("\r\n");
			
			file.writeBytes(" |");
			for(int ptX=13; ptX<19; ptX++)
				file.writeBytes( ((boardNumbs[ptX] > 3) ? " O" : (boardNumbs[ptX] < -3) ? " X" : "  ") + " " );
			file.writeBytes("|");
			barCell = (barO > 1) ? " X" : "  ";
			file.writeBytes(barCell + " ");
			file.writeBytes("|");

			for(int ptX=19; ptX<25; ptX++)
				file.writeBytes( ((boardNumbs[ptX] > 3) ? " O" : (boardNumbs[ptX] < -3) ? " X" : "  ") + " " );
			file.writeBytes("| B");
			
			file.writeBytes("\r\n");
			file.writeBytes(" |");
			for(int ptX=13; ptX<19; ptX++)
				file.writeBytes( ((boardNumbs[ptX] > 2) ? " O" : (boardNumbs[ptX] < -2) ? " X" : "  ") + " " );
			file.writeBytes("|");
			barCell = (barO > 2) ? " X" : "  ";
			file.writeBytes(barCell + " ");
			file.writeBytes("|");

			for(int ptX=19; ptX<25; ptX++)
				file.writeBytes( ((boardNumbs[ptX] >  2) ? " O" : (boardNumbs[ptX] < -2) ? " X" : "  ") + " " );
			file.writeBytes("| S");
						
			file.writeBytes("\r\n");
			file.writeBytes(" |");
			for(int ptX=13; ptX<19; ptX++)
				file.writeBytes( ((boardNumbs[ptX] > 1) ? " O" : (boardNumbs[ptX] < -1) ? " X" : "  ") + " " );
			file.writeBytes("|");
			barCell = (barO > 3) ? " X" : "  ";
			file.writeBytes(barCell + " ");
			file.writeBytes("|");
			
			for(int ptX=19; ptX<25; ptX++)
				file.writeBytes( ((boardNumbs[ptX] > 1) ? " O" : (boardNumbs[ptX] < -1) ? " X" : "  ") + " " );
			file.writeBytes("|");			
			
			file.writeBytes("\r\n");
			file.writeBytes(" |");
			for(int ptX=13; ptX<19; ptX++)
				file.writeBytes( ((boardNumbs[ptX] > 0) ? " O" : (boardNumbs[ptX] < 0) ? " X" : "  ") + " " );
			file.writeBytes("|");
			// Negative barO also draws here, as X or its absolute value, while the rows above only
			// test positive values.
			barCell = (barO > 4) ? ((barO > 5) ? ((barO < 10) ? " " + String.valueOf(barO) : String.valueOf(barO)) : " X") : ((barO < -4) ? ((barO < -5) ? ((barO > -10) ? " " + String.valueOf(Math.abs(barO)) : String.valueOf(Math.abs(barO))) : " X") : "  ");
			file.writeBytes(barCell + " ");
			file.writeBytes("|");

			for(int ptX=19; ptX<25; ptX++)
				file.writeBytes( ((boardNumbs[ptX] > 0) ? " O" : (boardNumbs[ptX] < 0) ? " X" : "  ") + " " );
			file.writeBytes("|");
			
			file.writeBytes("\r\n");
			// Labels swap with the top line, so one of the two always shows 12 down to 1 and the
			// other 13 up to 24.
			file.writeBytes((inVars[41].equals("1")) ? " +13-14-15-16-17-18------19-20-21-22-23-24-+" : "+12-11-10--9--8--7-------6--5--4--3--2--1-+");
			// Token 44 is shown with the mark opposite to the one token 45 uses.
			file.writeBytes(" " + ((inVars[44].equals("0")) ? " " : ((inVars[40].equals("1")) ? "O" : "X") + "(" + inVars[44] + ")"));
			file.writeBytes("\r\n");
			// Score order follows token 40: "1" labels the scores O-X and anything else X-O, with
			// the match length from token 2 in brackets.
			file.writeBytes(" Score " + ( ((inVars[40].equals("1")) ? "O-X" : "X-O") ) + ": " + inVars[3] + "-" + inVars[4] + " (" + inVars[2] + ")");
			file.writeBytes("\r\n");
			// A cube of "1" prints no owner; otherwise token 37 of "1" names the first player's
			// mark, e.g. cube 2, token 37 "1" and token 40 "1" give " Cube: 2 (owned by O)".
			file.writeBytes(" Cube: " + inVars[36] + ((inVars[36].equals("1")) ? "" : " (owned by " + ((inVars[37].equals("1")) ? ((!inVars[40].equals("1")) ? "X" : "O") : ((inVars[40].equals("1")) ? "X" : "O")) + ")" ));
			file.writeBytes("\r\n");
			
			file.close();
			
		}
	}

}
