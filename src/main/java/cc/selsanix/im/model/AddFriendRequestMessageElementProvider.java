/*
 * Builds and fills the chat card for an incoming friend request. createView inflates the card and
 * keeps its text view, button and a friend-apply presenter in fields, and bindView then fills
 * those same fields from one request element. The sender's profile comes from the ProfileManager
 * cache or from an async load. The message text and the state of the agree button follow from that
 * profile, and pressing the button posts apply status 1 through ApplyFriendPresenter. createView
 * must run before bindView, since bindView reads the fields it sets.
 */
package cc.selsanix.im.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.presenter.ApplyFriendPresenter;
import cc.selsanix.utils.DataCallBack;
import cc.selsanix.utils.ProfileManager;

public class AddFriendRequestMessageElementProvider implements MessageElementProvider {

	/**
	 * These are the views of the card most recently made by createView, and bindView and
	 * setMessageText write to them.
	 */
	private Button operationButton;
	private TextView messageView;
	ApplyFriendPresenter applyFriendPresenter;

	@Override
	public View createView(LayoutInflater layoutInflater, Context context, ViewGroup parent) {
		View notificationCard = layoutInflater.inflate(R.layout.add_friend_request_notification, parent, false);
		operationButton = (Button) notificationCard.findViewById(R.id.add_friend_operation);
		messageView = (TextView) notificationCard.findViewById(R.id.add_friend_request_notification_message);
		// The context is cast to BaseActivity, so createView throws ClassCastException for any
		// other kind of context.
		applyFriendPresenter = new ApplyFriendPresenter((BaseActivity) context);

		return notificationCard;
	}

	@Override
	public void bindView(MessageElement messageElement, ConversationDelegate conversationDelegate) {
		final AddFriendRequestMessageElement addFriendRequestMessageElement = (AddFriendRequestMessageElement) messageElement;

		// A cached profile sets the text at once. Otherwise the profile is loaded, and the text is
		// set only if a non-null user comes back while the card still shows this request.
		final TextView boundMessageView = messageView;
		final Button boundOperationButton = operationButton;
		// Tagging the view with the element lets the async callback tell whether the card has
		// since been bound to another request.
		boundMessageView.setTag(addFriendRequestMessageElement);
		User user = ProfileManager.getInstance().getCachedUser(addFriendRequestMessageElement.getUserId());
		if (user != null) {
			addFriendRequestMessageElement.setUser(user);
			setMessageText(addFriendRequestMessageElement.getMessage());
		} else {
			// Clears text left from an earlier binding and keeps the button disabled until the
			// profile is known.
			boundMessageView.setText("");
			boundOperationButton.setEnabled(false);
			ProfileManager.getInstance().loadUser(addFriendRequestMessageElement.getUserId(),new DataCallBack<User>() {
				@Override
				public void onSuccess(User user) {
					if(user!=null){
						addFriendRequestMessageElement.setUser(user);
						if (boundMessageView.getTag() == addFriendRequestMessageElement) {
							boundMessageView.setText(addFriendRequestMessageElement.getMessage());
							updateOperationButton(boundOperationButton, user);
						}
					}
				}

				@Override
				public void onError(String error) {
				}
			});
		}
		operationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The element is passed along so the presenter can mark it handled once the server
				// answers with success.
				applyFriendPresenter.sendApplyStatus(addFriendRequestMessageElement.getUserId(), 1, addFriendRequestMessageElement);
			}
		});
		// Enabled state and label are set here when the profile was already cached, otherwise
		// once the async load returns.
		if (user != null) {
			updateOperationButton(operationButton, user);
		}
	}

	private void updateOperationButton(Button button, User user) {
		// Agreeing is only possible while the user is not followed yet
		boolean enable = false;
		// For example, a user with no follow record, or with follow_user_id "", gets the enabled
		// agree label. Any non-empty id gets the disabled already-added label.
		if (user.getFollow() == null || TextUtils.isEmpty(user.getFollow().getFollow_user_id())) {
			enable = true;
		}
		button.setEnabled(enable);
		if (enable) {
			button.setText(R.string.add_friend_request_agree);
		} else {
			button.setText(R.string.friend_already_added);
		}
	}

	private void setMessageText(String text) {
		messageView.setText(text);
	}
}
