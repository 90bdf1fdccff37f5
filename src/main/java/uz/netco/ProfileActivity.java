/*
 * Loads the user's profile as JSON from the profile endpoint on a background task, blocks until
 * the string arrives, maps it with Gson onto Profile and fills five text views from it. If the end
 * date, read as yyyy-MM-dd, lies before the current moment, the end-date view turns red and shows
 * an error hint. A failed load or parse leaves profile null, so the views keep their layout
 * defaults.
 */
package uz.netco;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import uz.netco.pojo.Profile;
import uz.netco.utils.ApiUrls;
import uz.netco.utils.UrlBuilder;

public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Profile profile = null;

        try {
            // Waits for the background task to finish loading the profile
            String result = new ProfileTask().execute(ApiUrls.LOAD_PROFILE.getUrl()).get();
            Gson g = new Gson();
            // An empty string, which doInBackground returns on failure, gives Gson no object, so
            // profile stays null and the block below is skipped.
            profile = g.fromJson(result,Profile.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (profile != null){
            TextView loginText = (TextView) findViewById(R.id.loginText);
            loginText.setText(profile.getName());

            TextView balanceText = (TextView) findViewById(R.id.balanceText);
            balanceText.setText(profile.getBalance());

            TextView curTariffText = (TextView) findViewById(R.id.curTariffText);
            curTariffText.setText(profile.getCurrent_tariff());

            TextView endDateText = (TextView) findViewById(R.id.endDateText);
            endDateText.setText(profile.getEnd_date());

            TextView licNumText = (TextView) findViewById(R.id.licNumText);
            licNumText.setText(profile.getLic_num());

            // The parsed date is midnight at the start of that day, so an end date of today
            // already counts as past once the day has begun.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // Text that does not start with the yyyy-MM-dd pattern throws ParseException, and
                // the view is left uncoloured.
                Date d1 = sdf.parse(profile.getEnd_date());
                Date d2 = new Date();
                if (d1.before(d2)){
                    endDateText.setTextColor(Color.RED);
                    endDateText.setError("Период действия окончен");
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


    }

    private class ProfileTask extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... params) {
            // Only the first URL passed to execute is read.
            String url = params[0];
            // Starts empty so a failed request returns "" rather than null.
            String res = "";
            try {
                res = UrlBuilder.jsonStringFromUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            // Does no extra work, because onCreate takes the result through get().
            super.onPostExecute(s);
        }
    }
}
