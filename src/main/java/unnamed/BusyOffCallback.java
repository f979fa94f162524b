package unnamed;

/**
 * When its result arrives, clears the presenter's busy flag. The result value is ignored.
 */
final class BusyOffCallback implements ResultCallback {
    private final GameCorePresenter presenter;

    private BusyOffCallback(GameCorePresenter gameCorePresenter) {
        presenter = gameCorePresenter;
    }

    public static ResultCallback create(GameCorePresenter gameCorePresenter) {
        return new BusyOffCallback(gameCorePresenter);
    }

    @Override
    public void onResult(Object o) {
        presenter.busy = false;
    }
}
