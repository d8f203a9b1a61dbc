/*
 * Base types for tier choices. A TierOptionItem pairs a service level with a sku and a label, and
 * an UpsellBadge also requires its subclass to supply a Context.
 */
package com.evernote.ui;

import android.content.Context;

import app.account.ServiceLevel;

public abstract class TierOption {

    public static abstract class TierOptionItem extends TierOption {
        /**
         * Protected and not final, so holders such as PaywallDiscountClickListener can overwrite
         * tier and sku after construction.
         */
        protected ServiceLevel tier;
        protected String sku;
        protected String label;
        public TierOptionItem(ServiceLevel tier, String sku, String label) {
            this.tier = tier;
            this.sku = sku;
            this.label = label;
        }

        /** An item shown as an upgrade badge; its text comes from the badge's context. */
        public static abstract class UpsellBadge extends TierOptionItem {
            public UpsellBadge(ServiceLevel tier, String sku, String label) {
                super(tier, sku, label);
            }

            public abstract Context getContext();
        }
    }
}
