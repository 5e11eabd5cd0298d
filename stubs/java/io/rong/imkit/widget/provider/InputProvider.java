package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.MessageInputFragment;
import io.rong.imkit.widget.InputView;
import io.rong.imlib.model.Conversation;

/**
 * Stand-in for the RongCloud IMKit class InputProvider, which is not served: the chat input's
 * main providers (text, voice) and its plug-in buttons. A chat screen attaches a provider to its
 * input fragment, sets the current conversation and hands the results of the activities the
 * provider started (through that fragment) to the provider's onActivityResult.
 */
public abstract class InputProvider {
    private final RongContext context;
    private MessageInputFragment fragment;
    private Conversation currentConversation;

    InputProvider(RongContext context) {
        this.context = context;
    }

    public RongContext getContext() {
        return context;
    }

    public void onAttached(MessageInputFragment fragment, InputView inputView) {
        this.fragment = fragment;
    }

    public void onDetached() {
        fragment = null;
    }

    public void setCurrentConversation(Conversation conversation) {
        currentConversation = conversation;
    }

    public Conversation getCurrentConversation() {
        return currentConversation;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract static class MainInputProvider extends InputProvider {
        public MainInputProvider(RongContext context) {
            super(context);
        }
    }

    public abstract static class ExtendProvider extends InputProvider {
        public ExtendProvider(RongContext context) {
            super(context);
        }

        public abstract Drawable obtainPluginDrawable(Context context);

        public abstract CharSequence obtainPluginTitle(Context context);

        public abstract void onPluginClick(View view);
    }
}
