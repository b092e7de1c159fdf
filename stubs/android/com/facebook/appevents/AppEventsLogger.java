// Stand-in for Facebook's app events (the Facebook SDK is not served here): records each event and
// purchase it is sent, so a run can read them.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    /** A logged event; purchaseAmount and currency are set for purchases only. */
    public static class Logged {
        public final String eventName;
        public final BigDecimal purchaseAmount;
        public final Currency currency;
        public final Bundle parameters;

        Logged(String eventName, BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
            this.eventName = eventName;
            this.purchaseAmount = purchaseAmount;
            this.currency = currency;
            this.parameters = parameters;
        }
    }

    public static final List<Logged> logged = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        logged.add(new Logged(eventName, null, null, parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        // Named "purchase" here; the Facebook SDK logs purchases as fb_mobile_purchase.
        logged.add(new Logged("purchase", purchaseAmount, currency, parameters));
    }
}
