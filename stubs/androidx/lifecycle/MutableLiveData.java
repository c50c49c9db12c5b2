// Stand-in for androidx.lifecycle.MutableLiveData under the member names the code calls; the
// served one is in an AAR under other names. j posts a value to the main thread, e reads it.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

public class MutableLiveData<T> {
    private volatile T value;

    /** Sets the value on the main thread. */
    public void postValue(T newValue) {
        new Handler(Looper.getMainLooper()).post(() -> value = newValue);
    }

    /** The current value, null until one is set. */
    public T getValue() {
        return value;
    }
}
