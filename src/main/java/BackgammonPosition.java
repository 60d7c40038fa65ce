/**
 * Holds one backgammon board snapshot in public mutable fields: a 26-entry points array, bar and
 * borne-off counts for each side, two Player references, the cube value, and turn and offer flags.
 * The no-argument constructor leaves counts and flags at zero or false, the cube at 1, the resign
 * kind at a space and both players on one shared Player(0, 0). clone gives the copy its own points
 * array but shares both Player objects. equals and hashCode read exactly the same fields, so equal
 * positions hash alike as long as Player's own equals and hashCode agree.
 */
public final class BackgammonPosition
implements Cloneable
{
    /**
     * The same reference fills both leftPlayer and rightPlayer of every position made with the
     * no-argument constructor.
     */
    private static final Player DEFAULT_PLAYER = new Player( 0, 0 );
    
    //
    // fields
    //
    
    public int[] points = new int[26];
    public int barCount, opponentBarCount, offCount, opponentOffCount;
    public Player leftPlayer, rightPlayer;
    public int cubeValue = 1;
    /**
     * Each flag gets its own bit, 20 to 25, in hashCode, so toggling any single flag changes the
     * hash.
     */
    public boolean playerTurn, mayRoll, cubeOffered, doubleOffered, resignOffered;
    public char resignKind = ' ';
    public boolean ascendingNumbers;
    
    //
    // constructors
    //
    
    public BackgammonPosition()
    {
        leftPlayer = rightPlayer = DEFAULT_PLAYER;
    }
    
    public BackgammonPosition( int[] points,
                               int barCount,
                               int opponentBarCount,
                               int offCount,
                               int opponentOffCount,
                               Player leftPlayer,
                               Player rightPlayer,
                               int cubeValue,
                               boolean playerTurn,
                               boolean mayRoll,
                               boolean cubeOffered,
                               boolean doubleOffered,
                               boolean resignOffered,
                               char resignKind,
                               boolean ascendingNumbers )
    {
        // The caller's array is stored, not copied, so later writes to it change this position;
        // clone is what produces a separate array.
        this.points = points;
        this.barCount = barCount;
        this.opponentBarCount = opponentBarCount;
        this.offCount = offCount;
        this.opponentOffCount = opponentOffCount;
        this.leftPlayer = leftPlayer;
        this.rightPlayer = rightPlayer;
        this.cubeValue = cubeValue;
        this.playerTurn = playerTurn;
        this.mayRoll = mayRoll;
        this.cubeOffered = cubeOffered;
        this.doubleOffered = doubleOffered;
        this.resignOffered = resignOffered;
        this.resignKind = resignKind;
        this.ascendingNumbers = ascendingNumbers;
    }
    
    //
    // Object methods
    //
    
    public final Object clone()
    {
        // Only points is copied; both Player references are shared, so a clone compares equal to
        // its source until one of them is changed.
        return new BackgammonPosition( points.clone(),
                                       barCount,
                                       opponentBarCount,
                                       offCount,
                                       opponentOffCount,
                                       leftPlayer,
                                       rightPlayer,
                                       cubeValue,
                                       playerTurn,
                                       mayRoll,
                                       cubeOffered,
                                       doubleOffered,
                                       resignOffered,
                                       resignKind,
                                       ascendingNumbers );
    }
    
    public final boolean equals( Object o )
    {
        if ( !( o instanceof BackgammonPosition ) )
            return false;
        BackgammonPosition that = (BackgammonPosition) o;
        
        if ( this.barCount != that.barCount
             || this.opponentBarCount != that.opponentBarCount
             || this.offCount != that.offCount
             || this.opponentOffCount != that.opponentOffCount
             || this.cubeValue != that.cubeValue
             || this.playerTurn != that.playerTurn
             || this.mayRoll != that.mayRoll
             || this.cubeOffered != that.cubeOffered
             || this.doubleOffered != that.doubleOffered
             || this.resignOffered != that.resignOffered
             || this.resignKind != that.resignKind
             || this.ascendingNumbers != that.ascendingNumbers
             || ( !this.leftPlayer.equals( that.leftPlayer ) )
             || ( !this.rightPlayer.equals( that.rightPlayer ) ) )
            return false;
            
        // The loop runs over this.points.length and indexes that.points the same way, so both
        // arrays must have the same length, 26 for default-built positions.
        for ( int i = 0, toI = this.points.length; i < toI; ++i )
        {
            if ( this.points[i] != that.points[i] )
                return false;
        }
        
        return true;
    }
    
    public final int hashCode()
    {
        // Plain sums let different fields cancel out, e.g. barCount 1 with opponentBarCount 0
        // hashes like barCount 0 with opponentBarCount 1; equality still separates them.
        int hash = this.barCount
                   + this.opponentBarCount
                   + this.offCount
                   + this.opponentOffCount
                   + this.leftPlayer.hashCode()
                   + this.rightPlayer.hashCode()
                   + this.cubeValue
                   + this.resignKind;
        for ( int i = 0, toI = this.points.length; i < toI; ++i )
        {
            // Weighting by index lets equal counts on different points hash apart: 2 checkers on
            // point 3 XOR in 6, and on point 5 XOR in 10. Index 0 is multiplied by zero, so
            // points[0] never changes the hash.
            hash ^= this.points[i] * i;
        }
        // Flags are packed into bits 20 to 25, e.g. playerTurn and mayRoll both true give
        // 0x300000, which is then XORed into the hash.
        int both = 0;
        both |= this.playerTurn ? ( 1 << 20 ) : 0;
        both |= this.mayRoll ? ( 1 << 21 ) : 0;
        both |= this.cubeOffered ? ( 1 << 22 ) : 0;
        both |= this.doubleOffered ? ( 1 << 23 ) : 0;
        both |= this.resignOffered ? ( 1 << 24 ) : 0;
        both |= this.ascendingNumbers ? ( 1 << 25 ) : 0;
        hash ^= both;
        return hash;
    }
}
