// Stands for the in-app billing library's purchase details (anjlab).
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {
    public String orderId;
    public String purchaseToken;
    public int purchaseState;
    public Date purchaseTime;
    public boolean autoRenewing;
}
