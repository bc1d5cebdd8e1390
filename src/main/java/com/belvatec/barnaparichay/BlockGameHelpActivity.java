/*
 * Help screen built from the activity_block_game_help layout on top of FullScreenActivity; tapping
 * its back view calls finish, so the screen closes and the previous activity shows again.
 */
package com.belvatec.barnaparichay;

import android.os.Bundle;
import android.view.View;

public final class BlockGameHelpActivity extends FullScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_game_help);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
