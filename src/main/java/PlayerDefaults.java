/**
 * Shared starting values that subclasses can override.
 */
public abstract class PlayerDefaults
{
        protected String  playerOneName;
        protected String  playerTwoName;
        protected int     ratingRange;
        protected String  defaultName;

        public PlayerDefaults()
        {
                playerOneName = "plyr1";
                playerTwoName = "plyr2";
                ratingRange = 10;
                defaultName = "?";
        }
}
