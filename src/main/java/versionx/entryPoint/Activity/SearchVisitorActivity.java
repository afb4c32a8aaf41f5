package versionx.entryPoint.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import versionx.entryPoint.DataBase.Appointment.AppointmentDbAsync;
import versionx.entryPoint.R;
import versionx.entryPoint.Util.AsyncTaskListner;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.Util.PersistentDatabase;
import versionx.entryPoint.adapter.SearchVisitorsAdapter;
import versionx.entryPoint.gettersetter.Appointment;
import versionx.entryPoint.gettersetter.Visitor;

/**
 * Search screen opened from MainActivity's menu when VISITOR_SEARCHING is on. Lists today's
 * appointments (Room) and today's visitors (sync/visitorHistory), filters them by name as the
 * guard types, and SearchVisitorsAdapter returns the picked row (result 12345, action "Searching").
 */
public class SearchVisitorActivity extends AppCompatActivity implements AsyncTaskListner {

    SharedPreferences loginSp;
    EditText edSearch;
    // Loaded rows are kept here; visitors is the adapter's list, which filter() refills.
    ArrayList<Visitor> appointments = new ArrayList<>();
    ArrayList<Visitor> todaysVisitors = new ArrayList<>();
    ArrayList<Visitor> visitors = new ArrayList<>();
    SearchVisitorsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_visitor);
        loginSp = getSharedPreferences(Global.LOGIN_SP, MODE_PRIVATE);
        edSearch = (EditText) findViewById(R.id.ed_searchVisitor);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_searchVisitor);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchVisitorsAdapter(this, visitors);
        recyclerView.setAdapter(adapter);
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showFiltered();
            }
        });

        AppointmentDbAsync appointmentDbAsync = new AppointmentDbAsync(this, "GETALL");
        appointmentDbAsync.setAsyncListner(this);
        appointmentDbAsync.execute();

        PersistentDatabase.getDatabase(this, Global.PRIMARY_DB)
                .getReference(CommonMethods.getSyncHistoryNode("VI"))
                .child(loginSp.getString(Global.BIZ_ID, ""))
                .child(loginSp.getString(Global.GROUP_ID, ""))
                .child(CommonMethods.getTodaysDate().getTimeInMillis() + "")
                .orderByChild("in")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot entry : dataSnapshot.getChildren()) {
                            if (!entry.hasChild("f")) continue;
                            Visitor visitor = new Visitor();
                            visitor.setNm(entry.child("f").child("nm").child("val").getValue(String.class));
                            visitor.setMobile(entry.child("f").child("mob").child("val").getValue(String.class));
                            // Newest first, as in the visitor list.
                            todaysVisitors.add(0, visitor);
                        }
                        showFiltered();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /** Today's appointments from Room; they go at the top of the list. */
    @Override
    public void OnAppointMentSearchResult(List<Appointment> list, String message) {
        for (Appointment appointment : list) {
            Visitor visitor = new Visitor();
            visitor.setAppt(true);
            visitor.setAppointment(appointment);
            // The adapter's filter matches on the visitor's name, so appointment rows carry it too.
            visitor.setNm(appointment.getNm());
            visitor.setMobile(appointment.getMob());
            appointments.add(visitor);
        }
        showFiltered();
    }

    /** filter() keeps no copy of its own, so it is given the full list each time. */
    private void showFiltered() {
        visitors.clear();
        visitors.addAll(appointments);
        visitors.addAll(todaysVisitors);
        adapter.filter(edSearch.getText().toString().trim(), visitors);
    }
}
