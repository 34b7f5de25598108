// Stand-in for the application part of the billing channel's SDK (a PayPlugin): it sets the
// billing service up with the application. Until that is done the channel is held back.
package local.pay;

import android.app.Application;
import android.content.Context;

import com.brilavan.pay.manager.PayPlugin;

/**
 * Set up once it was attached to the application's base context and then told of its onCreate;
 * from then on it no longer holds back the channel of pay type 10.
 */
public class LocalBillingPlugin implements PayPlugin {
    private Context base;
    private boolean setUp;

    @Override
    public boolean isInvalid() {
        return setUp;
    }

    @Override
    public int getPayType() {
        return 10;
    }

    @Override
    public void attachBaseContext(Application app, Context base) {
        this.base = base;
    }

    @Override
    public void onCreate(Application app) {
        setUp = base != null;
    }
}
