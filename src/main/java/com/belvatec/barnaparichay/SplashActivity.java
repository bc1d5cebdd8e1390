/*
 * Splash screen that extracts a zip from the app assets into the internal files directory once,
 * then opens the home screen. Extraction runs on an AsyncTask, and a shared-preference flag marks
 * success so later launches skip it and wait one second instead. The background work reports to a
 * main-thread Handler through arg1: 1 opens HomeActivity with a fade, and 0 only closes the
 * splash.
 */
package com.belvatec.barnaparichay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class SplashActivity extends FullScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataHelper().refresh();
        ImageView splashImageView = new ImageView(this);
        splashImageView.setImageResource(R.drawable.splash);
        splashImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        setContentView(splashImageView);

        // arg1 > 0 means the assets are ready and the home screen can be opened
        final Handler h = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The splash closes in both cases, so a failed extraction ends with no screen
                // open.
                if (msg.arg1 > 0) {
                    Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(i);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                finish();
                return true;
            }
        });
        AsyncTask<Void, Void, Void> unzipTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SharedPreferences prefs = getSharedPreferences("unzip", MODE_PRIVATE);
                // The flag is written only after unzip and music start both succeed, so a failed
                // run is retried on the next launch.
                if (!prefs.getBoolean("isExtracted_17", false)) {
                    try {
                        unzip("assets.zip");
                        playBackgroundMusic();
                        prefs.edit().putBoolean("isExtracted_17", true).apply();
                        h.sendMessage(h.obtainMessage(1000, 1, 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Removes the whole files directory so a partial extraction does not stay
                        // on disk.
                        deleteFolder(getFilesDir());
                        h.sendMessage(h.obtainMessage(1000, 0, 0));
                    }
                } else {
                    h.sendMessageDelayed(h.obtainMessage(1000, 1, 0), 1000);
                }
                return null;
            }
        };
        unzipTask.execute();
    }

    @Override
    protected void requestNewInterstitial() {
    }

    /**
     * Deletes depth-first: the contents of each subfolder go before the folder itself, because a
     * directory that still holds files cannot be deleted. The folder passed in is deleted as well.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }
        folder.delete();
    }

    /**
     * Writes each entry under the files directory through an 8192-byte buffer, overwriting
     * existing files. Missing parent folders are created even when the archive has no directory
     * entry for them. Any I/O error is thrown to the caller.
     */
    public void unzip(String fileName) throws Exception {
        int bufferSize = 8192;
        byte[] buffer = new byte[bufferSize];

        ZipInputStream zin = new ZipInputStream(getAssets().open(fileName));
        try {
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());
                File f = new File(getFilesDir(), ze.getName());
                if (ze.isDirectory()) {
                    if (!f.isDirectory())
                        f.mkdirs();
                } else {
                    File parentDir = f.getParentFile();
                    if (parentDir != null && !parentDir.isDirectory()) {
                        parentDir.mkdirs();
                    }
                    FileOutputStream out = new FileOutputStream(f, false);
                    BufferedOutputStream fout = new BufferedOutputStream(out, bufferSize);
                    try {
                        int size;
                        while ((size = zin.read(buffer, 0, bufferSize)) != -1) {
                            fout.write(buffer, 0, size);
                        }
                        // Ends the current entry before the next getNextEntry call.
                        zin.closeEntry();
                    } finally {
                        fout.flush();
                        fout.close();
                    }
                }
            }
        } finally {
            // Runs even when an entry fails, so the asset stream is always released.
            zin.close();
        }
    }
}
