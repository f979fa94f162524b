package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;

public abstract class BaseViewPresenter<V extends View> implements ViewPresenter<V> {

    /**
     * Weak so the presenter does not keep a view alive; getView() returns null once it is
     * collected.
     */
    private WeakReference<V> viewRef;

    @Override
    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void detachView(V view) {
        viewRef.clear();
    }

    public V getView() {
        return viewRef != null ? viewRef.get() : null;
    }
}
