/*
 * Fills the detail screen from the launch extras. Each text row is its label plus the value, or
 * the label alone when the extra is absent, and the status row comes from the act code and the
 * out-time. The photo is loaded with Glide from the URL when one is given, else from the local
 * file path.
 */
package versionx.entryPoint.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;

import versionx.entryPoint.R;

/**
 * Shows one visit as ListAdapter hands it over in the extras: photo, name, mobile, purpose, host,
 * in and out times and status.
 */
public class VisitorDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_detail);
        Bundle extras = getIntent().getExtras();
        // With no extras an empty Bundle is used, so every getString below returns null and each
        // row shows only its label instead of failing.
        if (extras == null) {
            extras = new Bundle();
        }
        ((TextView) findViewById(R.id.tv_detail_name)).setText(extras.getString("name"));
        ((TextView) findViewById(R.id.tv_detail_mobile)).setText(line("Mobile: ", extras.getString("mobile")));
        ((TextView) findViewById(R.id.tv_detail_purpose)).setText(line("Purpose: ", extras.getString("purpose")));
        ((TextView) findViewById(R.id.tv_detail_tomeet)).setText(line("To meet: ", extras.getString("tomeet")));
        ((TextView) findViewById(R.id.tv_detail_intime)).setText(line("In: ", extras.getString("intime")));
        ((TextView) findViewById(R.id.tv_detail_outtime)).setText(line("Out: ", extras.getString("outtime")));
        ((TextView) findViewById(R.id.tv_detail_status)).setText("Status: " + status(extras.getString("act"), extras.getString("outtime")));

        ImageView photo = (ImageView) findViewById(R.id.iv_detail_photo);
        String photoUrl = extras.getString("photoUrl");
        String photoPath = extras.getString("photoPath");
        // The URL wins when both are present; with neither, the ImageView keeps whatever the
        // layout gives it.
        if (photoUrl != null) {
            Glide.with(this).load(photoUrl).fitCenter().into(photo);
        } else if (photoPath != null) {
            Glide.with(this).load(new File(photoPath)).fitCenter().into(photo);
        }
    }

    private static String line(String label, String value) {
        return label + (value == null ? "" : value);
    }

    // "a" allowed, "r" rejected, "wait" waiting for the host; otherwise in or out by the out-time.
    private static String status(String act, String outTime) {
        if ("a".equals(act)) {
            return "Allowed";
        } else if ("r".equals(act)) {
            return "Rejected";
        } else if ("wait".equals(act)) {
            return "Waiting";
        }
        // Any other act, including null, falls through to the out-time: act null with outTime ""
        // gives In, and with "10:30" gives Out.
        return TextUtils.isEmpty(outTime) ? "In" : "Out";
    }
}
