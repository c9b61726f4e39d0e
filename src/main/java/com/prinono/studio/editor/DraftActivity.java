/*
 * Lists saved video drafts from a JSON file in the app's external files directory and lets the
 * user open, rename or delete one draft, or multi-select drafts and delete them together.
 * loadDraftList parses the file into three parallel lists (ids, video paths, titles) held
 * newest-first, drops drafts whose videoSize is zero and writes the cleaned file back. The adapter
 * binds each row by index into those lists, and its row count is draftCount, taken from the file's
 * draftSize. Each edit reads the file again, changes the JSON, writes it back, then updates the
 * lists and refreshes the adapter. editMode and the two selection lists carry the multi-select
 * state between the adapter and the header buttons.
 */
package com.prinono.studio.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinono.studio.main.ui.MarqueeTextView;
import com.base.common.toast.ToastCompat;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DraftActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; the adapter, inflaters and dialogs use it, and the row
     * click handler casts it back to DraftActivity to set the transition.
     */
    private Context context;
    private LinearLayout backButton;
    private RecyclerView draftList;
    /**
     * Replaced by a new instance after a multi-delete, so code that notifies it must read this
     * field at call time rather than keep an older reference.
     */
    private DraftListAdapter adapter;
    private TextView editButton;
    /**
     * Shown only while at least one draft is selected in edit mode.
     */
    private TextView deleteMoreButton;

    //用來存所有的草稿存放路徑 初次加載也是透過這個 ArrayList來存放
    private ArrayList<String> videoUrls = new ArrayList<>();
    //用來存所有的草稿Title 初次加載也是透過這個ArrayList來存放
    private ArrayList<String> titles = new ArrayList<>();
    //用來存所有的草稿index 以時間戳當作id
    private ArrayList<Long> draftIds = new ArrayList<>();
    //用來存 草稿列表 中 video 無效的草稿 在初次加載時刪除
    private ArrayList<String> emptyDraftIds = new ArrayList<>();
    //用來存放草稿的數量
    private int draftCount;
    //日期格式 用來轉換時間的
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
    /**
     * While true, rows act as checkboxes: taps on a row or its menu button toggle selection
     * instead of opening the draft or its menu, and binding shows the unchecked icon.
     */
    private boolean editMode = false;
    /**
     * Ids of selected drafts as strings, the same form used for the per-draft keys in the JSON
     * file, so they can be passed straight to JSONObject.remove.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Adapter positions of selected rows, read during binding to redraw the checked icon on
     * recycled rows; they are Integer objects, so removal must be by value.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);

        context = this;
        // The lists are filled before the adapter exists so that draftCount is known when the edit
        // button's visibility is decided below; loadDraftList does not touch the adapter.
        loadDraftList();
        initViews();
        bindListeners();

        // With no drafts the edit button is hidden; if the file could not be read, draftCount
        // keeps its default of zero.
        if (draftCount > 0) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a vertical list backed by DraftListAdapter, which reads the activity's lists
     * directly, so any change to them only shows after a notify call.
     */
    private void initViews() {

        backButton = findViewById(R.id.back_up);
        draftList = findViewById(R.id.draft_list);
        adapter = new DraftListAdapter();
        draftList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        draftList.setAdapter(adapter);

        editButton = findViewById(R.id.edit_and_cancel);
        deleteMoreButton = findViewById(R.id.delete_more);

        // Redraws every row once scrolling settles; onScrolled only forwards to the superclass.
        draftList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == 0) {
                    //停止滾動的當下 直接刷新畫面
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void bindListeners() {

        // Leaves with the bottom_out exit animation, the same as the hardware back key in
        // onKeyDown.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.bottom_out);
            }
        });

        // Toggles edit mode; the full refresh redraws each row's icon as unchecked or as the menu
        // icon, and leaving the mode also drops every selection and hides the multi-delete button.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editMode) {
                    editMode = true;
                    editButton.setText("Cancel");
                    //用來重新刷新列表 用來改變固定位置的 圖標 造成checkbox 圖標的效果
                    adapter.notifyDataSetChanged();
                } else {
                    editMode = false;
                    editButton.setText("Edit");
                    //用來重新刷新列表 用來改變固定位置的 圖標 回到三個點的效果
                    adapter.notifyDataSetChanged();
                    selectedIds.clear();
                    selectedPositions.clear();
                    deleteMoreButton.setVisibility(View.GONE);
                }
            }
        });

        // Asks for confirmation in a dialog before deleting all selected drafts.
        deleteMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = View.inflate(context, R.layout.delete_more_text, null);

                final TextView cancel = view.findViewById(R.id.cancel);
                final TextView confirm = view.findViewById(R.id.confirm);

                final Dialog dialog = new Dialog(context);
                dialog.setContentView(view);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                Resources resources = context.getResources();
                // The title divider is looked up by resource name, and the null check skips the
                // styling when no such view is found in the dialog.
                View title = dialog.findViewById(resources.getIdentifier("android:id/titleDivider", null, null));
                if (title != null) {
                    title.setBackgroundColor(Color.TRANSPARENT);
                }

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Takes one of two paths: when every draft is selected the whole file is deleted
                // and all state reset; otherwise the file is edited key by key and the list
                // reloaded.
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Compared against draftCount, which mirrors draftSize; e.g. 3 drafts with
                        // 3 selected takes this branch, while 3 drafts with 2 selected takes the
                        // else branch.
                        if (draftCount == selectedIds.size()) {
                            File draftFile = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json");
                            // Once the file is gone, a later loadDraftList reads nothing and
                            // leaves the lists untouched, so they are cleared here by hand along
                            // with the selection and edit state.
                            draftFile.delete();
                            videoUrls.clear();
                            titles.clear();
                            draftIds.clear();
                            draftCount = 0;
                            editMode = false;
                            editButton.setText("Edit");
                            adapter.notifyDataSetChanged();
                            selectedIds.clear();
                            selectedPositions.clear();
                            deleteMoreButton.setVisibility(View.GONE);
                            // Hidden for the same reason as in onCreate: there is nothing left to
                            // edit.
                            editButton.setVisibility(View.GONE);
                        } else {
                            File draftFile = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json");
                            String oldArticle = FileIOUtils.readFile2String(draftFile);
                            JSONObject oldJson;
                            if (oldArticle != null) {
                                try {
                                    oldJson = new JSONObject(oldArticle);
                                    //取出draftSize
                                    draftCount = Integer.valueOf(oldJson.get("draftSize").toString());
                                    // The count is re-read from the file rather than taken from
                                    // memory, then lowered by the number selected; e.g. draftSize
                                    // 5 with 2 selected writes 4.
                                    draftCount -= selectedIds.size();
                                    oldJson.put("draftSize", draftCount);

                                    // Each selected id is both a top-level key holding that
                                    // draft's object and an entry in the id array; the key is
                                    // removed in this loop and the array is rebuilt below.
                                    for (int i = 0; i < selectedIds.size(); i++) {
                                        oldJson.remove(selectedIds.get(i));
                                        videoUrls.remove(selectedIds.get(i));
                                        titles.remove(selectedIds.get(i));
                                        // Long.valueOf makes this call remove(Object), which drops
                                        // the matching id; an int argument would remove by index
                                        // instead.
                                        draftIds.remove(Long.valueOf(selectedIds.get(i)));
                                    }

                                    // The old id array is dropped and replaced with one built from
                                    // the remaining ids.
                                    oldJson.remove("id");
                                    JSONArray idArray = new JSONArray();
                                    // The in-memory ids are newest-first, so walking them
                                    // backwards writes the array in the file's own order; e.g.
                                    // file ids [100, 200, 300] load as [300, 200, 100], deleting
                                    // 200 leaves [300, 100], written as [100, 300].
                                    for (int i = draftIds.size() - 1; i >= 0; i--) {
                                        idArray.put(draftIds.get(i));
                                    }
                                    oldJson.putOpt("id", idArray);

                                    File configFile = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json");
                                    FileIOUtils.writeFileFromString(configFile, oldJson.toString());

                                    editMode = false;
                                    editButton.setText("Edit");
                                    selectedIds.clear();
                                    selectedPositions.clear();
                                    deleteMoreButton.setVisibility(View.GONE);

                                    // The reload rebuilds the parallel lists from the file just
                                    // written, and a new adapter and layout manager are attached
                                    // so the rows are built from the reloaded data.
                                    loadDraftList();
                                    adapter = null;
                                    adapter = new DraftListAdapter();
                                    draftList.setLayoutManager(new LinearLayoutManager(DraftActivity.this, LinearLayoutManager.VERTICAL, false));
                                    draftList.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();

                                } catch (Exception e) {
                                }
                            }
                        }
                        // Reached whether or not the file could be read or parsing threw, so a
                        // failed delete closes the dialog without any message.
                        dialog.dismiss();
                    }
                });

                // Window attributes are applied after show(): the width is 330dp converted to
                // pixels and rounded, the height wraps content and the window is centred
                // vertically.
                try {
                    dialog.show();
                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    layoutParams.width = Math.round(ConvertUtils.dp2px(330f));
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    // The back key cancels the dialog, but taps outside it do not.
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(layoutParams);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Reloads on every return to the screen, so changes made to the draft file while this screen
     * was in the background show up; the analytics agent is told of each resume and pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Safe to call here because onCreate has already created the adapter.
        loadDraftList();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The back key finishes with the same exit animation as the back button and consumes the
     * event; other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.bottom_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //加载草稿列表
    private void loadDraftList() {
        // When the read gives null, nothing below runs, so the lists and draftCount keep their
        // previous values.
        File draftFile = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json");
        String oldArticle = FileIOUtils.readFile2String(draftFile);
        JSONObject oldJson;

        // The file holds draftSize, an id array of timestamps in stored order, and for each id an
        // object under that id's key with videoSize, videourl_1 and title.
        if (oldArticle != null) {
            try {
                // Cleared first so that repeated loads (onResume, after edits, the delayed reload)
                // never append duplicates.
                emptyDraftIds.clear();
                videoUrls.clear();
                titles.clear();
                draftIds.clear();
                oldJson = new JSONObject(oldArticle);
                //取出draftSize
                draftCount = Integer.valueOf(oldJson.get("draftSize").toString());
                //取出id
                JSONArray jsonArray = oldJson.getJSONArray("id");
                //取出所有草稿的id 存放在 ArrayList裡面
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Every id is added, including ones found empty below; those are removed again
                    // after the loop, while the url and title lists only ever get the valid
                    // drafts.
                    draftIds.add(Long.valueOf(jsonArray.get(i).toString()));

                    //取出該草稿的JSONObject
                    JSONObject markObject = oldJson.getJSONObject(jsonArray.get(i).toString());

                    //用來找出草稿列表中 videoSize為 0的草稿 videoSize==0則代表草稿無效
                    if (Integer.valueOf(markObject.get("videoSize").toString()) == 0) {
                        emptyDraftIds.add(jsonArray.get(i).toString());
                    } else {
                        //取出所有草稿的videoUrl 為草稿的存放路徑
                        videoUrls.add(markObject.get("videourl_1").toString());
                        //取出所有草稿的 title 為草稿的標題
                        titles.add(markObject.get("title").toString());
                    }
                }
                //删除videoSize为0的草稿
                if (emptyDraftIds.size() > 0) {
                    // Cleans the file: each empty draft's key is removed and its id dropped from
                    // draftIds, so the three lists end up the same length.
                    for (int i = 0; i < emptyDraftIds.size(); i++) {
                        oldJson.remove(emptyDraftIds.get(i));
                        // Long.valueOf makes this remove the id by value, not the element at that
                        // index.
                        draftIds.remove(Long.valueOf(emptyDraftIds.get(i)));
                    }
                    //删除视频草稿后 draftSize 要手动减去删除视频草稿的数量
                    draftCount -= emptyDraftIds.size();
                    //刷新 draftSize的数值
                    oldJson.put("draftSize", draftCount);

                    //刷新 id 的数值
                    oldJson.remove("id");
                    JSONArray idArray = new JSONArray();

                    //将没有删除无效草稿的视频草稿 重新放置到JSONArray中
                    for (int i = 0; i < draftIds.size(); i++) {
                        idArray.put(draftIds.get(i));
                    }
                    oldJson.putOpt("id", idArray);

                    File configFile = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json");
                    FileIOUtils.writeFileFromString(configFile, oldJson.toString());

                    // A second load 200 ms later re-reads the cleaned file; on that pass no empty
                    // drafts remain, so it does not schedule yet another reload.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadDraftList();
                        }
                    }, 200);
                }
                //反轉列表順序
                Collections.reverse(emptyDraftIds);
                // Reversal puts the newest id, which is last in the file's array, at position 0,
                // so row 0 is the most recent draft and one row position indexes all three lists
                // alike.
                Collections.reverse(videoUrls);
                Collections.reverse(titles);
                Collections.reverse(draftIds);
            } catch (Exception e) {
                // Any malformed content, such as a missing key or a non-numeric draftSize, empties
                // every list and selection and sets the count to zero, so the adapter shows no
                // rows.
                draftCount = 0;
                emptyDraftIds.clear();
                videoUrls.clear();
                titles.clear();
                draftIds.clear();
                selectedIds.clear();
                selectedPositions.clear();

                ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * position is a row index into the newest-first draftIds, and that draft's id string is the
     * key of its object in the file.
     */
    private void showRenameDialog(final int position) {
        View view = View.inflate(context, R.layout.draft_and_rename_dialog, null);
        final EditText renameText = view.findViewById(R.id.rename_msg);
        final TextView cancel = view.findViewById(R.id.cancel);
        final TextView confirm = view.findViewById(R.id.confirm);

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Resources resources = context.getResources();
        View title = dialog.findViewById(resources.getIdentifier("android:id/titleDivider", null, null));
        if (title != null) {
            title.setBackgroundColor(Color.TRANSPARENT);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input just closes the dialog; input of only spaces passes this check and
                // is stored trimmed, as an empty title.
                if (renameText.getText().length() > 0) {
                    File draftFile = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json");
                    String oldArticle = FileIOUtils.readFile2String(draftFile);
                    JSONObject oldJson;
                    if (oldArticle != null) {
                        try {
                            oldJson = new JSONObject(oldArticle);
                            //rename
                            JSONObject markObject = oldJson.getJSONObject(draftIds.get(position).toString());
                            // markObject is the object held inside oldJson, so changing it here
                            // changes what is written below; draftSize and the id array are left
                            // as they are.
                            markObject.put("title", renameText.getText().toString().trim());

                            File configFile = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json");
                            FileIOUtils.writeFileFromString(configFile, oldJson.toString());
                            // The reload rebuilds the titles list from the file, and the refresh
                            // then redraws the rows.
                            loadDraftList();
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                }
                dialog.dismiss();
            }
        });

        // Sized and made cancellable the same way as the multi-delete dialog.
        try {
            dialog.show();
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = Math.round(ConvertUtils.dp2px(330f));
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * Reuses the row's menu icon view as its checkbox.
     */
    private void setCheckIcon(DraftListHolder holder, boolean check) {
        if (check) {
            holder.moreIcon.setImageResource(R.drawable.checked);
        } else {
            holder.moreIcon.setImageResource(R.drawable.unchecked);
        }
    }

    /**
     * Binds rows by index into the activity's parallel lists; its item count is draftCount, not a
     * list size, so binding is skipped whenever the lists are empty or of different lengths.
     */
    private class DraftListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.new_draft_list, parent, false);
            DraftListHolder holder = new DraftListHolder(view);
            return holder;
        }

        /**
         * The click listeners capture this position, so they act on the row as it was at bind time
         * until the next refresh binds it again.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            //只有在路徑與id數量一致時才綁定資料
            if (videoUrls.size() > 0 && draftIds.size() > 0 && videoUrls.size() == draftIds.size()) {

                // The draft id doubles as its time in milliseconds, which the date line formats
                // with dateFormat.
                if (holder instanceof DraftListHolder) {
                    try {
                        // Glide loads a frame from the draft's video path, skipping the memory
                        // cache and asking for a 0.2-size thumbnail first; load errors are
                        // swallowed so the row still gets its text.
                        Glide.with(context)
                                .load(videoUrls.get(position))
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .thumbnail(0.2f)
                                .into(((DraftListHolder) holder).thumbnail);
                    } catch (Exception e) {
                    }
                    ((DraftListHolder) holder).titleText.setText(StringUtils.null2Length0(titles.get(position)));
                    ((DraftListHolder) holder).dateText.setText("Update on : " + dateFormat.format(new Date(draftIds.get(position))));
                    // The icon is reset on every bind because holders are recycled; the checked
                    // state is put back at the end of binding from selectedPositions.
                    if (editMode) {
                        ((DraftListHolder) holder).moreIcon.setImageResource(R.drawable.unchecked);
                    } else {
                        ((DraftListHolder) holder).moreIcon.setImageResource(R.drawable.more);
                    }

                    ((DraftListHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (editMode) {
                                // A tap toggles this draft in both selection lists, by id string
                                // and by row position; the multi-delete button is then shown only
                                // if any selection remains.
                                if (selectedIds.contains(draftIds.get(position).toString())) {
                                    selectedIds.remove(draftIds.get(position).toString());
                                    try {
                                        // Integer.valueOf makes this remove(Object), dropping the
                                        // stored position rather than the element at that index.
                                        selectedPositions.remove(Integer.valueOf(position));
                                    } catch (Exception e) {
                                    }
                                    setCheckIcon((DraftListHolder) holder, false);
                                } else {
                                    selectedIds.add(draftIds.get(position).toString());
                                    selectedPositions.add(position);
                                    setCheckIcon((DraftListHolder) holder, true);
                                }
                                if (selectedIds.size() > 0) {
                                    deleteMoreButton.setVisibility(View.VISIBLE);
                                } else {
                                    deleteMoreButton.setVisibility(View.GONE);
                                }
                            } else {
                                // Outside edit mode the draft is opened in VideoEditActivity,
                                // identified by its id string.
                                Intent intent = new Intent(context, VideoEditActivity.class);
                                intent.putExtra("video_source", "draft");
                                intent.putExtra("draftIndex", draftIds.get(position).toString());
                                intent.putExtra("editMode", -1);
                                context.startActivity(intent);
                                ((DraftActivity) context).overridePendingTransition(0, R.anim.fade_out);
                            }
                        }
                    });

                    ((DraftListHolder) holder).settingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In edit mode the menu button toggles selection exactly like a tap on
                            // the row.
                            if (editMode) {
                                if (selectedIds.contains(draftIds.get(position).toString())) {
                                    selectedIds.remove(draftIds.get(position).toString());
                                    try {
                                        selectedPositions.remove(Integer.valueOf(position));
                                    } catch (Exception e) {
                                    }
                                    setCheckIcon((DraftListHolder) holder, false);
                                } else {
                                    selectedIds.add(draftIds.get(position).toString());
                                    selectedPositions.add(position);
                                    setCheckIcon((DraftListHolder) holder, true);
                                }
                                if (selectedIds.size() > 0) {
                                    deleteMoreButton.setVisibility(View.VISIBLE);
                                } else {
                                    deleteMoreButton.setVisibility(View.GONE);
                                }
                            } else {
                                // Outside edit mode a menu dialog offers rename, delete and
                                // cancel; the view held in delete leads to the rename dialog.
                                View view = View.inflate(context, R.layout.draft_menu_dialog_layout, null);
                                final TextView delete = view.findViewById(R.id.draft_rename);
                                final TextView deleteThisDraft = view.findViewById(R.id.draft_delete);
                                final TextView cancel = view.findViewById(R.id.draft_cancel);

                                final Dialog dialog = new Dialog(context);
                                dialog.setContentView(view);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                Resources resources = context.getResources();
                                View title = dialog.findViewById(resources.getIdentifier("android:id/titleDivider", null, null));
                                if (title != null) {
                                    title.setBackgroundColor(Color.TRANSPARENT);
                                }

                                // The menu is dismissed before the rename dialog for the same row
                                // opens.
                                delete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        showRenameDialog(position);
                                    }
                                });

                                // Deletes this one draft, reading draftSize again from the file
                                // before deciding how.
                                deleteThisDraft.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        File draftFile = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json");
                                        String oldArticle = FileIOUtils.readFile2String(draftFile);
                                        JSONObject oldJson;
                                        if (oldArticle != null) {
                                            try {
                                                oldJson = new JSONObject(oldArticle);
                                                //取出draftSize
                                                draftCount = Integer.valueOf(oldJson.get("draftSize").toString());
                                                //如果草稿只有一个了并且当前草稿是唯一的草稿
                                                if (draftCount == 1) {
                                                    // With a draftSize of 1 the file is deleted and all
                                                    // state reset, as in the delete-all path; a
                                                    // draftSize of zero or less matches neither branch
                                                    // and changes nothing.
                                                    File delectedDraftFile = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json");
                                                    delectedDraftFile.delete();
                                                    videoUrls.clear();
                                                    titles.clear();
                                                    draftIds.clear();
                                                    draftCount = 0;
                                                    editMode = false;
                                                    editButton.setText("Edit");
                                                    DraftListAdapter.this.notifyDataSetChanged();
                                                    selectedIds.clear();
                                                    selectedPositions.clear();
                                                    deleteMoreButton.setVisibility(View.GONE);
                                                    editButton.setVisibility(View.GONE);
                                                } else if (draftCount > 1) {
                                                    // Otherwise the draft's key is removed and the count
                                                    // lowered; videoUrls, titles and draftIds are given
                                                    // int positions, so these calls remove by index and
                                                    // the lists stay aligned.
                                                    draftCount -= 1;
                                                    oldJson.remove(draftIds.get(position).toString());
                                                    oldJson.put("draftSize", draftCount);
                                                    videoUrls.remove(position);
                                                    titles.remove(position);
                                                    draftIds.remove(position);

                                                    oldJson.remove("id");
                                                    JSONArray idArray = new JSONArray();
                                                    // The backward walk restores file order, as in the
                                                    // multi-delete path.
                                                    for (int i = draftIds.size() - 1; i >= 0; i--) {
                                                        idArray.put(draftIds.get(i));
                                                    }
                                                    oldJson.putOpt("id", idArray);

                                                    File configFile = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json");
                                                    FileIOUtils.writeFileFromString(configFile, oldJson.toString());
                                                    // The count and lists are now each one smaller, so
                                                    // this refresh shows one row fewer; no reload is
                                                    // needed because the lists were edited in place.
                                                    DraftListAdapter.this.notifyDataSetChanged();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                        // Reached even when the file could not be read or parsing
                                        // threw.
                                        dialog.dismiss();
                                    }
                                });

                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                try {
                                    dialog.show();
                                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                                    layoutParams.width = Math.round(ConvertUtils.dp2px(330f));
                                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                                    dialog.setCancelable(true);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.getWindow().setAttributes(layoutParams);
                                } catch (Exception e) {
                                }
                            }
                        }
                    });

                    //去检测当前的 position是否存在于 selectedPositions列表
                    if (selectedPositions != null) {
                        int selectedCount = selectedPositions.size();
                        if (selectedCount > 0) {
                            for (int ii = 0; ii < selectedCount; ii++) {
                                if (position == selectedPositions.get(ii)) {
                                    setCheckIcon((DraftListHolder) holder, true);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * The row count is draftSize from the file, minus any empty drafts dropped during loading
         * or drafts deleted since.
         */
        @Override
        public int getItemCount() {
            return draftCount;
        }
    }

    /**
     * Caches one row's views: container takes row taps, settingButton opens the menu, and moreIcon
     * shows either the menu image or the checkbox.
     */
    private class DraftListHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public ImageView thumbnail;
        public MarqueeTextView titleText;
        public MarqueeTextView dateText;
        public FrameLayout settingButton;
        public ImageView moreIcon;

        public DraftListHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.container);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumnail);
            titleText = (MarqueeTextView) itemView.findViewById(R.id.draft_title);
            dateText = (MarqueeTextView) itemView.findViewById(R.id.draft_date);
            settingButton = (FrameLayout) itemView.findViewById(R.id.draft_setting);
            moreIcon = (ImageView) itemView.findViewById(R.id.draft_more_icon);
        }
    }
}
