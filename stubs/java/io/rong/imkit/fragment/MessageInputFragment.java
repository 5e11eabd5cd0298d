package io.rong.imkit.fragment;

import android.support.v4.app.Fragment;

/** Stand-in for the RongCloud IMKit fragment MessageInputFragment, which is not served: the chat's input area (a type only). */
public class MessageInputFragment extends Fragment {
}
