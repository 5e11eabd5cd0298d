/*
 * A support-library fragment that adds nothing to Fragment itself.
 */
package cc.selsanix.fragment;

import android.support.v4.app.Fragment;

public class UserListFragment extends Fragment {


}
