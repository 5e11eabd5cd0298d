/*
 * Parses a user's languages from the response, saves each one in AppState.languageDb, and then
 * continues according to the screen that made the request.
 */
package cc.selsanix.net.callback;

import android.content.Intent;

import cc.selsanix.activity.SendPracticeActivity;
import cc.selsanix.activity.SparringActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.net.handler.ScreenResponseHandler;
import cc.selsanix.utils.GsonManager;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A user's languages (a JSON array) are stored locally; then the teaching screen reloads them,
 * or, from a chat, the practice request to that user opens.
 */
public class LoadLangsCallback extends ScreenResponseHandler<BaseActivity> {
    private final String userId;

    public LoadLangsCallback(BaseActivity activity, String userId) {
        super(activity);
        this.userId = userId;
    }

    @Override
    protected void onResult(String body) {
        // The TypeToken passes Gson the generic List<LanguageInfo> type, which a plain class
        // literal cannot express.
        List<LanguageInfo> languages = GsonManager.getInstance().createGson()
                .fromJson(body, new TypeToken<List<LanguageInfo>>() { }.getType());
        // An empty array saves nothing, but the screen step below still runs.
        for (LanguageInfo language : languages) {
            AppState.languageDb.saveLanguage(language);
        }
        // The teaching screen reloads from the local store it was just given. Any other screen
        // opens SendPracticeActivity for the userId passed at construction.
        if (activity instanceof SparringActivity) {
            ((SparringActivity) activity).loadLanguages();
        } else {
            Intent intent = new Intent(activity, SendPracticeActivity.class);
            intent.putExtra("teachUserId", userId);
            activity.openActivity(intent);
        }
    }
}
