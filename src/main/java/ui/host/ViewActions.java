/*
 * Contract for attaching, showing or hiding, and detaching a View.
 */
package ui.host;

import android.view.View;

public interface ViewActions {
    void attachView(View v);

    void setVisibility(int visibility);

    void detachView();
}
