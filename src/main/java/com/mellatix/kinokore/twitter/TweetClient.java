/*
 * Shows a tweet text field, prefilled from the "defaultText" extra, beside Tweet and Cancel
 * buttons in one horizontal row. Tweet hands the edited text to the TwitterUtils held by the
 * registered Mush, Cancel tells that TwitterUtils the tweet was dropped, and both buttons then
 * finish the activity. setActivity must have run before either button is pressed, since both read
 * mMainReference.
 */
package com.mellatix.kinokore.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mellatix.kinokore.Mush;

import java.lang.ref.WeakReference;

public class TweetClient extends Activity {

    /**
     * Weak and set statically by setActivity, so this activity can reach the main one without
     * keeping it alive.
     */
    static WeakReference<Mush> mMainReference;

    public static void setActivity(Mush mainAct) {
        mMainReference = new WeakReference<Mush>(mainAct);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Null when the extra is absent, which leaves the field empty.
        final String defaultText = intent.getStringExtra("defaultText");

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        setContentView(linearLayout);

        final EditText edit = new EditText(this);
        // A fixed width in pixels, so the field's on-screen size changes with display density.
        edit.setWidth(600);
        edit.setText(defaultText);
        linearLayout.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button tweetButton = new Button(this);
        tweetButton.setText("Tweet");
        tweetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edit.getText().toString();
                // executeTweet posts in the background, so finish runs before the tweet completes;
                // the outcome arrives later as connection state 200 or 201.
                mMainReference.get().mTwitterUtils.executeTweet(text);
                finish();
            }
        });
        linearLayout.addView(tweetButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button cancelButton = new Button(this);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancelTweet only records state 202; nothing is posted.
                mMainReference.get().mTwitterUtils.cancelTweet();
                finish();
            }
        });
        linearLayout.addView(cancelButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
