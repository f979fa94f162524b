/*
 * Adapts ResultCallback so that a finished step sets the presenter's menuOpen flag, whatever
 * result it reports.
 */
package unnamed;

/**
 * When its result arrives, marks the presenter's menu open. The result value is ignored.
 */
final class MenuOpenedCallback implements ResultCallback {
    private final GameCorePresenter presenter;

    private MenuOpenedCallback(GameCorePresenter gameCorePresenter) {
        presenter = gameCorePresenter;
    }

    public static ResultCallback create(GameCorePresenter gameCorePresenter) {
        return new MenuOpenedCallback(gameCorePresenter);
    }

    @Override
    public void onResult(Object o) {
        // Writes the field directly, which this class can do because it shares GameCorePresenter's
        // package.
        presenter.menuOpen = true;
    }
}
