package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.MarketBillingService;
import com.ralnevan.global.android.bank.iab.BillingService;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The market app's billing service on the device, and Android running the services that the app starts. */
public final class Market {

    private Market() {
    }

    /** Installs the market on a device where the app has not bound it yet: binding its billing service reaches this service. */
    public static void install(Class<? extends MarketBillingService> type) throws Exception {
        for (Class<?> sdk : new Class<?>[] {BillingService.class, com.v1.ralnevan.android.iab.BillingService.class}) {
            Field bound = sdk.getDeclaredField("market");
            bound.setAccessible(true);
            bound.set(null, null);
        }
        MarketBillingService.confirmed.clear();
        Application app = RuntimeEnvironment.getApplication();
        MarketBillingService market = Robolectric.buildService(type).create().get();
        Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", type.getName()), market.onBind(bind));
    }

    /** Runs the main looper and the started billing services' commands until the condition holds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        Wait.until(() -> {
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (started.getComponent() != null) { // not another app's service, such as C2DM registration
                    Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                    Robolectric.buildService(service, started).create().startCommand(0, 1);
                }
            }
            return condition.call();
        });
    }

    /** A market whose user pays for every purchase. */
    public static class Paying extends MarketBillingService {
        @Override
        protected boolean pays(String productId) {
            return true;
        }
    }
}
