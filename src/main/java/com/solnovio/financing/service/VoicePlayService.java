/*
 * Plays one voice clip at a time through a shared AudioPlayer. play stops any clip still marked as
 * playing, records the URL and builds a fresh player. That player's listener clears isPlaying on
 * finish or error before passing the event on. stop clears the flag and stops the current player.
 */
package com.solnovio.financing.service;

import android.content.Context;

import com.googlecode.androidilbc.AudioPlayer;

public class VoicePlayService {
    private static VoicePlayService instance = null;

    public static VoicePlayService getInstance(){
        if(instance == null){
            instance = new VoicePlayService();
        }
        return instance;
    }


    private AudioPlayer mPlayer = null;

    public String currentPlayUrl = null;
    public boolean isPlaying = false;

    public void play(final Context ctx, String url, final AudioPlayer.PLayListener listener){
        if(isPlaying){
            stop(ctx);
        }

        isPlaying = true;
        currentPlayUrl = url;
        mPlayer = new AudioPlayer(ctx);
        mPlayer.setListener(new AudioPlayer.PLayListener() {
            @Override
            public void onStart() {
                if(listener != null){
                    listener.onStart();
                }
            }

            @Override
            public void onFinished() {
                isPlaying = false;
                if(listener != null){
                    listener.onFinished();
                }
            }

            @Override
            public void onError(String errorInfo) {
                isPlaying = false;
                if(listener != null){
                    listener.onError(errorInfo);
                }
            }
        });
        if (url.startsWith("file://")) {
            mPlayer.play(url.substring(7));
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            mPlayer.playUrl(url);
        }
    }

    /**
     * currentPlayUrl is left set, so it still names the last clip after stopping.
     */
    public void stop(Context ctx){
        isPlaying = false;
        if(mPlayer != null){
            mPlayer.stop(true);
        }
    }
}
