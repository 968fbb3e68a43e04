// Stands in for Android's managed dialogs (Activity.showDialog(int, Bundle)). Robolectric's
// ShadowActivity builds them with onCreateDialog(int) and drops the Bundle, so an activity that
// builds its dialogs in onCreateDialog(int, Bundle) shows none. This runs the platform's own
// showDialog instead, which passes the Bundle on, and its removeDialog, which dismisses and
// forgets the dialog that showDialog keeps. Registered for every test in
// src/test/resources/robolectric.properties.
package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
    @RealObject
    private Activity mReal;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(PlatformActivity.class, mReal).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        reflector(PlatformActivity.class, mReal).removeDialog(id);
    }

    @ForType(Activity.class)
    interface PlatformActivity {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void removeDialog(int id);
    }
}
