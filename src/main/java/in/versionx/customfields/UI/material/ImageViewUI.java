/*
 * A form row for an image field. The constructor inflates an image layout and reads colours,
 * alignment and a multi flag from XML. setField binds a Fields model, picks the placeholder
 * picture and makes a tap open CameraActivity with a target file path from createFileFolder.
 * setModule must run before setField, clearData and any tap, because module is compared in each.
 * The host Activity receives the camera result under request code 100 or 199 and feeds the image
 * back through setImage, setImageVal or setImages. These draw into the ImageView with Glide at
 * 200×200 and keep the value in image or images for callers.
 */
package in.versionx.customfields.UI.material;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import in.versionx.customfields.Camera.CameraActivity;
import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.Model.Images;
import in.versionx.customfields.R;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ImageViewUI extends LinearLayout {
    View v;
    private TextView imgtext;
    private ImageView imageView;
    private LinearLayout ll_img;
    RecyclerView rv_iv;
    String textColor,hintColor,alignment;
    String module;
    Fields field;
    Context context;
    /**
     * Last value passed to setImage or read from its map, kept as a path or URL string.
     */
    Object image;
    String imagePath,imageNm;
    /**
     * Image record set by setImageVal or setImages and blanked by clearData.
     */
    Images images;
    /**
     * Inner map read by the last map-shaped setImage, or whatever setTextInHashMap stored.
     */
    HashMap<String,Object>textInHashMap;

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    /**
     * Read from the multi attribute of the ImageViewUI_custom styleable, default false; here it is
     * only stored and exposed through isMulti and setMulti.
     */
    boolean multi;

    public ImageViewUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        v =  inflater.inflate(R.layout.customimg_layout, this);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.CustomFieldsUI,0,0);

        hintColor = typedArray.getString(R.styleable.CustomFieldsUI_hintColor);
        textColor = typedArray.getString(R.styleable.CustomFieldsUI_textColor);
        alignment = typedArray.getString(R.styleable.CustomFieldsUI_align);
        multi = context.obtainStyledAttributes(attrs,R.styleable.ImageViewUI_custom,0,0).getBoolean(R.styleable.ImageViewUI_custom_multi,false);



        initUI(v);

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

    private void initUI(View v){

        imgtext = (TextView) v.findViewById(R.id.tv_imgtxt);
        imageView = (ImageView) v.findViewById(R.id.iv_img);
        ll_img = (LinearLayout) v.findViewById(R.id.ll_img);
        rv_iv = (RecyclerView) v.findViewById(R.id.rv_iv);


    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getModule(){
        return module;
    }

    /**
     * Needs module and textColor set beforehand, because both are dereferenced here.
     */
    public void setField(final Fields field){
        field.setUiInstance(this);
        field.setView(v);

        if(field.getId().equals("idProof")){
            imageView.setImageResource(R.drawable.ic_id_card);
        }else {
            imageView.setImageResource(R.drawable.ic_photo);
        }

        // Only a visitor "img" field is centred and shows the default user picture; the others
        // show the placeholder chosen above (the ID card for "idProof", as clearData restores).
        if(field.getId().equals("img") && module.equals("visitor")){
            ll_img.setGravity(Gravity.CENTER);
            imageView.setImageResource(R.drawable.default_user_picture);
        }else {
            ll_img.setGravity(Gravity.LEFT);
            imageView.setImageResource(field.getId().equals("idProof") ? R.drawable.ic_id_card : R.drawable.ic_photo);
        }


        imgtext.setTextColor(Color.parseColor(textColor));
        imageView.setTag(field);
        imgtext.setText(field.getName());
        // Hidden when marked hidden, or when dependent but not dsbl. Only the label and the
        // picture are hidden, not the whole row.
        if(field.isHide() || (field.isDep() && !field.isDsbl())){
            imgtext.setVisibility(GONE);
            imageView.setVisibility(GONE);
        }

        field.setFieldView(imageView);
        // The tapped view's tag is the field set above, so the listener reads it back from the
        // view.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Fields val = (Fields) v.getTag();
                dispatchCamera(val);

            }
        });

        this.field = field;
    }

    public Fields getField(){
        return field;
    }


    /**
     * A string is loaded directly. Otherwise value must be {"val": {key: {"val": path}}}, and only
     * the first entry in the map's iteration order is used. Either way Glide decodes the bitmap to
     * fit 200×200, caches the transformed result on disk and sets it on the ImageView once ready.
     */
    public void setImage(Object value){

        if(value instanceof  String){
            image = (String) value;
            Glide.with(context).load((String)value).asBitmap()
                    .override(200,200)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            imageView.setImageBitmap(resource);
                        }
                    });

        }else{
            HashMap<String,Object>map;
            for(Map.Entry<String,Object>entry: ((HashMap<String, Object>) ((HashMap<String, Object>) value).get("val")).entrySet()){
                map = (HashMap<String, Object>) entry.getValue();
                textInHashMap=map;
                image = map.get("val").toString();
                Glide.with(context).load(map.get("val").toString()).asBitmap()
                        .override(200,200)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                imageView.setImageBitmap(resource);
                            }
                        });
                break;

            }
        }
    }

    public void setTextInHashMap(HashMap<String, Object> textInHashMap) {
        this.textInHashMap = textInHashMap;
    }

    public HashMap<String, Object> getTextInHashMap() {
        return textInHashMap;
    }

    public Object getImage(){
        return image;
    }

    private void dispatchCamera(Fields field) {
        Intent cameraIntent = new Intent(context, CameraActivity.class);
        // The file name is imageNm plus ".jpg" when a name was set, otherwise the current epoch
        // milliseconds plus ".jpg", so each untitled capture gets a new file.
        String imgPath = imageNm == null ? createFileFolder(new Date().getTime() + ".jpg"):createFileFolder(imageNm + ".jpg");
        cameraIntent.putExtra("id", field.getId());
        cameraIntent.putExtra("path",imgPath);
        // The context must be an Activity, since the result is requested through
        // startActivityForResult; any other context makes this cast throw.
        Activity activity = (Activity) context;
        // Request code 100 marks the visitor photo and 199 every other image field, letting the
        // result handler tell them apart.
        if(field.getId().equals("img") && module.equals("visitor")){
            activity.startActivityForResult(cameraIntent, 100);
        }else{
            activity.startActivityForResult(cameraIntent, 199);
        }

    }

    /**
     * Builds an absolute path for imgId under imagePath, or under Entry/Images on external storage
     * when no path was set. The folder is created when missing; the file itself is not created
     * here.
     */
    public String createFileFolder(String imgId) {
        File mediaStorageDir;
        if (imagePath == null) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "Entry"
                    + File.separator + "Images");
        } else {
            mediaStorageDir = new File(imagePath);
        }

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        File mediaFile = new File(mediaStorageDir, imgId);
        return mediaFile.getAbsolutePath();
    }

    /**
     * Acts only when obj's "val" is a map of {key: {"val": path}} entries. The first entry becomes
     * an Images record with the key as dt, the path as file path and this field's id, and is
     * loaded into the view. Needs setField first for the field id.
     */
    public void setImageVal(Object obj){
        // This local map is named context and hides the field, so the Glide call below uses
        // this.context.
        HashMap<String,Object> context = (HashMap<String, Object>) obj;
        if(context.get("val") instanceof HashMap){
            for(Map.Entry<String,Object> entry :( (HashMap<String ,Object>)context.get("val")).entrySet()){
                HashMap<String,Object>map = (HashMap<String, Object>) entry.getValue();
                Images images = new Images();
                images.setDt(entry.getKey());
                images.setFilePath(map.get("val").toString());
                images.setFieldId(field.getId());
                Glide.with(this.context).load(map.get("val").toString()).asBitmap()
                        .override(200, 200)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                imageView.setImageBitmap(resource);

                            }
                        });
                this.images =images;
                break;
            }
        }
    }





    /**
     * With isLoad false the record is only stored, and the view keeps whatever it already shows.
     */
    public void setImages(Images images,boolean isLoad){
        if(isLoad) {
            Glide.with(context).load(images.getFilePath()).asBitmap()
                    .override(200,200)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            imageView.setImageBitmap(resource);

                        }
                    });
        }
        this.images = images;
    }

    public Images getImages(){
        return images;
    }

    public ImageView getFieldView() {
        return imageView;
    }

    public TextView getImgtext() {
        return imgtext;
    }

    /**
     * Restores the placeholder that setField chose for this field, calls Glide.clear on the view,
     * resets the label colour that setError may have turned red, and blanks the stored record and
     * the field value.
     */
    public void clearData(){


        if(field.getId().equals("img") && module.equals("visitor")){
            // Clearing the resource and drawable first makes the view drop the previously loaded
            // bitmap before the placeholder is set.
            imageView.setImageResource(0);
            imageView.setImageDrawable(null);
            imageView.setImageResource(R.drawable.default_user_picture);
        }else if( field.getId().equals("idProof")){
            imageView.setImageResource(R.drawable.ic_id_card);
        }else {
            imageView.setImageResource(0);
            imageView.setImageDrawable(null);
            imageView.setImageResource(R.drawable.ic_photo);
        }


        Glide.clear(imageView);

        imgtext.setTextColor(Color.parseColor(textColor));
        // Only the contents are blanked; the same Images object stays in images for getImages.
        if(images != null && !images.equals(null)) {
            images.setFilePath("");
            images.setDt("");
        }
        field.setVal("");

    }


    /**
     * A non-null message turns the label text red. Null applies hintColor as the label's hint text
     * colour, which leaves its text colour unchanged; clearData restores the text colour.
     */
    public void setError(String error){
        if(error != null){
            imgtext.setTextColor(Color.RED);
        }else{
            imgtext.setHintTextColor(Color.parseColor(hintColor));
        }
    }
}
