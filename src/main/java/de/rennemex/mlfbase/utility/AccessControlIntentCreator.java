package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.features.chat.ChatLoginActivity;
import de.rennemex.mlfbase.features.chat.ChatsDetailActivity;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.settings.SettingsActivity;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;

/**
 * The intents that open a feature once its access rule has passed. They may be started from the
 * application context, so each starts a new task where needed.
 */
public class AccessControlIntentCreator {

    /**
     * The feature's screen: the chat, the settings, else the dashboard.
     */
    public static Intent createIntent(Feature feature, String featureName, String articleNumber, boolean showDefaultIfArticleNotFound) {
        Class<?> screen = feature == Feature.Chat ? ChatsDetailActivity.class
                : feature == Feature.Settings ? SettingsActivity.class : DashboardActivity.class;
        Intent intent = new Intent(App.getInstance(), screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CALLER_FEATURENAME", featureName);
        intent.putExtra("ARTICLENUMBER", articleNumber);
        intent.putExtra("SHOW_DEFAULT_IF_ARTICLE_NOT_FOUND", showDefaultIfArticleNotFound);
        return intent;
    }

    /**
     * A mail to the Email module's recipient with its subject.
     */
    public static Intent createEmailIntent(String featureName) {
        ConfigModule module = PEConfigReader.getModuleByString(featureName);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", module.getString("Recipient"), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, module.getString("Subject"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent createChatAuthenticationIntent(Context context, String featureName, String articleNumber) {
        Intent intent = new Intent(context, ChatLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CALLER_FEATURENAME", featureName);
        intent.putExtra("ARTICLENUMBER", articleNumber);
        return intent;
    }
}
