/*
 * Each cell loads the URL at its position with Glide, bound to the context given at construction,
 * and crops it to fill the cell's image view. The list is held by reference, so the cell count
 * follows later changes to it once the caller notifies the adapter.
 */
package versionx.entryPoint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import versionx.entryPoint.R;

/**
 * Shows image URLs (a helper's belongings photos) as cells of a grid; the caller sets the grid
 * layout manager.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> imgList;

    public ImageAdapter(Context context, ArrayList<String> imgList) {
        this.context = context;
        this.imgList = imgList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Glide.with(context) ties the load to that context's lifecycle; centerCrop scales the
        // picture to cover the view and trims the overflow, so photos of any aspect fill their
        // cell evenly.
        Glide.with(context).load(imgList.get(position)).centerCrop().into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return imgList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image_adapter_item);
        }
    }
}
