/*
 * Stand-in for the second API and scope the Play services client asks for beside games (the
 * storage that saved games live in), under the obfuscated names the callers use; a plain local
 * replacement, see README. Saved games here are kept by si, so these are only names.
 */
package unnamed;

public final class po {

    public static final lw.Api f = new lw.Api("saved games storage");
    public static final lw.Scope c = new lw.Scope("saved games storage");

    private po() {
    }
}
