/*
 * Builds a login screen in code with a name field and a button labelled from the chat config.
 * Pressing the button sends the name, the app's API key and the device ID to the chat server's
 * contact login for the configured person list. A successful response with a body stores the name,
 * the returned token and the person list in ChatPrefs. It then replaces this screen with
 * ChatsDetailActivity and passes on the ARTICLENUMBER extra this screen was started with. A failed
 * status, an empty body or a network failure shows the not-authorized dialog and leaves the screen
 * open for another try.
 */
package de.rennemex.mlfbase.features.chat;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactService;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs a contact in on the chat server for the chat's person list, then opens the chat.
 */
public class ChatLoginActivity extends BaseAppCompatActivity {
    private EditText user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chat config is read once here and reused by the button listener and both callbacks.
        ChatConfig chatConfig = ChatUtil.getChatConfig();
        setTitle(chatConfig.getLoginTitle());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        user = new EditText(this);
        layout.addView(user);
        Button login = new Button(this);
        login.setText(chatConfig.getLoginButton());
        login.setOnClickListener(v -> login(chatConfig));
        layout.addView(login);
        setContentView(layout);
    }

    private void login(ChatConfig chatConfig) {
        // The name is read at click time, and an empty name is still sent.
        String name = user.getText().toString();
        App app = App.getInstance();
        // The shared client from App delivers both callbacks on the main thread, so they can start
        // activities and show dialogs directly.
        app.getChatRetrofit().create(ContactService.class)
                .login(chatConfig.getPersonList(), new ContactBody(app.APIKey, name, app.UniqueID, null))
                .enqueue(new Callback<ContactBody>() {
                    @Override
                    public void onResponse(Call<ContactBody> call, Response<ContactBody> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Storing this person list means ChatAuthentication afterwards finds a
                            // logged-in user of this chat and returns Valid.
                            ChatPrefs.getInstance().edit().logIn(name, response.body().token, chatConfig.getPersonList()).apply();
                            Intent intent = new Intent(ChatLoginActivity.this, ChatsDetailActivity.class);
                            // Forwards the extra unchanged; it is null if this screen was started
                            // without one.
                            intent.putExtra("ARTICLENUMBER", getIntent().getStringExtra("ARTICLENUMBER"));
                            startActivity(intent);
                            // Finishing removes the login screen from the back stack, so Back does
                            // not return to it.
                            finish();
                        } else {
                            loginFailed(chatConfig);
                        }
                    }

                    @Override
                    public void onFailure(Call<ContactBody> call, Throwable t) {
                        // Network and conversion errors end in the same dialog as a rejected
                        // login.
                        loginFailed(chatConfig);
                    }
                });
    }

    private void loginFailed(ChatConfig chatConfig) {
        AlertDialogHelper.showDialog(this, chatConfig.getLoginTitle(), chatConfig.getNotAuthorizedBody(), new AppConfig().getOkButtonText(), null);
    }
}
