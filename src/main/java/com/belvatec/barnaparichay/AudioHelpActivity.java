/*
 * Help screen built from the activity_audio_help layout on top of FullScreenActivity; its back
 * view's click only calls finish, closing this screen and returning to the activity beneath.
 */
package com.belvatec.barnaparichay;

import android.os.Bundle;
import android.view.View;

public final class AudioHelpActivity extends FullScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_help);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
