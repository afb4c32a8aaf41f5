/*
 * Signs the device in. onCreate sends an already signed-in device on to MainActivity; otherwise
 * the button passes the trimmed business and group ids to verify, which reads
 * masterData/<biz>/<group> once. If that node exists, its typ and nm values, the device's
 * ANDROID_ID and the logged-in flag are written to the login preferences before MainActivity
 * opens. A missing node or a cancelled read only shows a message.
 */
package versionx.entryPoint.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import versionx.entryPoint.R;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.Util.PersistentDatabase;

/**
 * Signs the device in to a business and group that exist in the database (masterData/biz/grp),
 * stores the keys the app reads, then opens MainActivity. A signed-in device goes straight on.
 */
public class VerificationActivity extends AppCompatActivity {

    /**
     * Login preferences, read at start and written by a successful verify; SearchVisitorActivity
     * reads its business and group ids from the same file.
     */
    private SharedPreferences loginSp;
    private EditText edBizId, edGroupId;
    private TextView tvMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginSp = getSharedPreferences(Global.LOGIN_SP, MODE_PRIVATE);
        // Checked before setContentView, so a signed-in device never inflates this layout; the
        // return keeps the view lookups below from running.
        if (loginSp.getBoolean(Global.IS_LOGGED_IN, false)) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_verification);
        edBizId = (EditText) findViewById(R.id.ed_biz_id);
        edGroupId = (EditText) findViewById(R.id.ed_group_id);
        tvMsg = (TextView) findViewById(R.id.tv_verification_msg);
        Button btnVerify = (Button) findViewById(R.id.btn_verify);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify(edBizId.getText().toString().trim(), edGroupId.getText().toString().trim());
            }
        });
    }

    /**
     * Both ids must be non-empty after trimming; for example, a group id of " " shows the prompt
     * and makes no database read.
     */
    private void verify(final String bizId, final String groupId) {
        if (bizId.isEmpty() || groupId.isEmpty()) {
            showMessage("Enter the business id and the group id");
            return;
        }
        PersistentDatabase.getDatabase(this, Global.PRIMARY_DB).getReference("masterData").child(bizId).child(groupId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // An absent node means the pair is unknown; nothing is stored and the
                        // device stays signed out.
                        if (!dataSnapshot.exists()) {
                            showMessage("Unknown business or group");
                            return;
                        }
                        // typ and nm fall back to empty strings when the node lacks them, so later
                        // reads of these keys get an empty string rather than the default passed
                        // to getString.
                        loginSp.edit()
                                .putString(Global.BIZ_ID, bizId)
                                .putString(Global.GROUP_ID, groupId)
                                .putString(Global.BIZ_TYPE, dataSnapshot.hasChild("typ") ? dataSnapshot.child("typ").getValue(String.class) : "")
                                .putString(Global.BIZ_COMPANY_NAME, dataSnapshot.hasChild("nm") ? dataSnapshot.child("nm").getValue(String.class) : "")
                                .putString("uuid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                                .putBoolean(Global.IS_LOGGED_IN, true)
                                .apply();
                        // openMain finishes this screen, so Back from MainActivity does not return
                        // here.
                        openMain();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        showMessage(Global.SERVER_ERROR_MSG);
                    }
                });
    }

    private void showMessage(String msg) {
        tvMsg.setText(msg);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
