/*
 * Plays short effects and previews of sound tracks. loadSounds builds a SoundPool on the alarm
 * stream and fills seven slots: slots 0, 1, 4, 5 and 6 get fixed raw resources, and slots 2 and 3
 * get two sound names read from preferences and loaded from asset .wav files. A slot that fails to
 * load holds -1, and playSound skips it. loadUserSounds reloads slots 2 and 3 and needs the pool
 * that loadSounds creates. playTrack plays one asset through a single static MediaPlayer shared by
 * every call, and tells a listener when a track ends or a different one replaces it.
 */
package app.driver.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import est.driver.ESTApp;
import est.driver.items.Option;
import est.driver.plus.R;

public class SoundManager {
    private SoundPool soundPool;
    /**
     * Indexed by playSound's argument, where -1 marks a slot with nothing loaded.
     */
    int soundIds[] = new int[7];
    private static MediaPlayer currentPlayer;
    /**
     * Order value of the option playTrack last started, used to tell whether a new call replaces a
     * different track.
     */
    private static int currentSoundId;

    public void loadSounds(Context ctx) {
        // Allows up to ten streams to play at once; the last argument is the sample-rate converter
        // quality.
        soundPool = new SoundPool(10, AudioManager.STREAM_ALARM, 0);
        try { soundIds[0] = soundPool.load(ctx, R.raw.click, 1); } catch (Exception e){ soundIds[0] = -1; }
        try { soundIds[1] = soundPool.load(ctx, R.raw.message, 1); } catch (Exception e){ soundIds[1] = -1; }
        try { soundIds[4] = soundPool.load(ctx, R.raw.check, 1); } catch (Exception e){ soundIds[4] = -1; }
        try { soundIds[5] = soundPool.load(ctx, R.raw.buzz, 1); } catch (Exception e){ soundIds[5] = -1; }
        try { soundIds[6] = soundPool.load(ctx, R.raw.outcity, 1); } catch (Exception e){ soundIds[6] = -1; }
        // Slots 2 and 3 hold the user-selected sounds from the assets
        soundIds[2] = -1;
        soundIds[3] = -1;
        loadUserSounds(ctx);
    }

    public void loadUserSounds(Context ctx) {
        SharedPreferences prefs = ESTApp.instance.getPrefs();
        String sound_current =  prefs.getString("sound_current", "Default");
        String sound_predv =  prefs.getString("sound_predv", "Default 2");

        // Unloads the previous user sounds first, so repeated calls do not pile up samples in the
        // pool; the -1 check skips slots that never loaded.
        if (soundIds[2] >= 0) soundPool.unload(soundIds[2]);
        if (soundIds[3] >= 0) soundPool.unload(soundIds[3]);

        try {
            // A missing asset throws here and leaves the slot at -1, so playSound ignores that
            // slot.
            AssetFileDescriptor afd = ctx.getAssets().openFd("estsounds/"+sound_current+".wav");
            soundIds[2] = soundPool.load(afd, 1);
        } catch (Exception e){ soundIds[2] = -1; }

        try {
            AssetFileDescriptor afd = ctx.getAssets().openFd("estsounds/"+sound_predv+".wav");
            soundIds[3] = soundPool.load(afd, 1);
        } catch (Exception e){ soundIds[3] = -1; }
    }

    public void playSound(int index) {
        // An index out of range or a slot that failed to load is silently ignored.
        if (index >= 0 && index < soundIds.length && soundIds[index] >= 0) {
            try {
                // Each call starts a new thread that only calls play, and failures there are
                // logged.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            soundPool.play(soundIds[index], 1, 1, 1, 0, 1f);
                        } catch (Exception e) {
                            Log.e("anddr", "", e);
                        }
                    }
                }).start();
            } catch (Exception e) {
                Log.e("anddr", "", e);
            }

        }
    }

    public interface OnCompleteListener {
        public void onComplete(int soundId);
    }

    public static void playTrack(Context context, final OnCompleteListener listener, final Option option) {
        try {
            // The option's label names the asset file, and its order identifies the track to the
            // listener.
            AssetFileDescriptor afd = context.getAssets().openFd("estsounds/" + option.getLabel() + ".wav");
            if (currentPlayer != null) {
                // Releasing the old player stops its track. The listener is told only when a
                // different order is requested, so replaying the same track sends no callback for
                // the old one.
                currentPlayer.release();
                // Notify that the previously playing track was interrupted
                if (option.getOrder() != currentSoundId) {
                    listener.onComplete(currentSoundId);
                }
            }

            currentSoundId = option.getOrder();

            currentPlayer = new MediaPlayer();
            currentPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

            // prepare is synchronous, so this call blocks until the file is ready to play.
            currentPlayer.prepare();

            currentPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Log.i("anddr", "play release");
                    // When the track finishes, the player releases itself and the listener
                    // receives this track's order.
                    mediaPlayer.release();
                    listener.onComplete(option.getOrder());
                }
            });

            Log.i("anddr", "play " + option.getOrder());
            currentPlayer.start();
        } catch (Exception e){
            // On any failure, such as a missing asset, the error is logged and no completion
            // callback is set up for the new track.
            Log.e("anddr", "", e);
        }
    }
}
