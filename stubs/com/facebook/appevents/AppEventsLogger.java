package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger: keeps every logged event and purchase in static
 * lists a run can read (or clear), and the application given to activateApp (not the real SDK).
 */
public class AppEventsLogger {
    private static final List<Event> events = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static Application activatedApp;

    private final Context context;

    private AppEventsLogger(Context context) {
        this.context = context;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public static void activateApp(Application application) {
        activatedApp = application;
    }

    public void logEvent(String eventName) {
        events.add(new Event(eventName, null));
    }

    /** The parameters are copied as given; null stays null. */
    public void logEvent(String eventName, Bundle parameters) {
        events.add(new Event(eventName, parameters == null ? null : new Bundle(parameters)));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        purchases.add(new Purchase(purchaseAmount, currency));
    }

    public Context getContext() {
        return context;
    }

    /** The application given to the last activateApp, or null. */
    public static Application getActivatedApp() {
        return activatedApp;
    }

    /** Every logged event, in order; the live list. */
    public static List<Event> getLoggedEvents() {
        return events;
    }

    /** Every logged purchase, in order; the live list. */
    public static List<Purchase> getLoggedPurchases() {
        return purchases;
    }

    public static final class Event {
        private final String name;
        private final Bundle parameters;

        Event(String name, Bundle parameters) {
            this.name = name;
            this.parameters = parameters;
        }

        public String getName() {
            return name;
        }

        /** null when logged without parameters. */
        public Bundle getParameters() {
            return parameters;
        }
    }

    public static final class Purchase {
        private final BigDecimal amount;
        private final Currency currency;

        Purchase(BigDecimal amount, Currency currency) {
            this.amount = amount;
            this.currency = currency;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public Currency getCurrency() {
            return currency;
        }
    }
}
