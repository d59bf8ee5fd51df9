// Stand-in for com.googlecode.androidilbc.AudioPlayer (an iLBC voice player): plays a local file or
// a URL through android.media.MediaPlayer and reports start, end and errors to the listener on the
// main thread.
package com.googlecode.androidilbc;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AudioPlayer {

    public interface PLayListener {
        void onStart();

        void onFinished();

        void onError(String error);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PLayListener listener;
    private MediaPlayer player;

    public AudioPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(PLayListener listener) {
        this.listener = listener;
    }

    public void play(String path) {
        start(Uri.fromFile(new java.io.File(path)));
    }

    public void playUrl(String url) {
        start(Uri.parse(url));
    }

    private void start(Uri uri) {
        stop(false);
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (p == player) {
                    p.start();
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p == player) {
                    stop(true);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (p == player) {
                    fail("play error " + what + "/" + extra);
                }
                return true;
            }
        });
        try {
            mp.setDataSource(context, uri);
            mp.prepareAsync();
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mp == player) {
                        fail(String.valueOf(e.getMessage()));
                    }
                }
            });
        }
    }

    private void fail(String error) {
        player.release();
        player = null;
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Stops and frees the player; with notify set the listener hears onFinished.
     */
    public void stop(boolean notify) {
        if (player == null) {
            return;
        }
        player.release();
        player = null;
        if (notify && listener != null) {
            listener.onFinished();
        }
    }
}
