/**
 * Abstract holder of per-player defaults that subclasses inherit: two player names, a last name
 * and an integer lastEvent, all set to fixed starting values by the constructor.
 */
public abstract class PlayerDefaults
{
        protected String  playerOneName;
        protected String  playerTwoName;
        protected int     lastEvent;
        protected String  lastName;

        public PlayerDefaults()
        {
                playerOneName = "plyr1";
                playerTwoName = "plyr2";
                lastEvent = 10;
                lastName = "?";
        }
}
