/*
 * Shows a two-column grid of video themes loaded from remote preview images. Four parallel arrays
 * are read by adapter position: titles, preview URLs, video URLs and JSON URLs. Each cell shows
 * its preview and title. A tap passes that position's title, video URL and JSON URL to
 * ThemePreviewActivity. The item count comes from the titles array alone. The back row and the
 * back key both finish with the activity_out exit animation, and Umeng session timing is paired
 * across onResume and onPause.
 */
package com.prinono.studio.editor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;

public class ThemeActivity extends AppCompatActivity {

    private LinearLayout backLayout;
    private RecyclerView themeList;
    private ThemeListAdapter adapter;

    /**
     * Assigned in onCreate before initViews creates the adapter. Inflation, Glide loads and the
     * preview intent all use it, so it must be set before the list binds.
     */
    private Context context;

    /**
     * Index i in each of the four arrays describes the same theme; index 2 is "Go head" in titles
     * and the go_head files here and below. All arrays need at least as many entries as titles, in
     * the same order.
     */
    private String[] jsonUrls = {"http://203.0.113.10/video_editor/theme/json/lets_fly.json",
    "http://203.0.113.10/video_editor/theme/json/lets_sport.json"
    ,"http://203.0.113.10/video_editor/theme/json/go_head.json",
    "http://203.0.113.10/video_editor/theme/json/cheer.json",
    "http://203.0.113.10/video_editor/theme/json/so_cool.json"};

    private String[] videoUrls = {"http://203.0.113.10/video_editor/theme/video/lets_fly.mp4",
    "http://203.0.113.10/video_editor/theme/video/lets_sport.mp4",
    "http://203.0.113.10/video_editor/theme/video/go_head.mp4",
    "http://203.0.113.10/video_editor/theme/video/cheer.mp4",
    "http://203.0.113.10/video_editor/theme/video/so_cool.mp4"};

    private String[] previewUrls = {"http://203.0.113.10/video_editor/theme/preview/lets_fly.png",
        "http://203.0.113.10/video_editor/theme/preview/lets_sport.png",
        "http://203.0.113.10/video_editor/theme/preview/go_head.png",
        "http://203.0.113.10/video_editor/theme/preview/cheer.png",
        "http://203.0.113.10/video_editor/theme/preview/so_cool.png"};

    private String[] titles = {"Lets fly",
            "Lets sport",
            "Go head",
            "Cheer",
            "So cool"};

    /**
     * Extends the raw RecyclerView.Adapter, so bound holders are cast to ThemeListHolder.
     */
    private class ThemeListAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against the parent so its layout params apply, but with attachToRoot false
            // because RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(ThemeActivity.this.context).inflate(R.layout.item_theme_list,parent,false);
            return new ThemeListHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Skips the memory cache but keeps every decoded form on disk. Shows the placeholder
            // until the image arrives, and thumbnail(0.2f) loads a copy at 20% size first.
            Glide.with(context).load(previewUrls[position]).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.dove_placeholder)
                    .thumbnail(0.2f).into(((ThemeListHolder)holder).iconView);
            ((ThemeListHolder)holder).titleView.setText(titles[position]);
            ((ThemeListHolder)holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent previewIntent =new Intent(context,ThemePreviewActivity.class);
                    previewIntent.putExtra("theme_title",titles[position]);
                    previewIntent.putExtra("theme_video_url",videoUrls[position]);
                    previewIntent.putExtra("theme_json_url",jsonUrls[position]);
                    startActivity(previewIntent);
                    // Plays activity_in as the new screen's enter animation, with no exit
                    // animation for this one.
                    overridePendingTransition(com.base.common.R.anim.activity_in, 0);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Five titles give five cells. The other arrays are indexed by the same position, so
            // they cannot be shorter than titles.
            return titles.length;
        }
    }

    private class ThemeListHolder extends RecyclerView.ViewHolder{

        public LinearLayout itemLayout;
        public ImageView iconView;
        public TextView titleView;

        /**
         * Looks up the item's three views once per inflated row, so rebinding a recycled row
         * reuses them.
         */
        public ThemeListHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.theme_item);
            iconView = (ImageView)itemView.findViewById(R.id.theme_icon);
            titleView = (TextView)itemView.findViewById(R.id.theme_title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        context = this;
        initViews();
        setListeners();
    }

    private void initViews(){
        backLayout = (LinearLayout) findViewById(R.id.back_up);
        themeList = (RecyclerView)findViewById(R.id.theme_list);
        adapter = new ThemeListAdapter();
        // Two columns, scrolling vertically, not reversed, so the five themes fill three rows with
        // the last holding one cell.
        GridLayoutManager manager = new GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false);
        themeList.setLayoutManager(manager);
        themeList.setAdapter(adapter);
    }

    private void setListeners(){
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeActivity.this.finish();
                ThemeActivity.this.overridePendingTransition(0,R.anim.activity_out);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back so the default handling does not finish the activity a second time. Other
        // keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

}
