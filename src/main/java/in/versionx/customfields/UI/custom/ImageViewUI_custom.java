/*
 * A compound view for an image field that shows a placeholder and label and opens CameraActivity
 * on tap, passing the field id and a target file path. The host activity gets the result under
 * request code 100 and can hand the images back through setImages or setImageVal. In single mode
 * one image is kept and its Glide thumbnail is drawn into the ImageView. In multi mode images pile
 * up in a three-column RecyclerView grid driven by ImageAdapter over the images list. setField
 * must run before taps, setImageVal and clearData, and in multi mode before setImages, since it
 * stores the field and creates the adapter.
 */
package in.versionx.customfields.UI.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import in.versionx.customfields.Adapter.ImageAdapter;
import in.versionx.customfields.Camera.CameraActivity;
import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.Model.Images;
import in.versionx.customfields.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImageViewUI_custom extends LinearLayout {
    String textColor, hintColor;
    /**
     * imagePath overrides the default folder and imageNm fixes the file name stem; null for either
     * selects the default.
     */
    String imagePath, imageNm, alignment;
    View v;
    private ImageView iv;
    Fields field;
    boolean multi;
    HashMap<String, Object> textInHashMap;
    private LinearLayout ll_img, ll_img_background;
    private TextView tv_imgtxt;
    Context context;
    RecyclerView rv_iv;
    private final String panelColor;
    /**
     * Handed to ImageAdapter in multi mode; each change is followed by notifyDataSetChanged.
     */
    ArrayList<Images> images;
    private ImageAdapter imageAdapter;

    public ImageViewUI_custom(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.v = inflater.inflate(R.layout.image_custom, this);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFieldsUI, 0, 0);
        this.hintColor = typedArray.getString(R.styleable.CustomFieldsUI_hintColor);
        this.textColor = typedArray.getString(R.styleable.CustomFieldsUI_textColor);
        this.alignment = typedArray.getString(R.styleable.CustomFieldsUI_align);
        this.imagePath = typedArray.getString(R.styleable.CustomFieldsUI_imgPath);
         this.panelColor = typedArray.getString(R.styleable.CustomFieldsUI_panelColor);
        // Read from a separate styleable and defaults to false.
        this.multi = context.obtainStyledAttributes(attrs, R.styleable.ImageViewUI_custom, 0, 0).getBoolean(R.styleable.ImageViewUI_custom_multi, false);

        initUI(this.v);
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isMulti() {
        return multi;
    }
    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setHintColor(String hintColor) {
        this.hintColor = hintColor;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageNm(String imageNm) {
        this.imageNm = imageNm;
    }

    /**
     * Lookups go through this view, which holds the inflated layout; images is created here so it
     * exists before setField.
     */
    private void initUI(View view) {
        iv = (ImageView) findViewById(R.id.image);
        tv_imgtxt = (TextView) findViewById(R.id.tv_imgtxt);
        ll_img = (LinearLayout) findViewById(R.id.ll_img);
        ll_img_background = (LinearLayout) findViewById(R.id.ll_img_background);
        rv_iv=(RecyclerView)findViewById(R.id.rv_iv);
         images=new ArrayList<>();
    }

    public void setField(final Fields field) {
        field.setUiInstance(this);
        field.setView(v);
        iv.setTag(field);

        tv_imgtxt.setTextColor(Color.parseColor(hintColor));
        tv_imgtxt.setHintTextColor(Color.parseColor(hintColor));

        if(panelColor!=null)
            ll_img_background.setBackgroundColor(Color.parseColor(panelColor));
        iv.setImageResource(R.drawable.ic_image_custom);
        tv_imgtxt.setText(field.getName());

          // Only the image row collapses. A field with dsbl false is hidden here only if it is
          // also dependent.
          if (field.isHide() || (field.isDep() && !field.isDsbl()))
            ll_img.setVisibility(GONE);
        field.setFieldView(iv);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read from the tag at click time.
                Fields temp_field = (Fields) v.getTag();
                dispatchCamera(temp_field);
            }

        });
        if(isMulti()) {
               rv_iv.setVisibility(VISIBLE);
              // Multi mode lays images out three per row.
              rv_iv.setLayoutManager(new GridLayoutManager(context,3));
              imageAdapter = new ImageAdapter(context, images);
               rv_iv.setAdapter(imageAdapter);
          }else{
              rv_iv.setVisibility(GONE);

          }
        this.field = field;
    }

    public Fields getField() {
        return field;
    }

    /**
     * Expects {"val": {key: {"val": path}}}, and each entry becomes an Images with dt set to the
     * key. Single mode loads the first entry in HashMap iteration order as a 200x200 bitmap and
     * stops. Multi mode adds every entry and refreshes the grid after each one. Existing images
     * are not cleared first.
     */
    public void setImageVal(Object text) {

        HashMap<String, Object> x = (HashMap<String, Object>) text;
        Iterator it = ((HashMap) x.get("val")).entrySet().iterator();
         while (it.hasNext()) {
            Map.Entry p = (Map.Entry) it.next();
            HashMap<String, Object> h = (HashMap<String, Object>) p.getValue();
             String  ts=(String)p.getKey();
            Images images=new Images();
            images.setDt(ts);
            images.setFilePath(h.get("val").toString());
            images.setFieldId(field.getId());
              if(!isMulti()) {
                 // Glide loads asynchronously, so the bitmap replaces the placeholder only when
                 // onResourceReady fires.
                 Glide.with(context).load(h.get("val").toString())
                        .asBitmap()
                         .override(200, 200)
                         .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                iv.setImageBitmap(resource);
                            }
                        });
                  this.images.add(images);
                  break;
              }else{
                  this.images.add(images);
                  imageAdapter.notifyDataSetChanged();
              }
          }

        }

    /**
     * The file name is imageNm plus ".jpg" (for example "gate" gives gate.jpg), or the current
     * time in milliseconds when imageNm is null. The context must be an Activity, since it is cast
     * to start the camera for a result.
     */
    private void dispatchCamera(Fields temp_field) {
        Intent intent_camera = new Intent(context, CameraActivity.class);
        String path;
        if (imageNm == null) {
            long time = new Date().getTime();
            path = createFileFolder(time + ".jpg");
        } else {
            path = createFileFolder(imageNm + ".jpg");

        }
        intent_camera.putExtra("id", temp_field.getId());
        intent_camera.putExtra("path", path);
        ((Activity) context).startActivityForResult(intent_camera, 100);

    }
     /**
      * Uses imagePath, or Entry/Images under external storage when imagePath is null. The folder
      * is created if missing and the file's absolute path is returned without creating the file.
      */
     public String createFileFolder(String fileName_) {


        File locationfileImage;
        if (imagePath == null) {
            locationfileImage = new File(Environment.
                    getExternalStorageDirectory() + File.separator + "Entry" + File.separator + "Images");
        } else {
            locationfileImage = new File(imagePath);
        }
        if (!locationfileImage.exists()) {
            locationfileImage.mkdirs();
        }

        File changfile = new File(locationfileImage, fileName_);
        return changfile.getAbsolutePath();
    }

    /**
     * Only the first element of images_ is used, so the list must be non-empty. Multi mode adds it
     * to the grid; single mode records it in place of any earlier image and loads the thumbnail
     * only when preview is true.
     */
    public void setImages(ArrayList<Images> images_,boolean preview) {
         if(isMulti()){
              images.add(images_.get(0));
             imageAdapter.notifyDataSetChanged();
        }else{
              if(preview) {
                 Glide.with(context).load(images_.get(0).getFilePath())
                        .asBitmap()
                        .fitCenter()
                        .override(200, 200)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                iv.setImageBitmap(resource);
                            }
                        });
              }
              this.images.clear();
              this.images.add(images_.get(0));
          }
    }

    public ArrayList<Images> getImages() {
        return images;
    }

    public ImageView getFieldView() {
        return iv;
    }

    public TextView getImgtext() {
        return tv_imgtxt;
    }
    /**
     * Single mode restores the placeholder. Both modes empty the images list and set the field's
     * value to "".
     */
    public void clearData(){
        if(isMulti()){
             imageAdapter.notifyDataSetChanged();
        }else
             iv.setImageResource(R.drawable.ic_image_custom);
        tv_imgtxt.setHintTextColor(Color.parseColor(hintColor));
        images.clear();
        field.setVal("");
    }
    /**
     * A non-null message only turns the label text red; the message itself is not displayed.
     */
    public void setError(String error){
        if (error != null)
            tv_imgtxt.setTextColor(Color.parseColor("#ff0000"));
         else
           tv_imgtxt.setHintTextColor(Color.parseColor(hintColor));
    }
}
