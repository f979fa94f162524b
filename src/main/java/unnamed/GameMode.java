/*
 * Two play modes; their ordinals are stored as the saved mode and select each mode's scene
 * presenter.
 */
package unnamed;

public enum GameMode {
    LIGHT,
    DARK
}
