package unnamed;

import com.meldarex.loop.ui.GameCoreLayout;

/**
 * Deferred action: when run, unlocks input on the captured layout.
 */
public final class LayoutCreateRunnable implements Runnable {
    private final GameCoreLayout layout;

    private LayoutCreateRunnable(GameCoreLayout gameCoreLayout) {
        layout = gameCoreLayout;
    }

    public static Runnable create(GameCoreLayout gameCoreLayout) {
        return new LayoutCreateRunnable(gameCoreLayout);
    }

    @Override
    public void run() {
        GameCoreLayout.unlockInput(layout);
    }
}
