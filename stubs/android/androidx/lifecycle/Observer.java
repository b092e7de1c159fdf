// Stand-in for androidx.lifecycle's Observer (lifecycle-livedata is not served here).
package androidx.lifecycle;

public interface Observer<T> {
    void onChanged(T value);
}
