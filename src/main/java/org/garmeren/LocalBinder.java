/*
 * Binder that gives bound clients the service through a weak reference, so getService returns null
 * once the service object is collected.
 */
package org.garmeren;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class LocalBinder<S> extends Binder {
    private final WeakReference<S> mService; 

    public LocalBinder(S service) {
      mService = new WeakReference<S>(service);
    }

    public S getService() {
      return mService.get();
    }
    
}
