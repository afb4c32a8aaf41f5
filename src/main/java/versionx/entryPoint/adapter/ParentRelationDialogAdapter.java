/*
 * Turns one database snapshot into a row of swipeable cards: one card for the record itself and
 * one for each child under its "rel" node. The constructor flattens the snapshot into a list of
 * Visitor objects. The first entry is tagged "PA"; each later one carries the relation read from
 * its own "f/rel/val". instantiateItem builds one card per position and passes arrow, OK and close
 * taps to the RelationSelection callback. The adapter reports only the target index, so the
 * callback must move the pager itself. getCount recounts pages from the snapshot, not from the
 * built list.
 */
package versionx.entryPoint.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Iterator;

import versionx.entryPoint.R;
import versionx.entryPoint.gettersetter.Visitor;

public class ParentRelationDialogAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Kept after construction because getCount reads the "rel" child count from it on every call.
     */
    private DataSnapshot dataSnapshot;
    ArrayList<Visitor> visitors;
    RelationSelection relationSelection;
    Visitor visitor;
    /**
     * Cursor over the "rel" children while the constructor runs.
     */
    private DataSnapshot relSnapshot;
    int count = 0;

    public ParentRelationDialogAdapter(Context mContext, DataSnapshot dataSnapshot, RelationSelection relationSelection) {
        this.mContext = mContext;
        this.dataSnapshot = dataSnapshot;
        visitors = new ArrayList<>();
        visitor = new Visitor();
        // Name and mobile are read with getValue().toString(), so "f/nm/val" and "f/mob/val" must
        // exist; a missing value throws before any card is built.
        visitor.setNm(dataSnapshot.child("f").child("nm").child("val").getValue().toString());
        visitor.setMobile(dataSnapshot.child("f").child("mob").child("val").getValue().toString());
        visitor.setRel("PA");
        // Every entry, relatives included, stores the parent's key, so whichever Visitor is picked
        // can be traced back to the parent record.
        visitor.setPa(dataSnapshot.getKey());
        if (dataSnapshot.child("f").hasChild("img")) {
            // setImg runs once per child of "img/val", so the last child iterated wins. For
            // example, with children a and b, b's value is kept.
            for (DataSnapshot dsImg : dataSnapshot.child("f").child("img").child("val").getChildren()) {
                visitor.setImg(dsImg.child("val").getValue().toString());
            }
        }
        visitors.add(visitor);
        for (Iterator<DataSnapshot> it = dataSnapshot.child("rel").getChildren().iterator(); it.hasNext(); ) {

            relSnapshot = it.next();
            visitor = new Visitor();
            // A relative's mobile is its child key, while the parent's mobile comes from a field.
            visitor.setMobile(relSnapshot.getKey());
            // "f/rel/val" is required for every relative; it is later shown as the relation label.
            visitor.setRel(relSnapshot.child("f").child("rel").child("val").getValue().toString());
            visitor.setNm(relSnapshot.child("f").child("nm").child("val").getValue().toString());
            visitor.setPa(dataSnapshot.getKey());
            if (relSnapshot.child("f").hasChild("img")) {
                for (DataSnapshot dsImg : relSnapshot.child("f").child("img").child("val").getChildren()) {
                    visitor.setImg(dsImg.child("val").getValue().toString());
                }
            }
            if (relSnapshot.child("f").hasChild("idProof")) {
                // As with images, only the last idProof child's value is kept.
                for (DataSnapshot dsImg : relSnapshot.child("f").child("idProof").child("val").getChildren()) {
                    visitor.setRelIdProof(dsImg.child("val").getValue().toString());

                }
            }
            visitors.add(visitor);
        }
        this.relationSelection = relationSelection;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.parent_rel, collection, false);
        ImageView imageView = layout.findViewById(R.id.par_rel_img);
        TextView relation = layout.findViewById(R.id.par_rel_relTxt);
        TextView rel_nm = layout.findViewById(R.id.par_rel_nm);
        Button ok = layout.findViewById(R.id.par_rel_ok);
        ImageView arrrow_right = layout.findViewById(R.id.arrow_right);
        ImageView arrow_left = layout.findViewById(R.id.arrow_left);
        ImageView close = layout.findViewById(R.id.par_rel_close);
        // The position 0 check comes first, so a lone parent card takes that branch. The first
        // card hides the left arrow and the last hides the right.
        if (position == 0) {
            arrow_left.setVisibility(View.INVISIBLE);
            arrrow_right.setVisibility(View.VISIBLE);
        } else if (position == (visitors.size() - 1)) {
            arrrow_right.setVisibility(View.INVISIBLE);

            arrow_left.setVisibility(View.VISIBLE);
        } else {
            arrrow_right.setVisibility(View.VISIBLE);
            arrow_left.setVisibility(View.VISIBLE);
        }
        arrow_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter does not change pages itself; it hands the neighbour index to the
                // callback.
                relationSelection.onSlide(position - 1);
            }
        });
        arrrow_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relationSelection.onSlide(position + 1);
            }
        });

        Drawable placeHolder;
        placeHolder = AppCompatResources.getDrawable(mContext, R.drawable.default_user_picture);
        // Decoding is bounded to 180x180. SOURCE caches the original downloaded data, and the
        // placeholder shows until the image arrives.
        Glide.with(mContext)
                .load(visitors.get(position).getImg())
                .override(180, 180)
                .fitCenter()//scale to fit entire image within ImageView
                .placeholder(placeHolder)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(imageView);
        // The constructor's "PA" marker is shown as "PARENT"; other relation values are shown as
        // stored.
        relation.setText(visitors.get(position).getRel().equals("PA") ? "PARENT" : visitors.get(position).getRel());
        rel_nm.setText(visitors.get(position).getNm());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK returns the whole Visitor at this position, including its parent key, image
                // and id proof.
                relationSelection.onRelationSelection(visitors.get(position));
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relationSelection.onParentRelDialogClosed();
            }
        });
        // The view is added to the container and also returned as the page key, which matches the
        // identity check in isViewFromObject and the removal in destroyItem.
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        // Pages = 1 parent + the number of "rel" children. For example, 3 relatives give 4 pages,
        // the same size the constructor builds.
        int counter = 1;
        if (dataSnapshot.hasChild("rel")) {
            counter += dataSnapshot.child("rel").getChildrenCount();
        }
        return counter; // No of Cards
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Implemented by the host so the adapter can report slide requests, selections and closing.
     */
    public interface RelationSelection {
        void onRelationSelection(Visitor visitor);

        void onSlide(int i);

        void onParentRelDialogClosed();
    }

}
