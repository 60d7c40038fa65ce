/**
 * Value type for one board snapshot; equals and hashCode compare every field, so a mutated
 * instance must not stay a key in a hash-based collection.
 */
public final class BackgammonPosition
implements Cloneable
{
    private static final Player DEFAULT_PLAYER = new Player( 0, 0 );
    
    //
    // fields
    //
    
    public int[] points = new int[26];
    public int barCount, homeCount, offCount, pipCount;
    public Player leftPlayer, rightPlayer;
    public int cubeValue = 1;
    public boolean flagA, flagB, flagC, flagD, flagE;
    public char turn = ' ';
    public boolean mustRoll;
    
    //
    // constructors
    //
    
    public BackgammonPosition()
    {
        // Both sides share one static Player instance until replaced, so identity tests between
        // them are true by default.
        leftPlayer = rightPlayer = DEFAULT_PLAYER;
    }
    
    public BackgammonPosition( int[] points,
                               int barCount,
                               int homeCount,
                               int offCount,
                               int pipCount,
                               Player leftPlayer,
                               Player rightPlayer,
                               int cubeValue,
                               boolean flagA,
                               boolean flagB,
                               boolean flagC,
                               boolean flagD,
                               boolean flagE,
                               char turn,
                               boolean mustRoll )
    {
        this.points = points;
        this.barCount = barCount;
        this.homeCount = homeCount;
        this.offCount = offCount;
        this.pipCount = pipCount;
        this.leftPlayer = leftPlayer;
        this.rightPlayer = rightPlayer;
        this.cubeValue = cubeValue;
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
        this.flagD = flagD;
        this.flagE = flagE;
        this.turn = turn;
        this.mustRoll = mustRoll;
    }
    
    //
    // Object methods
    //
    
    public final Object clone()
    {
        // Points are copied so the clone's board can change independently; the Player objects are
        // shared with the original.
        return new BackgammonPosition( points.clone(),
                                       barCount,
                                       homeCount,
                                       offCount,
                                       pipCount,
                                       leftPlayer,
                                       rightPlayer,
                                       cubeValue,
                                       flagA,
                                       flagB,
                                       flagC,
                                       flagD,
                                       flagE,
                                       turn,
                                       mustRoll );
    }
    
    public final boolean equals( Object o )
    {
        if ( !( o instanceof BackgammonPosition ) )
            return false;
        BackgammonPosition that = (BackgammonPosition) o;
        
        // Players are compared with equals, so a null leftPlayer or rightPlayer here throws
        // NullPointerException.
        if ( this.barCount != that.barCount
             || this.homeCount != that.homeCount
             || this.offCount != that.offCount
             || this.pipCount != that.pipCount
             || this.cubeValue != that.cubeValue
             || this.flagA != that.flagA
             || this.flagB != that.flagB
             || this.flagC != that.flagC
             || this.flagD != that.flagD
             || this.flagE != that.flagE
             || this.turn != that.turn
             || this.mustRoll != that.mustRoll
             || ( !this.leftPlayer.equals( that.leftPlayer ) )
             || ( !this.rightPlayer.equals( that.rightPlayer ) ) )
            return false;
            
        // Assumes that.points is at least as long as this.points; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        for ( int i = 0, toI = this.points.length; i < toI; ++i )
        {
            if ( this.points[i] != that.points[i] )
                return false;
        }
        
        return true;
    }
    
    public final int hashCode()
    {
        // Plain sums let different fields cancel out, e.g. barCount 1 with homeCount 0 hashes like
        // barCount 0 with homeCount 1; equality still separates them.
        int hash = this.barCount
                   + this.homeCount
                   + this.offCount
                   + this.pipCount
                   + this.leftPlayer.hashCode()
                   + this.rightPlayer.hashCode()
                   + this.cubeValue
                   + this.turn;
        for ( int i = 0, toI = this.points.length; i < toI; ++i )
        {
            // Point 0 is multiplied by 0, so its count never affects the hash.
            hash ^= this.points[i] * i;
        }
        int both = 0;
        // Flags occupy bits 20 to 25, kept apart from each other so any single flag change alters
        // the hash.
        both |= this.flagA ? ( 1 << 20 ) : 0;
        both |= this.flagB ? ( 1 << 21 ) : 0;
        both |= this.flagC ? ( 1 << 22 ) : 0;
        both |= this.flagD ? ( 1 << 23 ) : 0;
        both |= this.flagE ? ( 1 << 24 ) : 0;
        both |= this.mustRoll ? ( 1 << 25 ) : 0;
        hash ^= both;
        return hash;
    }
}
