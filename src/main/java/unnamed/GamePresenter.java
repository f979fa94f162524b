/*
 * What the main game layout asks of its presenter, from music and sign-in to level stepping per
 * mode.
 */
package unnamed;

import com.meldarex.loop.ui.GameCoreLayout;

public interface GamePresenter extends ViewPresenter<GameCoreLayout> {

    void toggleMusic();

    void toggleSignIn();

    void showLeaderboards();

    void nextLevel(GameMode gameMode);

    void previousLevel(GameMode gameMode);

    boolean isMenuOpen();
}
