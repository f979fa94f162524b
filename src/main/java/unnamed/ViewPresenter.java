package unnamed;

import android.view.View;

/**
 * Contract for presenters bound to one view through attach and detach.
 */
public interface ViewPresenter<V extends View> {

    void attachView(V view);
    void detachView(V view);
    
}
