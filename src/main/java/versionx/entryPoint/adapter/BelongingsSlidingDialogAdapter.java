/*
 * Builds pager pages, one for each belonging recorded today under a help entry's "bl" node. Each
 * page shows the apartment and resident name, a three-column grid of images, a comment box and,
 * when there is audio, a player. The constructor reads the snapshot once into Belongings objects.
 * instantiateItem builds a page and keeps one MediaPlayer for it at its position in mediaplayer.
 * Text typed into a page's comment box is stored on that page's item, and saveData writes every
 * item to the database and removes today's node. The arrows report a target index through
 * RelationSelection.onSlide rather than moving the pager, and release frees the players.
 */
package versionx.entryPoint.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import versionx.entryPoint.CustomControls.EditText;
import versionx.entryPoint.R;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.Util.PersistentDatabase;
import versionx.entryPoint.gettersetter.Belongings;

public class BelongingsSlidingDialogAdapter extends PagerAdapter {

    private Context mContext;
    private DataSnapshot relSnapshot;
    int count=0;
    /**
     * The help entry snapshot given to the constructor. Its key and its ref/id value become each
     * item's help key and hKey.
     */
    DataSnapshot dataSnapshot;
    /**
     * One item for each child of today's "bl" node, in snapshot order. Page n shows item n, and
     * getCount returns the size of this list.
     */
    ArrayList<Belongings> belongingsArrayList;
    Belongings belongings;
    RelationSelection relationSelection;

    /**
     * Indexed by page position and padded with nulls, so a slot stays null until its page is first
     * made.
     */
    ArrayList<MediaPlayer> mediaplayer;

    public BelongingsSlidingDialogAdapter(Context context, DataSnapshot snapshot,BelongingsSlidingDialogAdapter.RelationSelection relationSelection) {
        this.mContext = context;
        this.mediaplayer = new ArrayList<MediaPlayer>();
        this.belongingsArrayList = new ArrayList<>();
        this.belongings = new Belongings();
        this.dataSnapshot = snapshot;
        this.relationSelection=relationSelection;
        // Today's node is keyed by getTodaysDate in milliseconds, written as a decimal string.
        // saveData removes the node under the same key.
        for (DataSnapshot blsnapshot:dataSnapshot.child("bl").child(CommonMethods.getTodaysDate().getTimeInMillis()+"").getChildren())
        {
            Belongings belongings = new Belongings();
            belongings.setId(blsnapshot.child("bId").getValue(String.class));
            belongings.setHelpKey(snapshot.getKey());
            belongings.sethKey(snapshot.child("ref").child("id").getValue(String.class));
            // The child key becomes rId, and together with bId it forms the path that saveData
            // writes the comment to.
            belongings.setrId(blsnapshot.getKey());
            belongings.setrNm(blsnapshot.child("rNm").getValue(String.class));
            belongings.setAppt(blsnapshot.child("aptNo").getValue(String.class));
            ArrayList<String> arrayList = new ArrayList<String>();
            // An item without "img" gets an empty list rather than null, so ImageAdapter always
            // receives a list.
            if(blsnapshot.hasChild("img")) {
                for (DataSnapshot dataSnapshot:blsnapshot.child("img").getChildren())
                {
                    arrayList.add(dataSnapshot.getValue(String.class));
                }
            }
            belongings.setImgList(arrayList);
            // Audio stays null when the child has none. That null later hides the player area and
            // makes the arrows skip resetting the player.
            if(blsnapshot.hasChild("audio")) {
                belongings.setAudio(blsnapshot.child("audio").getValue(String.class));
            }
            belongingsArrayList.add(belongings);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        //inflate a new layout from our resources
        View view = LayoutInflater.from(mContext).inflate(R.layout.helper_dialog,
                collection, false);
        // The page's player is kept at its own index. A page made again (after paging away) gets a
        // new one, and its old player is released.
        while (mediaplayer.size() <= position) {
            mediaplayer.add(null);
        }
        if (mediaplayer.get(position) != null) {
            mediaplayer.get(position).release();
        }
        mediaplayer.set(position, new MediaPlayer());
        mediaplayer.get(position).setAudioStreamType(AudioManager.STREAM_MUSIC);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.dialog_ll);
        ImageView img = view.findViewById(R.id.iv_close_dialog);
        TextView textView = (TextView) view.findViewById(R.id.tv_typ);
        EditText ed_cmt = (EditText) view.findViewById(R.id.ed_bl_comment);
        ViewGroup layout = (ViewGroup) view.findViewById(R.id.player_layout);
        ImageView ivPlay = (ImageView) view.findViewById(R.id.playBtn);
        ImageView right = (ImageView) view.findViewById(R.id.arrow_right);
        ImageView left = (ImageView) view.findViewById(R.id.arrow_);
        RecyclerView recyclerView1 = (RecyclerView) view.findViewById(R.id.rv_imgs);
        textView.setText(belongingsArrayList.get(position).getAppt()+"-"+belongingsArrayList.get(position).getrNm());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,3);
        recyclerView1.setLayoutManager(gridLayoutManager);
        //Show the direction arrows depending on the page position
        if(position == 0)
        {
            // The first page shows only the left arrow and the last page only the right arrow. A
            // middle page shows both.
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.INVISIBLE);
        }
        else if(position == belongingsArrayList.size()-1)
        {
            right.setVisibility(View.VISIBLE);
            left.setVisibility(View.INVISIBLE);
        }
        else
        {
            right.setVisibility(View.VISIBLE);
            left.setVisibility(View.VISIBLE);
        }
        // With a single page, position 0 has already taken the first branch. This hides both
        // arrows with GONE, so they take no space.
        if(belongingsArrayList.size()==1)
        {
            right.setVisibility(View.GONE);
            left.setVisibility(View.GONE);
        }

        try {
            // prepareAsync returns at once, and onPrepared later enables the play button. An
            // exception is only printed, and the page is still built.
            if (belongingsArrayList.get(position).getAudio() != null) {
                mediaplayer.get(position).setDataSource(belongingsArrayList.get(position).getAudio());
            }
            else {
                mediaplayer.get(position).setDataSource("");
            }
            mediaplayer.get(position).prepareAsync();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //set Audio
        if (belongingsArrayList.get(position).getAudio() != null) {
            // The player area is shown only when the item has audio.
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }

        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing while audio plays does not pause it. The player is reset and prepared
                // again from the start, and the button stays grey and unclickable until onPrepared
                // runs.
                if (!mediaplayer.get(position).isPlaying()) {
                    ivPlay.setImageResource(R.drawable.ic_pause);
                    mediaplayer.get(position).start();
                } else {
                    ivPlay.setImageResource(R.drawable.ic_play_grey);
                    ivPlay.setClickable(false);
                    try {
                        mediaplayer.get(position).reset();
                        mediaplayer.get(position).setDataSource(belongingsArrayList.get(position).getAudio());
                        mediaplayer.get(position).prepareAsync();
                    } catch (
                            IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mediaplayer.get(position).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // prepare the audio again so it can be replayed
                ivPlay.setImageResource(R.drawable.ic_play_grey);
                ivPlay.setClickable(false);
                // reset returns a completed player to its idle state, where it can take a data
                // source again before it is prepared.
                try {
                    mediaplayer.get(position).reset();
                    mediaplayer.get(position).setDataSource(belongingsArrayList.get(position).getAudio());
                    mediaplayer.get(position).prepareAsync();
                } catch (
                        IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Only this listener makes the button clickable again and shows the play icon, so each
        // reset-and-prepare path ends here.
        mediaplayer.get(position).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ivPlay.setImageResource(R.drawable.ic_play);
                ivPlay.setClickable(true);
            }
        });

        ImageAdapter imageAdapter = new ImageAdapter(mContext,belongingsArrayList.get(position).getImgList());
        recyclerView1.setAdapter(imageAdapter);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow asks for the previous index and the left arrow for the next one.
                // Because the first page hides the right arrow and the last page hides the left,
                // neither arrow requests an index outside the list.
                relationSelection.onSlide(position-1);
                ivPlay.setImageResource(R.drawable.ic_play_grey);
                ivPlay.setClickable(false);
                // Leaving a page stops its audio and prepares it again from the start. Pages
                // without audio skip this step.
                if (belongingsArrayList.get(position).getAudio() != null) {
                    try {
                        mediaplayer.get(position).stop();
                        mediaplayer.get(position).reset();
                        mediaplayer.get(position).setDataSource(belongingsArrayList.get(position).getAudio());
                        mediaplayer.get(position).prepareAsync();
                    } catch (
                            IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relationSelection.onSlide(position+1);
                ivPlay.setImageResource(R.drawable.ic_play_grey);
                ivPlay.setClickable(false);
                if (belongingsArrayList.get(position).getAudio() != null) {
                    try {
                        mediaplayer.get(position).stop();
                        mediaplayer.get(position).reset();
                        mediaplayer.get(position).setDataSource(belongingsArrayList.get(position).getAudio());
                        mediaplayer.get(position).prepareAsync();
                    } catch (
                            IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
       ed_cmt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit overwrites the item's comment, so saveData sends the latest text
                // without reading any view.
                belongingsArrayList.get(position).setCmt(ed_cmt.getText().toString());
            }
        });

        collection.addView(view);

        return view;

    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Only the view is removed. The page's MediaPlayer stays in the list until release(true)
        // or until the page is made again.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return belongingsArrayList.size();

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Players that are playing at the time are stopped and released; with all (the dialog is
     * closing) every other player is released too. Each player's exceptions are swallowed so one
     * failure does not end the loop.
     */
    public void release(boolean all) {
        for (int i = 0; i < mediaplayer.size(); i++) {
            try {
                // A null slot belongs to a page that was never made and is skipped.
                if (mediaplayer.get(i) != null) {
                    if (mediaplayer.get(i).isPlaying()) {
                        mediaplayer.get(i).stop();
                        mediaplayer.get(i).reset();
                        mediaplayer.get(i).release();
                    } else if (all) {
                        mediaplayer.get(i).release();
                    }
                }
            }
            catch (Exception e){

            }
        }

    }

    /**
     * Needs at least one item, because the history and help keys are read from the first item.
     * Those keys are the same for every item, since the constructor took them from one snapshot.
     */
    public void saveData(){
        HashMap<String, String> map = new HashMap<String, String>();
        SharedPreferences sp = mContext.getSharedPreferences(Global.LOGIN_SP,Context.MODE_PRIVATE);
        FirebaseDatabase database = PersistentDatabase.getDatabase(mContext, Global.PRIMARY_DB);
        // Comments are written under belonging, then the business id, then the group id, both read
        // from the login preferences.
        DatabaseReference mainRef= database.getReference("belonging").child(sp.getString(Global.BIZ_ID,"")).child(sp.getString(Global.GROUP_ID,""));
        for (Belongings belongings :belongingsArrayList)
        {
            // Each item writes its comment and an edit time at rId/bId. The map pairs each rId
            // with its bId, so items that share an rId keep only the last bId.
            mainRef.child(belongings.getrId()).child(belongings.getId()).child("cmt").setValue(belongings.getCmt());
            mainRef.child(belongings.getrId()).child(belongings.getId()).child("eDt").setValue(System.currentTimeMillis());
            map.put(belongings.getrId(),belongings.getId());
        }
        // The map is recorded under "bl" in the history node for the entry keyed by hKey. Today's
        // "bl" node for this help entry is then removed from the help profile.
        ArrayList<String> history = CommonMethods.getHistoryNode("HLP", CommonMethods.getTodaysDate().getTimeInMillis(),sp);
        CommonMethods.setData(mContext, belongingsArrayList.get(0).gethKey(), history, "bl", map);
        DatabaseReference helpReference = PersistentDatabase.getDatabase(mContext, Global.PRIMARY_DB).getReference(CommonMethods.getProfileNode("HLP"));
        helpReference.child(sp.getString(Global.BIZ_ID,"")).child(sp.getString(Global.GROUP_ID,"")).child(belongingsArrayList.get(0).getHelpKey()).child("bl").child(CommonMethods.getTodaysDate().getTimeInMillis()+"").removeValue();
    }
    /**
     * Host callbacks. Of these, only onSlide is called in this class.
     */
    public interface RelationSelection {
        void onSlide(int i);
        void onParentRelDialogClosed();
        void onSave(Belongings belongings);
    }
}
