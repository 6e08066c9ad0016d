/*
 * Stand-in for androidx.fragment's Fragment, which no registry here serves: only getActivity,
 * the host FragmentActivity, which is null while the fragment is detached. A host that attaches
 * fragments overrides it.
 */
package androidx.fragment.app;

public class Fragment {
    public FragmentActivity getActivity() {
        return null;
    }
}
