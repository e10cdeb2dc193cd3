// Stands for the in-app billing library's purchase record (anjlab); here nothing is ever bought, so none is made.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    /** What the store signed the purchase with. */
    public final String signature;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String signature, PurchaseData purchaseData) {
        this.signature = signature;
        this.purchaseData = purchaseData;
    }
}
