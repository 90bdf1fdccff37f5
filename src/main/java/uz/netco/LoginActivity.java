/*
 * A tap on the sign-in button copies the trimmed login and the untrimmed password into the shared
 * Auth object, then calls signIn. signIn fetches the login-check URL through LoginTask and parses
 * the reply with Gson into a Status. A status of "ok" starts MainActivity and closes this screen.
 * Any other reply, a failed request or an unreadable reply keeps the user here and shows a toast.
 */
package uz.netco;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import uz.netco.pojo.Status;
import uz.netco.utils.ApiUrls;
import uz.netco.utils.Auth;
import uz.netco.utils.UrlBuilder;

/**
 * The launcher: checks the login and password with the server and opens the main screen when
 * the server accepts them.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final EditText login = (EditText) findViewById(R.id.login);
        final EditText password = (EditText) findViewById(R.id.password);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The credentials go into Auth before signIn is called, so they are in place when
                // the request runs. Only the login is trimmed, so spaces in a password are kept.
                Auth.INSTANCE.setLogin(login.getText().toString().trim());
                Auth.INSTANCE.setPass(password.getText().toString());
                signIn();
            }
        });
    }

    private void signIn() {
        Status status = null;
        try {
            // Waits for the background task, as ProfileActivity does
            String result = new LoginTask().execute(ApiUrls.TRY_LOGIN.getUrl()).get();
            status = new Gson().fromJson(result, Status.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (status != null && "ok".equals(status.getStatus())) {
            startActivity(new Intent(this, MainActivity.class));
            // finish removes the login screen, so Back from the main screen does not return to it.
            finish();
        } else {
            // Example: a reply with another status and a message shows that message as the toast.
            // An empty or unparsable reply leaves status null and shows the no_answer string
            // instead.
            String msg = status != null && status.getMsg() != null ? status.getMsg() : getString(R.string.no_answer);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The class is static, so the task holds no reference to the activity that started it.
     */
    private static class LoginTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // An empty string on any failure, which Gson reads as null
            try {
                return UrlBuilder.jsonStringFromUrl(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }
}
