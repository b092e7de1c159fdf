// Stand-in for androidx.fragment's FragmentManager (not served here): the fragments of one activity,
// their transactions and back stack, and their lifecycle kept in step with the activity's.
package androidx.fragment.app;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AnimationUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class FragmentManager {
    public static final int POP_BACK_STACK_INCLUSIVE = 1;

    final FragmentActivity host;
    private final ArrayList<Fragment> added = new ArrayList<>();
    /** Added fragments and removed ones that the back stack still holds. */
    private final ArrayList<Fragment> active = new ArrayList<>();
    private final ArrayList<FragmentTransaction> backStack = new ArrayList<>();
    private final ArrayList<Runnable> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int hostState = Fragment.INITIALIZING;

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        for (List<Fragment> list : Arrays.asList(added, active)) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (tag != null && tag.equals(list.get(i).tag)) {
                    return list.get(i);
                }
            }
        }
        return null;
    }

    /** The added fragments, in the order they were added. */
    public List<Fragment> getFragments() {
        return new ArrayList<>(added);
    }

    /** Pops the top back-stack entry later on the main thread. */
    public void popBackStack() {
        enqueue(() -> popBackStackState(null, 0));
    }

    /**
     * Runs the pending transactions, then pops at once: with a name, the entries above the latest
     * one of that name (and with POP_BACK_STACK_INCLUSIVE that one too); with no name, the top
     * entry, or with POP_BACK_STACK_INCLUSIVE all of them.
     */
    public boolean popBackStackImmediate(String name, int flags) {
        executePending();
        return popBackStackState(name, flags);
    }

    void enqueue(Runnable action) {
        pending.add(action);
        if (pending.size() == 1) {
            handler.post(this::executePending);
        }
    }

    public boolean executePendingTransactions() {
        boolean any = !pending.isEmpty();
        executePending();
        return any;
    }

    void executePending() {
        while (!pending.isEmpty()) {
            pending.remove(0).run();
        }
    }

    private boolean popBackStackState(String name, int flags) {
        int index;
        if (name == null) {
            index = (flags & POP_BACK_STACK_INCLUSIVE) != 0 ? 0 : backStack.size() - 1;
        } else {
            index = backStack.size() - 1;
            while (index >= 0 && !name.equals(backStack.get(index).name)) {
                index--;
            }
            if (index < 0) {
                return false;
            }
            if ((flags & POP_BACK_STACK_INCLUSIVE) == 0) {
                index++;
            } else {
                while (index > 0 && name.equals(backStack.get(index - 1).name)) {
                    index--;
                }
            }
        }
        if (index < 0 || index >= backStack.size()) {
            return false;
        }
        while (backStack.size() > index) {
            FragmentTransaction record = backStack.remove(backStack.size() - 1);
            ArrayList<FragmentTransaction.Op> ops = new ArrayList<>(record.ops);
            Collections.reverse(ops);
            run(ops, true);
            for (FragmentTransaction.Op op : record.ops) {
                op.fragment.backStackNesting--;
            }
            moveAll(record.ops);
        }
        return true;
    }

    void execute(FragmentTransaction transaction) {
        if (transaction.addToBackStack) {
            backStack.add(transaction);
            for (FragmentTransaction.Op op : transaction.ops) {
                op.fragment.backStackNesting++;
            }
        }
        run(transaction.ops, false);
        moveAll(transaction.ops);
    }

    /** Applies the operations, forwards or (for a pop) each one undone. */
    private void run(List<FragmentTransaction.Op> ops, boolean pop) {
        for (FragmentTransaction.Op op : ops) {
            Fragment f = op.fragment;
            int cmd = op.cmd;
            if (pop) {
                cmd = cmd == FragmentTransaction.ADD ? FragmentTransaction.REMOVE
                        : cmd == FragmentTransaction.REMOVE ? FragmentTransaction.ADD
                        : cmd == FragmentTransaction.HIDE ? FragmentTransaction.SHOW : FragmentTransaction.HIDE;
            }
            boolean entering = cmd == FragmentTransaction.ADD || cmd == FragmentTransaction.SHOW;
            f.nextAnim = pop ? (entering ? op.popEnterAnim : op.popExitAnim) : (entering ? op.enterAnim : op.exitAnim);
            switch (cmd) {
                case FragmentTransaction.ADD:
                    if (added.contains(f)) {
                        throw new IllegalStateException("Fragment already added: " + f);
                    }
                    added.add(f);
                    if (!active.contains(f)) {
                        active.add(f);
                    }
                    f.added = true;
                    f.fragmentManager = this;
                    break;
                case FragmentTransaction.REMOVE:
                    added.remove(f);
                    f.added = false;
                    break;
                default:
                    f.setHidden(cmd == FragmentTransaction.HIDE);
            }
        }
    }

    private void moveAll(List<FragmentTransaction.Op> ops) {
        LinkedHashSet<Fragment> fragments = new LinkedHashSet<>();
        for (FragmentTransaction.Op op : ops) {
            fragments.add(op.fragment);
        }
        for (Fragment f : fragments) {
            // The exit animation starts before a removed view leaves; an entering view's once it exists.
            startAnim(f);
            // Here the view leaves its container at once, so an exit animation is cut short;
            // androidx keeps the view until its exit animation ends.
            moveToState(f);
            startAnim(f);
            f.nextAnim = 0;
        }
    }

    private void startAnim(Fragment f) {
        if (f.view != null && f.nextAnim != 0) {
            f.view.startAnimation(AnimationUtils.loadAnimation(host, f.nextAnim));
            f.nextAnim = 0;
        }
    }

    /** An added fragment follows the activity; a removed one keeps only its instance while the back stack holds it. */
    private void moveToState(Fragment f) {
        if (!active.contains(f)) {
            return;
        }
        int target = Math.min(hostState, f.added ? Fragment.RESUMED
                : f.backStackNesting > 0 ? Math.min(Fragment.CREATED, f.state) : Fragment.INITIALIZING);
        while (f.state != target) {
            f.moveStep(target);
        }
        if (target == Fragment.INITIALIZING) {
            active.remove(f);
            f.fragmentManager = null;
        }
    }

    void dispatchState(int state) {
        hostState = state;
        for (Fragment f : new ArrayList<>(active)) {
            moveToState(f);
        }
    }

    void dispatchConfigurationChanged(Configuration newConfig) {
        for (Fragment f : new ArrayList<>(added)) {
            f.onConfigurationChanged(newConfig);
        }
    }
}
