/*
 * Plays a bundled intro clip in landscape. When the clip completes, it opens the movie named by
 * the launching intent's "movie_id" and "title" extras in MX Player, or opens the store page of
 * the free MX Player if neither MX package shows a launcher activity, and then finishes. Back
 * presses do nothing, so the activity leaves only through the completion listener.
 */
package uz.netco;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.List;

import uz.netco.utils.ApiUrls;

public class VideoActivity extends Activity {

    /**
     * Sent as the "decode_mode" extra, and because the field is a byte, the extra is stored as a
     * byte.
     */
    private static final byte MX_HW_DECODER = 2;

    private VideoView videoView;
    private MediaController mediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // Landscape is requested only on first creation, not when the activity is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        if (mediaController == null) {
            mediaController = new MediaController(this);
        }

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(mediaController);

        // Builds a URI into this app's raw resources by resource id.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.netco_intro);
        videoView.setVideoURI(video);

        videoView.requestFocus();
        videoView.start();

        // After the intro finishes, hand the movie over to the external player
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A missing id extra gives 0.
                int id = getIntent().getIntExtra("movie_id",0);
                String title = (String) getIntent().getExtras().get("title");
                Intent intent = getAppropriateIntentForVideo(id, title);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Neither the player nor a store app is installed
                }
                // Runs whether or not the player or store activity started, so the activity always
                // closes after the intro.
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
    }

    /**
     * With MX Player installed, the movie URL is the base URL with the id appended, e.g. id 42
     * gives base + "42". setPackage then limits the intent to that player. Without it, the intent
     * opens the store page instead.
     */
    private Intent getAppropriateIntentForVideo(int id, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        String mxplayerPackageName = checkMXPlayerIsInstalled();
        if (mxplayerPackageName == null){
            intent.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
        } else {
            Uri uri = Uri.parse(ApiUrls.URL_FOR_PLAYING_VIDEO.getUrl()+id);
            intent.setDataAndType(uri, "video/*");
            intent.setPackage(mxplayerPackageName);
            intent.putExtra("decode_mode", MX_HW_DECODER);
            intent.putExtra("title", title);
        }

        return intent;
    }

    /**
     * Matches each launcher entry's toString text against the two package names. A later match
     * overwrites an earlier one, so with both installed the result depends on list order. It
     * returns null when neither is found.
     */
    private String checkMXPlayerIsInstalled(){
        String mxPlayerPackageName = null;
        final Intent customQuery = new Intent(Intent.ACTION_MAIN, null);
        customQuery.addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolvedInfo = packageManager.queryIntentActivities(customQuery, 0);
        for (ResolveInfo r:resolvedInfo){
            if (r.toString().contains("com.mxtech.videoplayer.ad"))
                mxPlayerPackageName = "com.mxtech.videoplayer.ad";
            else if (r.toString().contains("com.mxtech.videoplayer.pro"))
                mxPlayerPackageName = "com.mxtech.videoplayer.pro";
        }
        return mxPlayerPackageName;
    }
}
