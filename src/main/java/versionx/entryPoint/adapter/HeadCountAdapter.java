/*
 * A RecyclerView adapter that lists head-count entries with name, vendor and in time, plus either
 * an Out button or the recorded out time. Tapping Out leads to a yes/no dialog or to a date/time
 * dialog, depending on a login preference flag. Both paths end in checkOut, which reads the
 * entry's Firebase record once and writes the out time and status. Tapping an open row can open a
 * no-pay dialog, and the reprint icon loads the photo with Glide before printing a slip. filter
 * narrows the caller's list in place, using filterData as a saved full copy while a search is
 * active.
 */
package versionx.entryPoint.adapter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import versionx.entryPoint.R;
import versionx.entryPoint.CustomControls.EditText;
import versionx.entryPoint.CustomControls.TextViewOpenSans;
import versionx.entryPoint.DataBase.DataSource;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.Util.PersistentDatabase;
import versionx.entryPoint.gettersetter.HeadCount;

public class HeadCountAdapter extends RecyclerView.Adapter<HeadCountAdapter.MyViewHolder> {

    /**
     * The list being shown. The constructor stores this reference without copying it, so changes
     * made by the caller show up after a notifyDataSetChanged.
     */
    ArrayList<HeadCount> headCounts;
    Context context;
    String type;
    ArrayList<String> urlList;
    DataSource imagesDataSource;
    Bitmap picBitmap;
    Bitmap bitmap;
    /**
     * Login preferences whose flags decide which controls and dialogs appear. They are read on
     * each bind and again on clicks, so a changed flag takes effect the next time a row is bound
     * or tapped.
     */
    SharedPreferences loginSp;
    /**
     * The full list saved when a search starts. An empty list here means no search is active.
     */
    private ArrayList<HeadCount> filterData;

    /**
     * The DataSource is opened here and then used in onBindViewHolder to look up a locally stored
     * image for each row.
     */
    public HeadCountAdapter(Context applicationContext, ArrayList<HeadCount> headCounts, String type) {
        super();
        this.headCounts = headCounts;
        this.context = applicationContext;
        this.type = type;
        loginSp = getContext().getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        filterData = new ArrayList<>();
        imagesDataSource = new DataSource(applicationContext);
        imagesDataSource.open();
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.headcount_list, parent, false);


        return new MyViewHolder(itemView);


    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.nm.setText(headCounts.get(position).getNm());
        holder.vendor.setText(headCounts.get(position).getVe().getNm());
        // The in time is shown as day, short month name and 12-hour time with an AM/PM marker. The
        // same pattern is used for the out time and the printed slip.
        holder.inTime.setText(CommonMethods.getDate(headCounts.get(position).getIn(), "dd MMM hh:mm a"));
        // Each listener captures the position from this bind. Rebinding the holder replaces the
        // listener.
        holder.btn_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When LABOUR_IN_TIME is true, the user picks the out date and time. Otherwise a
                // yes/no dialog is shown, and because an open row's out is 0, checkOut then falls
                // back to the device clock.
                if (loginSp.getBoolean(Global.LABOUR_IN_TIME, false)) {
                    showDateSelectionDialog(headCounts.get(position));

                } else {
                    showConfirmationDialog("Are You sure?", headCounts.get(position));
                }


            }
        });

        holder.iv_reprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reprint path loads the photo as a 200x200 bitmap. On success the slip prints
                // with the bitmap; on failure it prints with null, so a missing photo still yields
                // a slip.
                Drawable imgPlaceHolder = AppCompatResources.getDrawable(context, R.drawable.default_user_picture);
                Glide.with(context.getApplicationContext())
                        .load(headCounts.get(position).getImg())
                        .asBitmap()
                        .centerCrop()
                        .override(200, 200)
                        .placeholder(imgPlaceHolder)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
                                // picBitmap keeps the most recent bitmap used for a reprint.
                                picBitmap = resource;
                                CommonMethods commonMethods = new CommonMethods();
                                commonMethods.printHeadCountSlip(context, headCounts.get(position).getId(), picBitmap, headCounts.get(position).getNm(), headCounts.get(position).getVe().getNm(), CommonMethods.getDate(headCounts.get(position).getIn(), "dd MMM hh:mm a"));

                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                CommonMethods commonMethods = new CommonMethods();
                                commonMethods.printHeadCountSlip(context, headCounts.get(position).getId(), null, headCounts.get(position).getNm(), headCounts.get(position).getVe().getNm(), CommonMethods.getDate(headCounts.get(position).getIn(), "dd MMM hh:mm a"));

                            }
                        });

            }
        });

        // The no-pay handler is attached only to open rows, and only while the noPay flag is set.
        if (loginSp.getBoolean("noPay", false) && headCounts.get(position).getOut() == 0) {
            holder.ll_for_hc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                        // The same condition is checked again at click time, because the flag or
                        // the entry's out value may have changed since the row was bound.
                        if (loginSp.getBoolean("noPay", false) && headCounts.get(position).getOut() == 0) {
                            final Dialog pnoPayDialog = new Dialog(context);
                            pnoPayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            pnoPayDialog.setContentView(R.layout.no_pay_dialogbox);
                            // The dialog cannot be dismissed with back or an outside touch, so it
                            // closes only through the close icon or the No Pay button.
                            pnoPayDialog.setCancelable(false);
                            pnoPayDialog.setCanceledOnTouchOutside(false);
                            Button btnNoPay = (Button) pnoPayDialog.findViewById(R.id.btn_NoPay);
                            TextViewOpenSans tv_Name = (TextViewOpenSans) pnoPayDialog.findViewById(R.id.tv_NmNoPay);
                            TextViewOpenSans tv_VenNm = (TextViewOpenSans) pnoPayDialog.findViewById(R.id.tv_VenNmNoPay);
                            TextViewOpenSans tv_Time = (TextViewOpenSans) pnoPayDialog.findViewById(R.id.tv_TimeNoPay);
                            final EditText et_Remarks = (EditText) pnoPayDialog.findViewById(R.id.et_Remarks);

                            tv_Name.setText(headCounts.get(position).getNm());
                            tv_VenNm.setText(headCounts.get(position).getVe().getNm());
                            tv_Time.setText(CommonMethods.getDate(headCounts.get(position).getIn(), "dd MMM hh:mm a"));
                            ImageView iv_cancel = (ImageView) pnoPayDialog.findViewById(R.id.iv_close_NoPay);

                            iv_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    pnoPayDialog.dismiss();
                                }
                            });
                            btnNoPay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // np is always written. rmk is written only when the trimmed
                                    // remark is not empty. Both go to the history paths of the row's day.
                                    ArrayList<String> urlList = CommonMethods.getHistoryNode("VHC", CommonMethods.getOnlyDate(headCounts.get(position).getIn()), loginSp);
                                    CommonMethods.setData(context, headCounts.get(position).getId(), urlList, "np", true);
                                    if (!et_Remarks.getText().toString().trim().equals("")) {
                                        CommonMethods.setData(context, headCounts.get(position).getId(), urlList, "rmk", et_Remarks.getText().toString().trim());
                                    }
                                    pnoPayDialog.dismiss();



                                }
                            });

                            pnoPayDialog.show();
                        }

                }
            });
        } else {
            // A recycled row keeps no earlier row's no-pay handler.
            holder.ll_for_hc.setOnClickListener(null);
        }
        // Open rows get a white background, a visible Out button and the out time hidden. Closed
        // rows turn grey and show the out time. The reprint icon is INVISIBLE rather than GONE, so
        // it keeps its layout space.
        if (headCounts.get(position).getOut() == 0) {
            holder.ll_for_hc.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.btn_out.setVisibility(View.VISIBLE);
            // The reprint icon appears only on open rows, and only when HC_PRINT_REQUIRED is set.
            if (loginSp.getBoolean(Global.HC_PRINT_REQUIRED, false)) {
                holder.iv_reprint.setVisibility(View.VISIBLE);
            } else {
                holder.iv_reprint.setVisibility(View.INVISIBLE);
            }
            holder.outTime.setVisibility(View.INVISIBLE);

        } else {
            holder.ll_for_hc.setBackgroundColor(Color.parseColor("#d7dcde"));
            holder.iv_reprint.setVisibility(View.INVISIBLE);

            holder.btn_out.setVisibility(View.GONE);
            holder.outTime.setVisibility(View.VISIBLE);
            holder.outTime.setText(CommonMethods.getDate(headCounts.get(position).getOut(), "dd MMM hh:mm a"));
        }
        // This is the local image path stored for this entry id. It is used only when the entry
        // has no remote image.
        String imageUrl = imagesDataSource.getcustomImg(headCounts.get(position).getId(), null, null);

        Drawable imgPlaceHolder = AppCompatResources.getDrawable(context, R.drawable.default_user_picture);
        // The image source is chosen in priority order: the entry's remote URL, then the local
        // path, then the default drawable. When HC_IMG_REQUIRED is false, the image view is hidden
        // instead.
        if (loginSp.getBoolean(Global.HC_IMG_REQUIRED, false)) {

            if (headCounts.get(position).getImg() != null) {
                // SOURCE caches the original download. The reprint load uses RESULT, which caches
                // the resized bitmap instead.
                Glide.with(context.getApplicationContext())
                        .load(headCounts.get(position).getImg())
                        .override(200, 200)
                        .centerCrop()
                        .placeholder(imgPlaceHolder)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade()
                        .into(holder.iv_labour);
            } else if (imageUrl != null) {
                // display locally stored image
                Glide.with(context.getApplicationContext())
                        .load(imageUrl)
                        .override(200, 200)
                        .centerCrop()
                        .placeholder(imgPlaceHolder)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.iv_labour);
            } else {
                // load default image
                Glide.with(context.getApplicationContext())
                        .load(R.drawable.default_user_picture)
                        .override(200, 200)
                        .fitCenter()
                        .crossFade()
                        .placeholder(imgPlaceHolder)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.iv_labour);
            }
        } else {
            holder.iv_labour.setVisibility(View.GONE);
        }
    }

    /**
     * No simply closes the dialog. Yes shows the toast and starts checkOut, which carries on
     * asynchronously after the dialog is gone.
     */
    private void showConfirmationDialog(String msg, final HeadCount headCount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(msg);
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                CommonMethods.showToast(context, "checked out", Toast.LENGTH_SHORT);
                checkOut(headCount);
            }
        });

        builder.create().show();
    }

    /**
     * The date and time fields start at the current date and time, in the same patterns the Done
     * button parses.
     */
    private void showDateSelectionDialog(final HeadCount headCount) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.headcount_date_dialog);

        TextView dialogTitle = dialog.findViewById(R.id.dialog_hc_title);
        ImageView closeIcon = dialog.findViewById(R.id.iv_close_hc_dialog);
        final EditText outDt = dialog.findViewById(R.id.ed_outDate_dialog);
        final EditText outTm = dialog.findViewById(R.id.ed_outTime_dialog);
        Button button = dialog.findViewById(R.id.btn_hc_done);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        outTm.setText(getCurrentTime());
        outDt.setText(getCurrentDate());

        // myCalendar is shared between the date listener and the picker launcher, so reopening the
        // date picker starts at the last picked date.
        final Calendar myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The pattern must match the date part of the Done parse pattern, "dd/MM/yy hh:mm
                // a".
                String myFormat = "dd/MM/yy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                outDt.setText(sdf.format(myCalendar.getTime()));


            }
        };


        outDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(context, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        outTm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the date picker, the time picker always opens at the current time, not at
                // the last picked one.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        Calendar datetime = Calendar.getInstance();
                        datetime.set(Calendar.HOUR_OF_DAY, selectedHour);
                        datetime.set(Calendar.MINUTE, selectedMinute);

                        String amPm = "";
                        // Literal "AM"/"PM" are written here. The parse on Done reads them in
                        // Locale.US, whose markers they are.
                        switch (datetime.get(Calendar.AM_PM)) {
                            case Calendar.AM:
                                amPm = "AM";
                                break;
                            case Calendar.PM:
                                amPm = "PM";
                                break;

                        }
                        // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12. For example,
                        // picking 00:15 gives HOUR 0 and AM, displayed as "12:15 AM".
                        String strHrsToShow = (datetime.get(Calendar.HOUR) == 0) ? "12" : datetime.get(Calendar.HOUR) + "";
                        // The minute is not zero-padded. Picking 21:05 shows "9:5 PM", which the
                        // "hh:mm" parse still reads back as 9:05 PM.
                        outTm.setText(strHrsToShow + ":" + datetime.get(Calendar.MINUTE) + " " + amPm);
                    }
                }, hour, minute, false);

                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The date text and time text are joined with a space to fit the pattern below.
                // For example, "2:30 PM" after the date parses to 14:30 on that day.
                String dateToParse = outDt.getText().toString().trim() + " " + outTm.getText().toString().trim();
                DateFormat format = new SimpleDateFormat("dd/MM/yy hh:mm a", Locale.US);

                Date date = null;
                try {
                    date = format.parse(dateToParse);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar c = Calendar.getInstance();
                c.setTime(date);

                // Once the picked time is stored on the entry its out is nonzero, so checkOut
                // writes this time instead of the clock.
                headCount.setOut(c.getTimeInMillis());
                checkOut(headCount);
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Reads the record once under the row's day path/id. It writes the out time and o=2 only if that
     * record exists. The list is refreshed either way, and a cancelled read is ignored.
     */
    private void checkOut(final HeadCount headCount) {
        // getHistoryNode returns the history paths for the in-time's day. Only the first path is
        // read here, while setData writes to the whole list.
        final ArrayList<String> urlList = CommonMethods.getHistoryNode("VHC", CommonMethods.getOnlyDate(headCount.getIn()), loginSp);
        final FirebaseDatabase database = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB);
        // The record is looked up by the entry id under that first path.
        final DatabaseReference myRef = database.getReference(urlList.get(0)).child(headCount.getId());

        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The entry is updated only if its record already exists. If the read finds
                // nothing, nothing is written.
                if (dataSnapshot.exists()) {
                    // The out time is the one picked in the date dialog, else the device clock.
                    CommonMethods.setData(context, headCount.getId(), urlList, "out", headCount.getOut() != 0 ? headCount.getOut() : System.currentTimeMillis());
                    CommonMethods.setData(context, headCount.getId(), urlList, "o", 2);
                }
                // After the date dialog the entry already holds its out time, so this refresh
                // shows the row as closed. On the Yes path this method leaves the entry's out
                // unchanged.
                notifyDataSetChanged();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * getContext is used only by the constructor to open the login preferences.
     */
    private Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        // The count follows headCounts, so it reflects changes made by filter only when arraylist2
        // is that same list.
        return headCounts.size();
    }

    /**
     * filter matches case-insensitively, by substring, on either the name or the vendor name. For
     * example, "ra" matches a name "Ravi" or a vendor "Indra".
     */
    public void filter(String charText, ArrayList<HeadCount> arraylist2) {
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            arraylist2.iterator();

            // The snapshot is taken only while filterData is empty. Later calls filter from that
            // copy, not from the current contents of arraylist2, until the query is cleared.
            if ((filterData.size() == 0)) {
                filterData.addAll(arraylist2);
            }

            // arraylist2 is emptied and refilled in place, so the caller's list object itself
            // holds the result.
            arraylist2.clear();
            // An empty query restores every row from the snapshot and ends the search.
            if (charText.length() == 0) {
                arraylist2.addAll(filterData);
                filterData.clear();
            } else {
                for (int i = 0; i < filterData.size(); i++) {
                    HeadCount headCount = filterData.get(i);
                    // The vendor name is null-checked but the name is not. An exception thrown
                    // here is logged in the catch below.
                    if (headCount.getNm().toLowerCase().contains(charText)
                            || (headCount.getVe().getNm() != null && headCount.getVe().getNm().toLowerCase()
                            .contains(charText))) {
                        arraylist2.add(headCount);
                    }
                }
            }

        } catch (Exception e) {
            // After an exception, arraylist2 keeps whatever matches were added before it, and the
            // refresh below still runs.
            Crashlytics.logException(e);
        }
        // The refresh runs whether or not filtering succeeded.
        notifyDataSetChanged();
    }

    /**
     * The holder looks up each row view once per inflated row, so binding does not repeat those
     * findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nm, vendor, inTime, outTime, btn_out;

        ImageView iv_labour, iv_reprint;
        LinearLayout ll_for_hc;
        public MyViewHolder(View itemView) {
            super(itemView);


            nm = itemView.findViewById(R.id.tv_headCountListName);
            vendor = itemView.findViewById(R.id.tv_headCountVendor);
            inTime = itemView.findViewById(R.id.tv_headCounInTime);
            btn_out = itemView.findViewById(R.id.btn_headCount_out);
            iv_labour = itemView.findViewById(R.id.iv_headCountListPic);
            iv_reprint = itemView.findViewById(R.id.iv_headCount_reprint);
            ll_for_hc = itemView.findViewById(R.id.ll_headCountListItems);
            outTime = itemView.findViewById(R.id.tv_headCounOutTime);

        }


    }

    /**
     * Current time in the "hh:mm a" form the Done parse expects, with its Locale.US markers.
     */
    private String getCurrentTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    /**
     * The date is in "dd/MM/yy" with Locale.US, the same form the date picker writes and the Done
     * parse reads.
     */
    private String getCurrentDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy", Locale.US);
        Date date = new Date();
        return simpleDateFormat.format(date);

    }


}
