/**
 * One side's dice. BackgammonPosition.clone shares its Player objects, so a Player is never
 * changed once made; a die value of 0 means that side has not rolled.
 */
public final class Player
{
    //
    // fields
    //
    
    private int die1, die2;
    
    //
    // constructors
    //
    
    public Player( int die1, int die2 )
    {
        this.die1 = die1;
        this.die2 = die2;
    }
    
    //
    // new methods
    //
    
    public final boolean hasDice()
    {
        // A side that has only one non-zero die still counts as not rolled.
        return die1 != 0 && die2 != 0;
    }
    
    public final int getDie1()
    {
        return die1;
    }
    
    public final int getDie2()
    {
        return die2;
    }
    
    //
    // Object methods
    //
    
    public final boolean equals( Object o )
    {
        if ( !( o instanceof Player ) )
            return false;
        Player that = (Player) o;
        return this.die1 == that.die1 && this.die2 == that.die2;
    }
    
    public final int hashCode()
    {
        // Equal dice give equal codes. For dice of 0 to 6, each pair gets its own code: (3, 5)
        // gives 26.
        return die1 * 7 + die2;
    }
}
