/*
 * Binds a list of Visitor records to RecyclerView rows, showing each visitor's name, mobile,
 * purpose, in-time and photo, and picking row colour and action buttons from the visitor's act,
 * out-time and login preferences. Tapping a row opens VisitorDetailActivity with the visitor's
 * fields in a bundle. The resend button pushes a notification through FCMTokens and writes the
 * rsnd flag, the allow button loads the record from Firebase for the shared allow dialog, and the
 * print button loads a photo bitmap with Glide and prints a slip. The visitor list is shared with
 * the caller: filter rewrites it in place from a snapshot kept in filterData, then refreshes the
 * adapter.
 */
package versionx.entryPoint.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Locale;

import versionx.entryPoint.Activity.VisitorDetailActivity;
import versionx.entryPoint.DataBase.DataSource;
import versionx.entryPoint.FCM.FCMTokens;
import versionx.entryPoint.R;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.Util.PersistentDatabase;
import versionx.entryPoint.gettersetter.Visitor;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so changes made by the caller or by filter appear here.
     * getItemCount and every bind read it directly.
     */
    ArrayList<Visitor> visitorsList;
    /**
     * History node paths set when holders are created. The click handlers build local lists of
     * their own.
     */
    ArrayList<String> urlList;
    Context context;
    /**
     * Snapshot of the full list while a search is active. It is empty when no search is running,
     * which tells filter to take a new snapshot.
     */
    private ArrayList<Visitor> filterData;

    /**
     * Last bitmap loaded for a printed slip. It is shared by all rows and overwritten by each
     * print.
     */
    Bitmap picBitmap;
    /**
     * Login preferences are read at bind and click time, so a changed setting applies from the
     * next bind or click.
     */
    SharedPreferences loginSp;
    /**
     * List kind. The code compares it with "visitor" and "access".
     */
    String type;
    /**
     * Opened once in the constructor and queried on every bind for a locally stored image path.
     */
    DataSource imagesDataSource;
    Bitmap bitmap;

    /**
     * getContext already works in this constructor because context is assigned before the
     * preferences lookup. The DataSource is opened as soon as the adapter is built.
     */
    public ListAdapter(Context simpleContext, ArrayList<Visitor> visitorDetail, String type) {
        this.visitorsList = visitorDetail;
        this.context = simpleContext;
        this.type = type;
        loginSp = getContext().getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        filterData = new ArrayList<>();
        imagesDataSource = new DataSource(simpleContext);
        imagesDataSource.open();
    }

    /**
     * Looks up every row view once per inflated item, so binds do no findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, number, purpose, toMeet, inTime;
        ImageView visitorPic;
        LinearLayout llvisitorList, getLlvisitorListItems;
        TextView iv_invisitor_list_cross, iv_allow;
        ImageButton iv_resend, print;

        public MyViewHolder(View view) {
            super(view);
            iv_resend = (ImageButton) view.findViewById(R.id.iv_invisitor_list_resend);
            name = (TextView) view.findViewById(R.id.tv_visitorListName);
            number = (TextView) view.findViewById(R.id.tv_visitorListMobile);
            purpose = (TextView) view.findViewById(R.id.tv_visitorListPurpose);
            visitorPic = (ImageView) view.findViewById(R.id.iv_visitorListPic);
            visitorPic = (ImageView) view.findViewById(R.id.iv_visitorListPic);
            llvisitorList = (LinearLayout) view.findViewById(R.id.ll_visitorList);
            getLlvisitorListItems = (LinearLayout) view.findViewById(R.id.ll_visitorListItems);
            print = (ImageButton) view.findViewById(R.id.iv_invisitor_list_print);
            iv_invisitor_list_cross = (TextView) view.findViewById(R.id.iv_invisitor_list_rejected);
            iv_allow = (TextView) view.findViewById(R.id.iv_invisitor_list_allow);
            inTime = (TextView) view.findViewById(R.id.tv_visitorListInTime);
            visitorPic.setDrawingCacheEnabled(true);

        }

    }

    /**
     * Ids equal positions, so an id follows the slot rather than the visitor when the list is
     * filtered or reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position makes every position its own view type, so RecyclerView reuses a
     * holder only at the same position and calls onCreateViewHolder for each new position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ListAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_invisitor_list, parent, false);
        // This guard skips get(0) on an empty list. urlList then keeps its previous value, or null
        // if it was never set.
        if (visitorsList.size() > 0) {
            // The history node path comes from the date of the first visitor's in-time. Holders
            // are kept across a change of day, so the allow and resend handlers below take the
            // path of their own row's day instead.
            urlList = CommonMethods.getHistoryNode(type, CommonMethods.getOnlyDate(Long.parseLong(visitorsList.get(0).getInTime())), loginSp);
        }
        return new ListAdapter.MyViewHolder(itemView);
    }

    /**
     * Every visibility and background is set in both branches, because a reused holder at this
     * position may carry state from older data, for example after filter.
     */
    @Override
    public void onBindViewHolder(final ListAdapter.MyViewHolder holder, final int position) {

        // Allow and resend show only for type "visitor" with the confirm setting on, act "wait"
        // and an empty or "null" out-time. Example: act "wait", out-time "", manualAllow true,
        // rsnd false gives both buttons visible.
        if ((type.equals("visitor")) && loginSp.getBoolean(Global.SETTINGS_CONFIRM_REQUIRED, false) && visitorsList.get(position).getAct() != null &&
                visitorsList.get(position).getAct().equals("wait") &&
                (visitorsList.get(position).getOutTime().isEmpty() || visitorsList.get(position).getOutTime().equals(null) || visitorsList.get(position).getOutTime().equals("null"))) {
            if (visitorsList.get(position).isManualAllow()) {
                holder.iv_allow.setVisibility(View.VISIBLE);
            } else {
                holder.iv_allow.setVisibility(View.GONE);
            }

            // The resend handler writes rsnd true, which hides this button once the row is rebound
            // with refreshed data.
            if (!visitorsList.get(position).isRsnd()) {
                holder.iv_resend.setVisibility(View.VISIBLE);
            } else {
                holder.iv_resend.setVisibility(View.GONE);
            }
        } else {
            holder.iv_allow.setVisibility(View.GONE);
            holder.iv_resend.setVisibility(View.GONE);
        }

        // The mobile number shows only when SETTINGS_VIZ_MOB is true and type is not "access". An
        // exception is ignored, which leaves the earlier visibility in place.
        try {
            if (loginSp.getBoolean(Global.SETTINGS_VIZ_MOB, false)) {
                if (type.equals("access")) {
                    holder.number.setVisibility(View.GONE);
                } else {
                    holder.number.setVisibility(View.VISIBLE);
                }
            } else {
                holder.number.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        // Asks for confirmation, then reads the host's ntfy node once and sends a push
        // notification if tokens are present.
        holder.iv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the history path for this row's own in-time day, not the adapter-wide
                // urlList field.
                final ArrayList<String> urlList = CommonMethods.getHistoryNode(type, CommonMethods.getOnlyDate(Long.parseLong(visitorsList.get(position).getInTime())), loginSp);
                AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
                alertBox.setTitle("Send Notification");
                alertBox.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertBox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The path is CAST_NODE, the first four characters of the meet mobile, the
                        // full meet mobile, then "ntfy". Example: meet mobile "9876543210" gives
                        // CAST_NODE/9876/9876543210/ntfy. substring needs at least four
                        // characters.
                        PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(Global.CAST_NODE + "/" + visitorsList.get(position).getMeetMob().substring(0, 4) + "/" + visitorsList.get(position).getMeetMob() + "/ntfy").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // When the ntfy node is absent nothing is sent and no flag is
                                // written.
                                if (dataSnapshot.exists()) {

                                    FCMTokens fcmTokens = new FCMTokens(dataSnapshot, context);
                                    // With the internet check passing, rsnd is written whether or
                                    // not a token id was found. Without internet only a toast is
                                    // shown.
                                    if (CommonMethods.isInternetWorking(context)) {
                                        if (fcmTokens.getTokenId() != null) {
                                            // The in-time string must parse as epoch milliseconds
                                            // for Long.parseLong.
                                            fcmTokens.sendNotification(visitorsList.get(position).getVisitorId(), visitorsList.get(position).getMeetId(), visitorsList.get(position).getToMeetNm(), visitorsList.get(position).getMeetMob(), fcmTokens.getAllTokens(), visitorsList.get(position).getNm(), visitorsList.get(position).getMobile(), visitorsList.get(position).getPurposeNm(), visitorsList.get(position).getAccessType(), Long.parseLong(visitorsList.get(position).getInTime()), null, true);
                                        }
                                        // Marks the record as resent under the row's history path.
                                        CommonMethods.setData(context, visitorsList.get(position).getVisitorId(), urlList, "rsnd", true);
                                    } else {
                                        CommonMethods.showToast(context, Global.NO_INTERNET_MSG, Toast.LENGTH_SHORT);
                                    }
                                }
                            }

                            // A cancelled read is ignored, so the user gets no feedback.
                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                });
                alertBox.create().show();
            }
        });

        holder.iv_allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the visitor's record under the first history node of the row's day and
                // hands the snapshot to the shared allow dialog.
                ArrayList<String> urlList = CommonMethods.getHistoryNode(type, CommonMethods.getOnlyDate(Long.parseLong(visitorsList.get(position).getInTime())), loginSp);
                // A single-value listener fires once with the visitor's child under the first
                // history node.
                PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(urlList.get(0)).child(visitorsList.get(position).getVisitorId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        new CommonMethods().showDailogForAllowReject(context, "allow", dataSnapshot, "g", false);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        // Looked up on every bind and captured as final for the row's click handlers and image
        // loading below.
        final String imgPath = imagesDataSource.getcustomImg(visitorsList.get(position).getVisitorId(), null, visitorsList.get(position).getMobile());
        holder.getLlvisitorListItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These checks run at click time. position is the value captured at bind.
                if (visitorsList != null) {
                    if (visitorsList.size() > 0) {
                        Intent intent = new Intent(getContext(), VisitorDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        Bundle bundle = new Bundle();
                        bundle.putString("photoPath", imgPath);
                        bundle.putByteArray("photo", visitorsList.get(position).getPhoto());
                        bundle.putString("photoUrl", visitorsList.get(position).getPhotoUrl());
                        bundle.putString("act", visitorsList.get(position).getAct());
                        bundle.putString("name", visitorsList.get(position).getNm());
                        bundle.putString("mobile", visitorsList.get(position).getMobile());
                        bundle.putString("visitorId", visitorsList.get(position).getVisitorId());
                        bundle.putString("status_check", visitorsList.get(position).getStatus_check());
                        bundle.putString("accessType", visitorsList.get(position).getAccessType());
                        bundle.putString("takebarcode", visitorsList.get(position).getBarCode());
                        bundle.putBoolean("alarm", visitorsList.get(position).isAlarm());
                        bundle.putBoolean("allow", visitorsList.get(position).isAllow());
                        bundle.putString("type", type);
                        bundle.putBoolean("manualAllow", visitorsList.get(position).isManualAllow());
                        bundle.putSerializable("toMeetCustomFields", visitorsList.get(position).getCustomFields());
                        bundle.putString("purpose", visitorsList.get(position).getPurposeNm());
                        bundle.putString("tomeet", visitorsList.get(position).getToMeetNm());
                        bundle.putString("toMeetId", visitorsList.get(position).getMeetId());
                        bundle.putString("meetMob", visitorsList.get(position).getMeetMob());
                        bundle.putString("inTimeMili", visitorsList.get(position).getInTime());
                        bundle.putString("entryDt", visitorsList.get(position).getEntryDt());
                        bundle.putString("pa", visitorsList.get(position).getPa());
                        // Formats the in-time with seconds, for example "5 Mar 2:07:09 PM". The
                        // raw milliseconds also travel as inTimeMili.
                        bundle.putString("intime", new CommonMethods().getDate(Long.parseLong(visitorsList.get(position).getInTime()), "d MMM h:mm:ss a"));
                        // An empty out-time becomes an empty string. Any other value must parse as
                        // milliseconds.
                        if (!visitorsList.get(position).getOutTime().equals("")) {
                            bundle.putString("outtime", new CommonMethods().getDate(Long.parseLong(visitorsList.get(position).getOutTime()), "d MMM h:mm:ss a"));
                        } else {
                            bundle.putString("outtime", "");
                        }
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                    }
                }
            }
        });

        // Clears the previous photo before the asynchronous load, so the old image does not show
        // during loading.
        holder.visitorPic.setImageDrawable(null);
        // Checked-out rows turn grey and lose the print button.
        if (visitorsList.get(position).getOutTime() != null && !TextUtils.isEmpty(visitorsList.get(position).getOutTime())) {
            holder.print.setVisibility(View.GONE);
            holder.llvisitorList.setBackgroundColor(Color.parseColor("#d7dcde"));
            holder.iv_invisitor_list_cross.setVisibility(View.GONE);
        } else {
            // The cross stays hidden here. Rejected rows are handled after this block.
            holder.iv_invisitor_list_cross.setVisibility(View.GONE);
            holder.llvisitorList.setBackgroundColor(Color.parseColor("#FFFFFF"));
            // Since && binds tighter than ||, print shows when printing is required, type is not
            // "access", and act is null, empty, or (manualAllow or "a") and not "wait". Example:
            // act "a" shows it; act "wait" with manualAllow true hides it.
            if ((loginSp.getBoolean(Global.SETTINGS_PRINT_REQUIRED, false) && !type.equals("access")) && (visitorsList.get(position).getAct() == null || TextUtils.isEmpty(visitorsList.get(position).getAct()) || (visitorsList.get(position).isManualAllow() || visitorsList.get(position).getAct().equals("a")) && !visitorsList.get(position).getAct().equals("wait"))) {
                holder.print.setVisibility(View.VISIBLE);
            } else {
                holder.print.setVisibility(View.GONE);
            }

        }
        // Runs after the out-time block, so a rejected act "r" always wins: grey row, no print,
        // cross visible.
        if (!TextUtils.isEmpty(visitorsList.get(position).getAct()) && visitorsList.get(position).getAct().equals("r")) {
            holder.llvisitorList.setBackgroundColor(Color.parseColor("#d7dcde"));
            holder.print.setVisibility(View.GONE);
            holder.iv_invisitor_list_cross.setVisibility(View.VISIBLE);
        }

        holder.name.setText(visitorsList.get(position).getNm());
        holder.number.setText(visitorsList.get(position).getMobile());
        holder.purpose.setText((visitorsList.get(position).getPurposeNm()));
        // The list shows the in-time without seconds, for example "5 Mar 2:07 PM".
        holder.inTime.setText(new CommonMethods().getDate(Long.parseLong(visitorsList.get(position).getInTime()), "d MMM h:mm a"));
        Drawable placeholder = AppCompatResources.getDrawable(context, R.drawable.default_user_picture);
        // A photo URL takes priority and is drawn as a circular drawable. Otherwise the stored
        // local path is used, and the default picture is the last fallback.
        if (visitorsList.get(position).getPhotoUrl() != null) {
            Glide.with(context)
                    .load(visitorsList.get(position).getPhotoUrl())
                    .asBitmap()
                    .fitCenter()
                    .placeholder(placeholder)
                    .override(200, 200)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new BitmapImageViewTarget(holder.visitorPic) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Replaces Glide's default bitmap setter so the loaded image is shown
                            // rounded.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            circularBitmapDrawable.setCornerRadius(8);
                            holder.visitorPic.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            if (imgPath != null) {
                // This load and the default-picture load use the application context, so they are
                // not tied to the screen's lifecycle.
                Glide.with(context.getApplicationContext())
                        .load(imgPath)
                        .override(200, 200)
                        .centerCrop()
                        .placeholder(placeholder)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.visitorPic);
            } else {
                Glide.with(context.getApplicationContext())
                        .load(R.drawable.default_user_picture)
                        .placeholder(placeholder)
                        .override(200, 200)
                        .centerCrop()
                        .crossFade()
                        .into(holder.visitorPic);
            }
        }

        // The tag holds the position. The listener itself uses the position captured at bind.
        holder.print.setTag(position);
        holder.print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slip fields are read once before any asynchronous load, so the callbacks print
                // these values.
                final String nm = visitorsList.get(position).getNm();
                final String mob = visitorsList.get(position).getMobile();
                final String toMeet = visitorsList.get(position).getToMeetNm();
                final String inTime = new CommonMethods().getDate(Long.parseLong(visitorsList.get(position).getInTime()), "d MMM h:mm a");
                final String purpose = visitorsList.get(position).getPurposeNm();

                // Checked again at click time, so turning the setting off after the bind stops
                // printing.
                if (loginSp.getBoolean(Global.SETTINGS_PRINT_REQUIRED, false)) {
                    // Remote photo: the slip prints with the bitmap once it loads, or without a
                    // photo if the load fails. The barcode is prefixed "#VI|".
                    if (visitorsList.get(position).getPhotoUrl() != null) {
                        Glide.with(context.getApplicationContext())
                                .load(visitorsList.get(position).getPhotoUrl())
                                .asBitmap()
                                .centerCrop()
                                .override(200, 200)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        picBitmap = resource;
                                        new CommonMethods().printSlip
                                                (context, nm, mob, toMeet, inTime, purpose, visitorsList.get(position).getCustomFields(), "#VI|" + visitorsList.get(position).getBarCode(), picBitmap, visitorsList.get(position).getAccessType());
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        new CommonMethods().printSlip
                                                (getContext(), nm, mob, toMeet, inTime, purpose, visitorsList.get(position).getCustomFields(), "#VI|" + visitorsList.get(position).getBarCode(), null, visitorsList.get(position).getAccessType());
                                    }
                                });
                    } else {
                        // Local photo: the slip is printed from onResourceReady once the bitmap is
                        // ready.
                        if (imgPath != null) {
                            Glide.with(context.getApplicationContext())
                                    .load(imgPath)
                                    .asBitmap()
                                    .override(200, 200)
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            picBitmap = resource;
                                            new CommonMethods().printSlip
                                                    (context, nm, mob, toMeet, inTime, purpose, visitorsList.get(position).getCustomFields(), "#VI|" + visitorsList.get(position).getBarCode(), picBitmap, visitorsList.get(position).getAccessType());
                                        }
                                    });
                        } else {
                            // No image is known, so the slip prints at once without a photo.
                            picBitmap = null;
                            new CommonMethods().printSlip
                                    (getContext(), nm, mob, toMeet, inTime, purpose, visitorsList.get(position).getCustomFields(), "#VI|" + visitorsList.get(position).getBarCode(), null, visitorsList.get(position).getAccessType());
                        }
                    }
                } else {
                    if (loginSp.getBoolean(Global.SETTINGS_PRINT_REQUIRED, false)) {
                        new CommonMethods().printSlip
                                (getContext(), nm, mob, toMeet, inTime, purpose, visitorsList.get(position).getCustomFields(), "#VI|" + visitorsList.get(position).getBarCode(), null, visitorsList.get(position).getAccessType());
                    }
                }
            }
        });
    }

    /**
     * Returns the context passed to the constructor, used for intents, dialogs and Glide.
     */
    private Context getContext() {
        return context;
    }

    /**
     * Follows the shared list, so in-place changes from filter show after notifyDataSetChanged.
     */
    @Override
    public int getItemCount() {
        return visitorsList.size();
    }

    // Filters the list by visitor name, mobile or person to meet
    public void filter(String charText, ArrayList<Visitor> list) {
        // Any exception stops the search early. list then keeps the matches found so far, and the
        // adapter is still refreshed.
        try {
            // Lowercased with the default locale. The mobile number is compared against this
            // lowercased text.
            charText = charText.toLowerCase(Locale.getDefault());
            list.iterator();
            // A search starts by copying the current list as the full set. Later calls filter
            // from that snapshot, not from the already filtered list, until the query is cleared.
            if (filterData.size() == 0) filterData.addAll(list);
            // The caller's list is cleared in place. The display changes only if it is the same
            // list this adapter holds.
            list.clear();
            // An empty query restores every entry in the snapshot and ends the search.
            if (charText.length() == 0) {
                list.addAll(filterData);
                filterData.clear();
            } else {
                // Each pass scans the whole snapshot. Example: query "98" matches mobile
                // "9876543210".
                for (int i = 0; i < filterData.size(); i++) {
                    Visitor wp = filterData.get(i);
                    // Name and person-to-meet are compared case-insensitively. Mobile is matched
                    // as plain text. A row without a person to meet (staff) is matched on the others.
                    if (wp.getNm().toLowerCase().contains(charText) || wp.getMobile().contains(charText) || (wp.getToMeetNm() != null && wp.getToMeetNm().toLowerCase().contains(charText))) {
                        list.add(wp);
                    }
                }
            }
        } catch (Exception e) {

        }
        // Runs after every call, even one that failed, so the rows redraw from the list's current
        // contents.
        notifyDataSetChanged();
    }
}
