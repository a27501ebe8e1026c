/*
 * Stand-in for the Android data-binding runtime (no registry serves it), written from the binding
 * classes that use it: the click listener a binding makes for each clickable view; a click calls
 * the binding back with the view's source id.
 */
package android.databinding.b.a;

import android.view.View;

public final class a_2 implements View.OnClickListener {

    private final a_3 listener;
    private final int sourceId;

    public a_2(a_3 listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener._internalCallbackOnClick(sourceId, view);
    }

    public interface a_3 {
        void _internalCallbackOnClick(int sourceId, View view);
    }
}
