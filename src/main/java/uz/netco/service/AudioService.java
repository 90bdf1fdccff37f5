/*
 * Manifest permission name string kept as a nested constant class.
 */
package uz.netco.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;

import uz.netco.R;
import uz.netco.pojo.AudioAlbum;
import uz.netco.pojo.AudioTrack;

public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_RESUME = "action_resume";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String STOP_SERVICE = "stop_service";

    /**
     * One fixed id, so each buildNotification call replaces the previous notification and
     * cancelNotification removes it.
     */
    private final int NOTIFICATION_ID = 123;
    private MediaPlayer mediaPlayer;
    /**
     * Playback offset in milliseconds, saved by onPause and sought back to by onResume.
     */
    private int position = 0;
    private AudioTrack audioTrack;
    private AudioAlbum album;
    /**
     * Index into album.getTracks(); previousTrack and nextTrack keep it within 0 to size-1 by
     * wrapping.
     */
    private int trackNumber;

    public AudioService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Null intents are ignored; each action string matches at most one of the branches below.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            if (intent.getAction().equals(ACTION_PLAY)) {
                // The album comes as an object extra under "album" and the index under
                // "track_number", which defaults to the first track.
                album = (AudioAlbum) intent.getExtras().get("album");
                trackNumber = intent.getIntExtra("track_number", 0);
                audioTrack = album.getTracks().get(trackNumber);
                initMediaPlayer();
                onPlay();
            }
            // Pausing only while something plays keeps a repeated pause intent from overwriting
            // the saved position.
            if (intent.getAction().equals(ACTION_PAUSE) && mediaPlayer.isPlaying()) {
                onPause();
            }
            if (intent.getAction().equals(ACTION_RESUME)) {
                onResume();
            }
            if (intent.getAction().equals(ACTION_PREVIOUS)) {
                // The index moves first, then onPlay resets the player and streams the newly
                // selected track.
                previousTrack();
                onPlay();
            }
            if (intent.getAction().equals(ACTION_NEXT)) {
                nextTrack();
                onPlay();
            }
            if (intent.getAction().equals(STOP_SERVICE)) {
                mediaPlayer.release();
                mediaPlayer = null;
                cancelNotification();
                stopSelf();
            }
        }
    }

    /**
     * Steps back one track, wrapping from the first to the last: with 5 tracks, index 0 becomes 4.
     */
    private void previousTrack() {
        if (trackNumber - 1 < 0) {
            trackNumber = album.getTracks().size() - 1;
        } else {
            trackNumber--;
        }
        audioTrack = album.getTracks().get(trackNumber);
    }

    /**
     * Steps forward one track, wrapping past the end: with 5 tracks, index 4 becomes 0.
     */
    private void nextTrack() {
        if (trackNumber + 1 == album.getTracks().size()) {
            trackNumber = 0;
        } else {
            trackNumber++;
        }
        audioTrack = album.getTracks().get(trackNumber);
    }

    private void initMediaPlayer() {
        // Reuses an existing player across ACTION_PLAY intents; onPlay resets it before each new
        // source.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    private void onPlay() {
        // reset puts the player back in its idle state, the only state in which setDataSource is
        // accepted.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(audioTrack.getTrack_url());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            // Returns at once; playback starts in onPrepared once buffering is done, and playback
            // errors arrive through onError.
            mediaPlayer.prepareAsync();
            // While the track loads or plays, the notification shows a pause button.
            buildNotification(generateRemoteView(ACTION_PLAY));
        } catch (IOException e) {
            Log.i("STREAM_APP", "ON_PLAY_ERROR");
            // Any failure while setting up the source removes the notification and ends the
            // service.
            cancelNotification();
            stopSelf();
        } catch (Exception e) {
            Log.i("STREAM_APP", "ON_PLAY_ERROR");
            cancelNotification();
            stopSelf();
        }
    }

    private void onPause() {
        mediaPlayer.pause();
        position = mediaPlayer.getCurrentPosition();
        buildNotification(generateRemoteView(ACTION_PAUSE));
    }

    private void onResume() {
        // Resumes from the offset saved by the last onPause, or from zero if there was none.
        mediaPlayer.seekTo(position);
        mediaPlayer.start();
        buildNotification(generateRemoteView(ACTION_RESUME));
    }

    /**
     * Builds the notification layout for a state. After play or resume, the toggle shows a pause
     * icon that sends ACTION_PAUSE. After pause, it shows a play icon that sends ACTION_RESUME.
     * The previous, next and stop buttons and the track name are set in every case.
     */
    private RemoteViews generateRemoteView(String action) {
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.audio_notify);
        if (action.equals(ACTION_PLAY)) {
            rv.setImageViewResource(R.id.play_pause, R.mipmap.ic_pause_white_24dp);
            rv.setOnClickPendingIntent(R.id.play_pause, createIntentWithAction(ACTION_PAUSE));
        }
        if (action.equals(ACTION_PAUSE)) {
            rv.setImageViewResource(R.id.play_pause, R.mipmap.ic_play_arrow_white_24dp);
            rv.setOnClickPendingIntent(R.id.play_pause, createIntentWithAction(ACTION_RESUME));

        }
        if (action.equals(ACTION_RESUME)) {
            rv.setImageViewResource(R.id.play_pause, R.mipmap.ic_pause_white_24dp);
            rv.setOnClickPendingIntent(R.id.play_pause, createIntentWithAction(ACTION_PAUSE));
        }
        rv.setOnClickPendingIntent(R.id.previous, createIntentWithAction(ACTION_PREVIOUS));
        rv.setOnClickPendingIntent(R.id.next, createIntentWithAction(ACTION_NEXT));
        rv.setOnClickPendingIntent(R.id.stop_service, createIntentWithAction(STOP_SERVICE));
        rv.setTextViewText(R.id.track_name, audioTrack.getTrack_name());
        return rv;
    }

    private PendingIntent createIntentWithAction(String action) {
        Intent intent = new Intent(this, AudioService.class);
        intent.setAction(action);
        // All pending intents share request code 0 but differ by action, so the system keeps one
        // per action, and FLAG_UPDATE_CURRENT refreshes it instead of making a duplicate.
        PendingIntent pendingIntent = PendingIntent.getService(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private void buildNotification(RemoteViews remoteViews) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this)
                .setSmallIcon(R.mipmap.ic_audiotrack_white_24dp)
                .setContent(remoteViews);
        Notification notification = builder.build();
        // Assigning this flag makes the notification ongoing, so the user cannot swipe it away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback ends after the current track; the service stops rather than moving on to the
        // next one.
        mediaPlayer.stop();
        cancelNotification();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stop action or onError may already have released the player and set it to null, so
        // it is released here only if still held.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        Log.i("STREAM_APP", "ON_DESTROY");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("STREAM_APP", "ON_ERROR_LISTENER");
        mediaPlayer.release();
        // Clearing the field lets onDestroy skip a second release.
        mediaPlayer = null;
        cancelNotification();
        stopSelf();
        return false;
    }
}
