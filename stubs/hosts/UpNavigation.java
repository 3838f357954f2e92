package stubs.hosts;

import android.content.Intent;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the device stand-in (named in robolectric.properties): Activity.navigateUpTo asks the
 * system's activity manager, which Robolectric leaves unanswered (false, nothing happens). This
 * hands the request to the {@link Device} host's activity stack, as a device's system does.
 */
@Implements(className = "android.app.ActivityClient", isInAndroidSdk = false, minSdk = 31)
public class UpNavigation {

    @Implementation
    protected boolean navigateUpTo(IBinder token, Intent destIntent, String resolvedType, int resultCode, Intent resultData) {
        return Device.navigateUp(token, destIntent);
    }
}
