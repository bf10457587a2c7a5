// Stand-in for the support library's activity base (not served here): hands on to the framework's action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class d extends Activity {
    private a supportActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        supportActionBar = getActionBar() == null ? null : new a(getActionBar());
    }

    public a getSupportActionBar() {
        return supportActionBar;
    }
}
