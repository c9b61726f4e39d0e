/*
 * Shows a grid of photos and videos grouped under date headers, and handles multi-select.
 * loadImages turns a flat image list into a mixed list on a background thread, inserting a header
 * item (view type 0) before the first image of each day, then swaps it in, rebinds and broadcasts.
 * Binding picks the header or image layout by view type, loads thumbnails with Glide and marks
 * videos by the ".mp4" substring. A long press turns on selectMode and toggles the item; after
 * that plain taps also toggle, and without selectMode taps go to the item click listener.
 */
package com.prinono.studio.editor.gallery.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.editor.gallery.entry.Image;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class ProductionImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until the first successful loadImages, so getItemCount returns 0 until then. It holds
     * fresh Image objects built in doInBackground, not the caller's, and header rows take
     * positions too.
     */
    private ArrayList<Image> images;
    /**
     * Positions in images, header rows included, that get the select icon on bind; the list
     * belongs to the caller and the adapter never changes it.
     */
    private ArrayList<Integer> selectedPositions;
    /**
     * The adapter only ever sets this to true, on long press; turning selection mode off is left
     * to callers through the public field.
     */
    public boolean selectMode;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Checked once in onPreExecute, and every load that finishes sets it back to true, so
     * setProgressEnabled(false) suppresses the dialog for a single load only.
     */
    public boolean progressEnabled=true;

    private SimpleDateFormat durationFormat  ;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    /**
     * Membership is tested with contains and remove, so it follows Image.equals; entries are the
     * adapter-built copies held in images.
     */
    private ArrayList<Image> selectedImages=new ArrayList<>();

    private Random random=new Random();

    /**
     * Wall-clock stamps taken at the start and end of loadImages for the analytics timing event.
     */
    private long loadStartTime,loadEndTime;

    public ProductionImageAdapter(Context context, int columnNum, boolean showMask) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // UTC keeps the local offset out, so a duration in milliseconds formats as elapsed time:
        // 95000 ms gives "01:35". Hours are not shown, so 3725000 ms also gives "02:05".
        this.durationFormat=new SimpleDateFormat("mm:ss");
        this.durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // view type 0 is a date header, 1 is an image item
    @Override
    public int getItemViewType(int position) {
        // RecyclerView only asks for positions below getItemCount, which is 0 while images is
        // null, so the null list is not read here.
        return images.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 gets the image layout.
        if(viewType==0){
            View view=inflater.inflate(R.layout.time_header_view,parent,false);
            return new TimeViewHolder(view);
        } else{
            View view=inflater.inflate(R.layout.production_adapter_images_item,parent,false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(images==null|| images.size()<=0){
            return;
        }

        final Image image = images.get(position);
        if (getItemViewType(position) == 0) {
            if(holder instanceof TimeViewHolder){
                bindTimeHeader(image,holder,position);
            }
        } else {
            if(holder instanceof ViewHolder){
                bindImage(image,holder,position);
            }
        }
    }

    /**
     * The date string has the "MMM dd yyyy" shape written by loadImages, so splitting on spaces
     * yields month, day and year tokens. If the year token equals the current year, only month and
     * day are shown; otherwise the whole string is, with the first letter upper-cased either way.
     * The font is loaded from assets on every bind.
     */
    private void bindTimeHeader(Image image,RecyclerView.ViewHolder holder,int position){
        TimeViewHolder viewHolder  = (TimeViewHolder) holder;
        viewHolder.timeHeader.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf"));
        Calendar cal = Calendar.getInstance();
        int itemYear = cal.get(Calendar.YEAR);
        String time = image.date;
        if(time!=null){
            String[] split = time.split(" ");
            // omit the year for dates in the current year
            if (split[2].equals(String.valueOf(itemYear))) {
                String uncapitalizeTime = capitalize(split[0]) + " " + split[1];
                viewHolder.timeHeader.setText(uncapitalizeTime);
            }else{
                String allTime = capitalize(time);
                viewHolder.timeHeader.setText(allTime);
            }
        }
    }

    /**
     * Only an ASCII lowercase first character is raised, by subtracting the gap between 'a' and
     * 'A' (32); anything else, non-ASCII letters included, is kept. An empty string throws, since
     * arr[0] does not exist.
     */
    public String capitalize(String str) {
        char[] arr = str.toCharArray();
        if(arr[0] >= 'a' && arr[0] <= 'z'){
            arr[0] -= ('a' - 'A');
        }
        return new String(arr);
    }

    private void bindImage(Image image,RecyclerView.ViewHolder holder,int position){
        String path=image.path;
        ViewHolder viewHolder= (ViewHolder) holder;
        if(viewHolder.image!=null&&path!=null){
            try{
                // override(200,200) has Glide size the thumbnail to 200 by 200 pixels instead of
                // the view's size. Request errors are swallowed and the cell keeps its previous
                // picture.
                Glide.with(context)
                        .load(path)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .d()
                        .e()
                        .a(R.drawable.placeholder_image)
                        .override(200,200)
                        .a(0.1f)
                        .into(((ViewHolder) holder).image);
            } catch(Exception e){

            }
        }
        // The select icon and mask are shown on every bind for entries in selectedImages and hidden
        // otherwise. They are also shown below for positions listed in selectedPositions.
        boolean selected=selectedImages.contains(image);
        if(viewHolder.selectIcon!=null){
            viewHolder.selectIcon.setVisibility(selected?View.VISIBLE:View.GONE);
        }
        if(viewHolder.maskView!=null){
            viewHolder.maskView.setVisibility(selected?View.VISIBLE:View.GONE);
        }

        // Every video view is reset in the else branch because a recycled cell may have shown a
        // video before.
        if(path != null && path.contains(".mp4")){
            if(viewHolder.videoBackground!=null){
                viewHolder.videoBackground.setVisibility(View.VISIBLE);
            }
            long duration = image.duration;
            if (viewHolder.videoDuration != null) {
                String time = durationFormat.format(new Date(duration));
                viewHolder.videoDuration.setText(time);
            }
            if(viewHolder.videoIcon!=null){
                viewHolder.videoIcon.setVisibility(View.VISIBLE);
            }
        }else{
            if(viewHolder.videoBackground!=null){
                viewHolder.videoBackground.setVisibility(View.GONE);
            }
            if (viewHolder.videoDuration != null) {
                viewHolder.videoDuration.setText("");
            }
            if(viewHolder.videoIcon!=null){
                viewHolder.videoIcon.setVisibility(View.GONE);
            }
        }
        if(viewHolder.itemView!=null){
            // Listeners are set again on every bind and capture this bind's image, so a recycled
            // cell always acts on its current item. In selectMode a tap only toggles selection and
            // the click listener is not called.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(selectMode){
                        if(selectedImages.contains(image)){
                            deselectImage(image);
                            updateSelectIcon((ViewHolder) holder,false);
                        }else {
                            selectImage(image);
                            updateSelectIcon((ViewHolder) holder,true);
                        }
                    }else{
                        if(itemClickListener!=null){
                            // The position is read at tap time and counts header rows, so it
                            // indexes images, not the caller's original list.
                            itemClickListener.onItemClick(image,holder.getAdapterPosition());
                        }
                    }
                }
            });
            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    selectMode=true;
                    if(selectedImages.contains(image)){
                        deselectImage(image);
                        updateSelectIcon((ViewHolder) holder,false);
                    }else {
                        selectImage(image);
                        updateSelectIcon((ViewHolder) holder,true);
                    }
                    return true;
                }
            });
        }

        // Integer entries unbox for ==, so they compare by value. This loop only turns icons on; a
        // position taken out of the list is hidden again by the selectedImages check above on the
        // next bind.
        if(selectedPositions!=null){
            int lastn=selectedPositions.size();
            if(lastn>0){
                for(int k=0;k<lastn;k++){
                    if(position==selectedPositions.get(k)){
                        updateSelectIcon(viewHolder,true);
                    }
                }
            }
        }
    }

    /**
     * Adds without checking for duplicates, so callers test contains first. The listener gets the
     * new selection size, for example 3 after the third pick.
     */
    private void selectImage(Image image) {
        selectedImages.add(image);
        if (itemLongClickListener != null) {
            itemLongClickListener.onImageSelectChanged(image,true,selectedImages.size());
        }
    }

    /**
     * remove(Object) drops the first equal entry; the listener gets the size after removal.
     */
    private void deselectImage(Image image) {
        selectedImages.remove(image);
        if (itemLongClickListener != null) {
            itemLongClickListener.onImageSelectChanged(image,false,selectedImages.size());
        }
    }

    /**
     * Changes only this cell's views, giving immediate feedback without a rebind.
     */
    private void updateSelectIcon(ViewHolder viewHolder,boolean flag){
        if(flag){
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
            viewHolder.maskView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.selectIcon.setVisibility(View.GONE);
            viewHolder.maskView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * Each call starts its own AsyncTask, and overlapping loads each assign images when they
     * finish, so the last to complete wins.
     */
    public void loadImages(final ArrayList<Image> items) {
        new AsyncTask<Void, Void, ArrayList<Image>>() {

            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try{
                    // The dialog appears only for more than 10000 items and only when
                    // progressEnabled is set. Back can cancel it but touching outside cannot, and
                    // failures to show it are ignored.
                    if(items.size()>10000){
                        if(progressEnabled){
                            dialog=new ProgressDialog(context);
                            dialog.setMessage("Loading...");
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(false);
                            try{
                                dialog.show();
                            } catch (Exception e){

                            }
                        }
                    }
                    loadStartTime=System.currentTimeMillis();
                }catch (Exception e){

                }
            }

            // groups the images by day, inserting a header item before each new date
            @Override
            protected ArrayList<Image> doInBackground(Void... params) {
                                try{
                    SimpleDateFormat format=new SimpleDateFormat("MMM dd yyyy");
                    ArrayList<Image> data=new ArrayList<>();
                    data.clear();
                    int size = items.size();
                    ArrayList<String> dates=new ArrayList<>();
                    dates.clear();
                    for (int i = 0; i < size; i++) {

                        Image image = items.get(i);
                        // image.time is in seconds; multiplying by 1000L makes the product a long
                        // millisecond value. The format uses the default locale and time zone.
                        String dateStr = format.format(new Date(image.time*1000L));
                        // A header is added only the first time a day string appears, so input
                        // must be sorted by day for grouping to hold. Days A, B, A give header A,
                        // item, header B, item, item, which places the third item under B.
                        if (!dates.contains(dateStr)) {
                            Image timeImage = new Image();
                            timeImage.setViewType(0);
                            // The header row gets "time_item" as its path and the formatted day
                            // string as its date, which bindTimeHeader reads.
                            timeImage.setPath("time_item");
                            timeImage.setDate(dateStr);
                            data.add(timeImage);
                            dates.add(dateStr);
                        }

                        // Only time, duration, name and path are copied into the new row.
                        Image image1 = new Image();
                        image1.setViewType(1);
                        image1.setTime(image.time);
                        image1.setDuration(image.duration);
                        image1.setName(image.name);
                        image1.setPath(image.path);
                        data.add(image1);
                    }
                    return data;
                                }catch (Exception e){
                    // Any exception yields null, which onPostExecute treats as a failed load,
                    // leaving images unchanged.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<Image> result) {
                super.onPostExecute(result);
                try{if (result != null) {
                    if(dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                    }
                    images = result;
                    notifyDataSetChanged();
                    context.sendBroadcast(new Intent().setAction("show_folder_image"));
                    loadEndTime=System.currentTimeMillis();

                    // Loads under 10 seconds are logged in seconds, so 2350 ms becomes "2.35s";
                    // anything longer is logged as the fixed value "11s".
                    if(loadEndTime-loadStartTime<10000){
                        float time = (loadEndTime - loadStartTime) * 1.0f / 1000;
                        MobclickAgent.onEvent(context, "image_loading_time_para", String.valueOf(time) + "s");
                    }else{
                        MobclickAgent.onEvent(context, "image_loading_time_para","11s");
                    }

                    // Both outcomes reset progressEnabled and send "dismiss_progressdialog", so a
                    // caller waiting on that broadcast hears back from each load that gets this
                    // far.
                    progressEnabled=true;
                    context.sendBroadcast(new Intent().setAction("dismiss_progressdialog"));
                }else{
                    progressEnabled=true;
                    context.sendBroadcast(new Intent().setAction("dismiss_progressdialog"));
                    if(dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                    }
                }}catch (Exception e){

                }
            }
        }.execute();
    }

    /**
     * Returns the live list, header rows included.
     */
    public ArrayList<Image> getImages() {
        return images;
    }

    public ArrayList<Image> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Neither clear method refreshes the cells, resets selectMode or calls the listener, so icons
     * stay visible until the next bind.
     */
    public void clearSelectedImages() {
        if (selectedImages != null && selectedImages.size() > 0) {
            selectedImages.clear();
        }
    }

    public void clearSelection() {
        selectedImages.clear();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Stores the caller's list by reference and triggers no rebind.
     */
    public void setSelectedPositions(ArrayList<Integer> selectedPositions) { this.selectedPositions = selectedPositions ;}

    public void setProgressEnabled(boolean progressEnabled){
        this.progressEnabled=progressEnabled;
    }

    public interface OnItemClickListener {
        void onItemClick(Image image, int position);
    }

    public interface OnItemLongClickListener {
        void onImageSelectChanged(Image image,boolean selected,int size);
    }

    /**
     * Because it extends ViewHolder, its constructor also runs the image-cell lookups on the
     * header layout before finding the header views.
     */
    static class TimeViewHolder extends ViewHolder{
        TextView timeHeader;
        FrameLayout adFrame;
        LinearLayout adLayout;
        View divider;

        public TimeViewHolder(View itemView) {
            super(itemView);
            timeHeader = (TextView) itemView.findViewById(com.prinono.studio.editor.R.id.tv_time_header);
            adFrame= (FrameLayout) itemView.findViewById(com.prinono.studio.editor.R.id.frame_ad_layout);
            adLayout= (LinearLayout) itemView.findViewById(com.prinono.studio.editor.R.id.ad_layout);
            divider= itemView.findViewById(com.prinono.studio.editor.R.id.divider);
        }
    }

    /**
     * findViewById returns null for ids missing from the inflated layout, which is why bindImage
     * checks most of these fields before use.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView selectIcon;
        View maskView;
        TextView videoDuration;
        ImageView videoIcon;
        View videoBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(com.prinono.studio.editor.R.id.iv_image);
            selectIcon = (ImageView) itemView.findViewById(com.prinono.studio.editor.R.id.select_icon);
            maskView = itemView.findViewById(com.prinono.studio.editor.R.id.mask_view);
            videoDuration = (TextView) itemView.findViewById(com.prinono.studio.editor.R.id.video_duration);
            videoIcon = (ImageView) itemView.findViewById(com.prinono.studio.editor.R.id.video_icon);
            videoBackground = itemView.findViewById(com.prinono.studio.editor.R.id.video_bg);
        }
    }

}
