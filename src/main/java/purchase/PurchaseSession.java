package purchase;

import logging.Logger2;

/**
 * The user's way through the upgrade screens: the tier screen reports when it hands over to the payment screen.
 */
public class PurchaseSession {

    private static final Logger2 LOG = Logger2.create(PurchaseSession.class);

    private static final PurchaseSession INSTANCE = new PurchaseSession();

    public static PurchaseSession getInstance() {
        return INSTANCE;
    }

    public void onPaymentStarted() {
        LOG.info("payment started", null);
    }
}
