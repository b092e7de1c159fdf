// Stand-in for androidx.fragment's Fragment (not served here).
package androidx.fragment.app;

public class Fragment {
}
