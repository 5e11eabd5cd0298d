package cc.selsanix.component;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

/**
 * The voice input of the older (RongCloud) chat input, registered as its secondary provider. The
 * chat screen these conversations open (ConversationActivity) records voice with SoundManager
 * itself, so this provider adds nothing to the input.
 */
public class VoiceInputProvider extends InputProvider.MainInputProvider {
    public VoiceInputProvider(RongContext context) {
        super(context);
    }
}
