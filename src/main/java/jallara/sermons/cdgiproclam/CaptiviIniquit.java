package jallara.sermons.cdgiproclam;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// The service the toolbar service stops when it starts; it does no work of its own.
public class CaptiviIniquit extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
