// Stand-in for androidx.fragment's Fragment (not served here): a LifecycleOwner whose lifecycle its
// FragmentManager drives from the host activity's, with its view made by onCreateView and put into
// its container.
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class Fragment implements LifecycleOwner {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int VIEW_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int state = INITIALIZING;
    FragmentManager fragmentManager;
    String tag;
    int containerId;
    ViewGroup container;
    View view;
    boolean added;
    boolean hidden;
    /** Back-stack entries that hold this fragment; a removed fragment they hold keeps its instance. */
    int backStackNesting;
    /** The animation to play on the view once it exists. */
    int nextAnim;
    private Bundle arguments;
    private LifecycleRegistry lifecycle = LifecycleRegistry.createUnsafe(this);

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public final String getTag() {
        return tag;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final FragmentActivity getActivity() {
        // The manager is set as soon as add is called on a transaction, so this returns the
        // activity before that transaction runs, unlike androidx, which gives null until the
        // fragment is attached.
        return fragmentManager == null ? null : fragmentManager.host;
    }

    public final FragmentActivity requireActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }

    public Context getContext() {
        return getActivity();
    }

    public final Context requireContext() {
        return requireActivity();
    }

    public View getView() {
        return view;
    }

    public final boolean isAdded() {
        return fragmentManager != null && added;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final boolean isVisible() {
        return isAdded() && !hidden && view != null && view.getWindowToken() != null && view.getVisibility() == View.VISIBLE;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** Moves one step towards target: up to create, make the view, start, resume; down the reverse. */
    void moveStep(int target) {
        if (target > state) {
            switch (state++) {
                case INITIALIZING:
                    if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                        lifecycle = LifecycleRegistry.createUnsafe(this);
                    }
                    // This stub always passes null saved state to onCreate here and to
                    // onCreateView and onViewCreated in createView, unlike androidx, which passes
                    // the saved bundle when a fragment is recreated.
                    onCreate(null);
                    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
                    break;
                case CREATED:
                    if (containerId != 0) {
                        container = fragmentManager.host.findViewById(containerId);
                        if (container == null) {
                            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId) + " for fragment " + this);
                        }
                    }
                    createView();
                    break;
                case VIEW_CREATED:
                    onStart();
                    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
                    break;
                default:
                    onResume();
                    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            }
        } else {
            switch (state--) {
                case RESUMED:
                    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                    onPause();
                    break;
                case STARTED:
                    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    onStop();
                    break;
                case VIEW_CREATED:
                    onDestroyView();
                    if (container != null && view != null) {
                        container.removeView(view);
                    }
                    view = null;
                    container = null;
                    break;
                default:
                    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
                    onDestroy();
            }
        }
    }

    void createView() {
        view = onCreateView(LayoutInflater.from(requireContext()), container, null);
        if (view != null) {
            if (container != null) {
                container.addView(view);
            }
            if (hidden) {
                view.setVisibility(View.GONE);
            }
            onViewCreated(view, null);
        }
    }

    void setHidden(boolean hide) {
        if (hidden != hide) {
            hidden = hide;
            if (view != null) {
                view.setVisibility(hide ? View.GONE : View.VISIBLE);
            }
            onHiddenChanged(hide);
        }
    }
}
