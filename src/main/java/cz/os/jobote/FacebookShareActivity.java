package cz.os.jobote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shares the extras "url" and "header_message" on Facebook through its web share page, then
 * finishes.
 */
public class FacebookShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri shareUri = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
                .appendQueryParameter("u", getIntent().getStringExtra("url"))
                .appendQueryParameter("quote", getIntent().getStringExtra("header_message")).build();
        startActivity(new Intent(Intent.ACTION_VIEW, shareUri));
        finish();
    }
}
