/*
 * Base fragment that creates a CompositeSubscription in onCreate and unsubscribes it in onDestroy,
 * so subscriptions that subclasses add to it end with the fragment.
 */
package cc.selsanix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import cc.selsanix.activity.base.SuperBaseActivity;

import rx.subscriptions.CompositeSubscription;

public class BaseFragment extends Fragment {
    public CompositeSubscription subscriptions;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    public final SuperBaseActivity getSuperActivity() {
        return (SuperBaseActivity)super.getActivity();
    }
}
