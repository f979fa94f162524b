/*
 * Stand-in for the second API and scope the Play services client asks for beside games (the
 * storage that saved games live in, Drive); a plain local replacement, see README. Saved games
 * here are kept by Games, so these are only names.
 */
package unnamed;

public final class Drive {

    public static final GoogleApiClient.Api API = new GoogleApiClient.Api("saved games storage");
    public static final GoogleApiClient.Scope SCOPE_APPFOLDER = new GoogleApiClient.Scope("saved games storage");

    private Drive() {
    }
}
