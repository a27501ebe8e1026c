/*
 * Stand-in for the Android data-binding runtime (no registry serves it), written from the binding
 * classes that call it: sets a bound text, leaving the view alone when the text is unchanged.
 */
package android.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {

    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        if (TextUtils.equals(text, oldText) || (text == null && oldText.length() == 0)) {
            return;
        }
        view.setText(text);
    }
}
