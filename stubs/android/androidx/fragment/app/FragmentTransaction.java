// Stand-in for androidx.fragment's FragmentTransaction (not served here): the operations the SDK calls,
// run in order by the FragmentManager and, when added to the back stack, reversed by a pop.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction {
    static final int ADD = 1;
    static final int REMOVE = 2;
    static final int HIDE = 3;
    static final int SHOW = 4;

    static class Op {
        final int cmd;
        final Fragment fragment;
        final int enterAnim;
        final int exitAnim;
        final int popEnterAnim;
        final int popExitAnim;

        Op(int cmd, Fragment fragment, int[] anims) {
            this.cmd = cmd;
            this.fragment = fragment;
            enterAnim = anims[0];
            exitAnim = anims[1];
            popEnterAnim = anims[2];
            popExitAnim = anims[3];
        }
    }

    final FragmentManager manager;
    final ArrayList<Op> ops = new ArrayList<>();
    boolean addToBackStack;
    String name;
    private final int[] anims = new int[4];
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    private FragmentTransaction op(int cmd, Fragment fragment) {
        ops.add(new Op(cmd, fragment, anims));
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        if (fragment.tag != null && !fragment.tag.equals(tag)) {
            throw new IllegalStateException("Can't change tag of fragment " + fragment + ": was " + fragment.tag + " now " + tag);
        }
        fragment.tag = tag;
        // A different container id is taken silently here, where androidx throws when a fragment's
        // container id changes.
        fragment.containerId = containerViewId;
        fragment.fragmentManager = manager;
        return op(ADD, fragment);
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction remove(Fragment fragment) {
        return op(REMOVE, fragment);
    }

    public FragmentTransaction hide(Fragment fragment) {
        return op(HIDE, fragment);
    }

    public FragmentTransaction show(Fragment fragment) {
        return op(SHOW, fragment);
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        anims[0] = enter;
        anims[1] = exit;
        anims[2] = popEnter;
        anims[3] = popExit;
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        addToBackStack = true;
        this.name = name;
        return this;
    }

    private void checkCommit() {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
    }

    public int commit() {
        // No state-loss check here, unlike androidx, whose commit throws after the activity has
        // saved its state.
        return commitAllowingStateLoss();
    }

    /** Runs later on the main thread, after the transactions committed before it. */
    public int commitAllowingStateLoss() {
        checkCommit();
        manager.enqueue(() -> manager.execute(this));
        // Always -1 here, while androidx returns the back-stack entry's identifier when the
        // transaction was added to the back stack.
        return -1;
    }

    /** Runs this transaction at once; it may not go on the back stack. */
    public void commitNowAllowingStateLoss() {
        if (addToBackStack) {
            throw new IllegalStateException("This transaction is already being added to the back stack");
        }
        checkCommit();
        manager.execute(this);
    }
}
