/*
 * The start screen has three buttons: video, music and TV. A tap plays a pulse animation on the
 * button and picks the matching screen. Video and music also get a list URL argument and save a
 * menu key in the activity's preferences. The chosen screen replaces `content_frame`, and the
 * start screen is kept on the back stack.
 */
package uz.netco.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import uz.netco.R;
import uz.netco.utils.ApiUrls;
import uz.netco.utils.UrlBuilder;

public class StartScreenFragment extends Fragment {
    /**
     * Loaded once per view creation and shared by all three buttons.
     */
    Animation pulse;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ss_fragment, container, false);

        pulse = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);

        Button video = (Button) view.findViewById(R.id.button_video);
        video.setOnClickListener(btnListener);
        Button music = (Button) view.findViewById(R.id.button_music);
        music.setOnClickListener(btnListener);
        Button tv = (Button) view.findViewById(R.id.button_tv);
        tv.setOnClickListener(btnListener);

        return view;
    }

    private View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickProcessing(v);
        }
    };

    private void clickProcessing(View view) {
        // Clicks already arrive on the UI thread, so `runOnUiThread` runs this at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(pulse);
            }
        });

        Fragment fragment = null;

        // These preferences are private to the hosting activity.
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        switch (view.getId()) {
            case R.id.button_video:
                fragment = new VideoFragment();

                Bundle args = new Bundle();
                // The movie URL is built from the top movies base with no second part.
                String url = UrlBuilder.buildUrlForLoadMovie(ApiUrls.LOAD_TOP_MOVIES.getUrl(), null);
                args.putString("url", url);
                fragment.setArguments(args);

                // `apply()` writes asynchronously, so the value may not be on disk yet when the
                // next screen starts.
                editor.putString("menu_video_url", "all").apply();
                break;
            case R.id.button_tv:
                fragment = new ChannelsFragment();
                break;
            case R.id.button_music:
                fragment = new AlbumsFragment();

                Bundle albArgs = new Bundle();
                albArgs.putString("url", ApiUrls.LOAD_ALBUMS.getUrl());
                fragment.setArguments(albArgs);

                editor.putString("menu_audio_url", "albums").apply();
                break;

        }

        // Only the three handled ids set a fragment; any other view leaves it null and nothing
        // happens.
        if (fragment != null) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.addToBackStack(null);
            // The new screen slides in from the right while the old one fades out.
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out);
            ft.replace(R.id.content_frame, fragment).commit();
        }
    }

}
