package unnamed;

/**
 * When its result arrives, marks the presenter busy. The result value is ignored.
 */
final class BusyOnCallback implements ResultCallback {
    private final GameCorePresenter presenter;

    private BusyOnCallback(GameCorePresenter gameCorePresenter) {
        presenter = gameCorePresenter;
    }

    public static ResultCallback create(GameCorePresenter gameCorePresenter) {
        return new BusyOnCallback(gameCorePresenter);
    }

    @Override
    public void onResult(Object o) {
        presenter.busy = true;
    }
}
