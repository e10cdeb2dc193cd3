/*
 * A Preference with no added behaviour; its three constructors only pass through to Preference, so
 * it can be declared in preference XML with any of the standard signatures.
 */
package jallara.sermons.cdgiproclam;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class FareweSaints extends Preference {
    public FareweSaints(Context context) {
        super(context);
    }

    public FareweSaints(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FareweSaints(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
