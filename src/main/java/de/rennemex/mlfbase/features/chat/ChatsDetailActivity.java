/*
 * Shows the chat title from the chat config and, as its only content, the ARTICLENUMBER extra
 * passed in by ChatLoginActivity.
 */
package de.rennemex.mlfbase.features.chat;

import android.os.Bundle;
import android.widget.TextView;

import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.utility.chat.ChatUtil;

/**
 * The chat named by ARTICLENUMBER.
 */
public class ChatsDetailActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ChatUtil.getChatConfig().getTitle());
        TextView chat = new TextView(this);
        // The text stays empty when the extra is missing.
        chat.setText(getIntent().getStringExtra("ARTICLENUMBER"));
        setContentView(chat);
    }
}
