package internal;

import android.content.Context;

public final class Contexts {

    private Contexts() {
    }

    /**
     * The application's context, or context itself where it has none.
     */
    public static Context getApplicationContext(Context context) {
        Context application = context.getApplicationContext();
        return application != null ? application : context;
    }
}
