/*
 * Stand-in for Google Play games services' entry point to player look-ups (Games.Players); a
 * plain local replacement, see README.
 */
package unnamed;

public final class GamesApi {

    public static final PlayerLookup playerLookup = new PlayerLookup();

    private GamesApi() {
    }
}
