// Stand-in for the design library's Snackbar (not served here): shows its text as a framework Toast.
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public class Snackbar {
    private final Toast toast;

    private Snackbar(Toast toast) {
        this.toast = toast;
    }

    /** Makes a bar with the text; a duration of 0 means long. */
    public static Snackbar a(View view, CharSequence text, int duration) {
        return new Snackbar(Toast.makeText(view.getContext(), text, duration == 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
    }

    /** Shows it. */
    public void a() {
        toast.show();
    }
}
