/*
 * Wraps the unlock of a layout's input in a Runnable, so it can run later, after whatever held
 * input locked has finished.
 */
package unnamed;

import com.meldarex.loop.ui.GameCoreLayout;

/**
 * Deferred action: when run, unlocks input on the captured layout.
 */
public final class UnlockInputRunnable implements Runnable {
    /**
     * Fixed at creation; running it unlocks this layout and no other.
     */
    private final GameCoreLayout layout;

    private UnlockInputRunnable(GameCoreLayout gameCoreLayout) {
        layout = gameCoreLayout;
    }

    public static Runnable create(GameCoreLayout gameCoreLayout) {
        return new UnlockInputRunnable(gameCoreLayout);
    }

    @Override
    public void run() {
        GameCoreLayout.unlockInput(layout);
    }
}
