/*
 * Drives a text-styling panel that edits one StickerTextView and switches between an edit layout
 * and a trim layout. Font choices come from a remote config fetched over HTTP, with one retry
 * against a backup URL. The parsed font URLs, names and previews are copied into three parallel
 * lists on the main thread. A message then builds the font grid, which loads ten fonts at a time
 * as the user scrolls. Most style changes first call the sticker's action listener
 * (beforeStickerTextChange), then change the view and invalidate it. The host context must
 * implement OnStickerTextChangeListener and be a VideoEditActivity, and it receives cancel, trim
 * and panel-visibility events.
 */
package com.prinono.studio.editor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.editor.StickerTextClipContainer;
import com.prinono.studio.editor.VideoEditActivity;
import com.prinono.studio.editor.adapter.FontListAdapter;
import com.prinono.studio.editor.adapter.RecentColorAdapter;
import com.prinono.studio.editor.adapter.RenderedStickerTextListAdapter;
import com.prinono.studio.editor.adapter.TextColorAdapter;
import com.prinono.studio.editor.bean.NetFont;
import com.prinono.studio.editor.colorpicker.ColorPickerLayout;
import com.prinono.studio.editor.colorpicker.ColorPickerPreference;
import com.prinono.studio.editor.util.HttpUtil;
import com.prinono.studio.editor.util.NetFontThumbnailLoader;
import com.prinono.studio.editor.view.StickerTextView;
import com.prinono.studio.editor.view.XCRoundRectImageView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AddTextFragment extends Fragment implements TextWatcher, View.OnClickListener, SeekBar.OnSeekBarChangeListener, StickerTextClipContainer.Callback, FontListAdapter.IFontListAction, TextColorAdapter.TextColorAction {
    public static final String logTag = AddTextFragment.class.getName();
    /**
     * Values passed to setPanelMode and held in currentMode; the confirm button toggles between
     * them.
     */
    public static int MODE_EDIT = 0;
    public static int MODE_TRIM = 1;
    private static boolean reflectFixEnabled = true;
    private static Field lastServedViewField;
    public int currentMode = MODE_EDIT;
    /**
     * Chooses which analytics event names the color and font buttons report: 0 and 1 have their
     * own names, and any other value reports nothing.
     */
    public int editSource;
    private Context context;
    private boolean firstLoad = true;
    private ScrollView colorListLayout;
    private LinearLayout fontListLayout;
    private TextView spacingLayout;
    private RecyclerView textColorList;
    private RecyclerView fontListView;
    private XCRoundRectImageView textColor;
    private StickerTextView stickerTextView;
    private View anchorView;

    private ImageView fontButton;
    private ImageView alignButton;
    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView sizeButton;
    private SeekBar seekBar;
    private LinearLayout seekBarContainer;
    /**
     * These two flags only pick the font and size button icons in refreshIcons; panel visibility
     * is set directly on the layouts.
     */
    private boolean fontPanelShown = true;
    private boolean sizePanelShown = false;

    private OnStickerTextChangeListener changeListener;
    private FontListAdapter fontListAdapter;
    private GridLayoutManager fontListLayoutManager;
    /**
     * Added to the size seek bar progress for the label only, so progress 10 shows "16".
     */
    private int fontSizeOffset = 6;
    private TextView seekbar_value;
    private LinearLayoutManager linearLayoutManager;

    private RecyclerView renderedTextList;
    private RenderedStickerTextListAdapter renderedTextAdapter;
    private ImageView cancelButton;
    private ImageView confirmButton;
    private RelativeLayout trimLayout;

    public EditText inputText;
    private LinearLayout textEditLayout;
    private RecyclerView recentColorList;
    private RecentColorAdapter recentColorAdapter;
    private View rootView;
    private TextColorAdapter textColorAdapter;
    private SeekBar letterSpacingSeekBar;
    private SeekBar lineHeightSeekBar;
    private TextView letterSpacingText;
    private TextView lineHeightText;
    private LinearLayout spacingLayoutPanel;

    private int defaultSpanCount = 2;
    /**
     * Page length for the font grid: each load asks getFontUrlRange for the next ten URLs past the
     * fonts the adapter already holds.
     */
    private int pageLimit = 10;
    private final int pageSize = 10;
    /**
     * Updated on every scroll and read when scrolling stops, to decide whether the end of the grid
     * is in view.
     */
    private int lastVisiblePosition = 0;
    private RecyclerView.OnScrollListener fontScrollListener;

    /**
     * Kept at five entries: onCreate starts it with five defaults, and each insert at the front
     * removes index 4 first once the list is full.
     */
    private ArrayList<String> recentColors = new ArrayList<String>();
    private int selectedColorIndex = -1;
    /**
     * Parallel lists filled from the same parsed config entries, so index i in each refers to the
     * same font; they are replaced only on the main thread.
     */
    private List<String> fontNames = new ArrayList<String>();
    private List<String> fontPreviewUrls = new ArrayList<String>();
    private List<String> fontFileUrls = new ArrayList<String>();

    private int pendingTab = 0;
    /**
     * Config locations: a failed request to the primary one retries against the backup once, and a
     * failure on the backup builds the list from whatever the lists already hold.
     */
    private String primaryConfigUrl = "http://203.0.113.10/posterMake/fonts_cfg/fonts_cfg.txt";
    private String backupConfigUrl = "http://203.0.113.11/posterMake/fonts_cfg/fonts_cfg.txt";
    private float fontSize;
    private float letterSpacing;
    private float lineSpacingMult;
    private String textContent;

    private InputMethodManager inputMethodManager;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Color shown when the custom picker opens; onCreate replaces it with the saved "text_color"
     * preference, and it is updated each time the picker is confirmed.
     */
    private int currentColor = ColorPickerPreference.a("#FFFFFFFF");

    /**
     * Handler() with no argument binds to the looper of the thread that builds the fragment.
     * Message 1 sets up the font list immediately and queues a reload behind it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                // The reload is only posted, so it runs after setupFontList below has created
                // fontListAdapter; refreshFontList dereferences the adapter, so calling it
                // directly here would find it null on the first load.
                scheduleFontReload();
                setupFontList();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Five default swatches fill the recent-color list before the saved color is considered.
        recentColors.add(0, "#f6e6c7");
        recentColors.add(1, "#70d3db");
        recentColors.add(2, "#e6c5e0");
        recentColors.add(3, "#d2ddf5");
        recentColors.add(4, "#c1e3e5");
        // context is already set here, because onAttach runs before onCreate.
        String rawColor = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("text_color", "#ffffff");
        currentColor = Color.parseColor(rawColor);
        // Color.parseColor("#ffffff") yields 0xFFFFFFFF, which is -1 as an int, so the default
        // opaque white is skipped. Any other saved color drops the fifth default and goes to the
        // front, keeping the list at five.
        if (currentColor != -1) {
            recentColors.remove(4);
            recentColors.add(0, rawColor);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The font config is requested on every view creation, even when the cached root view is
        // returned below.
        loadFontConfig(primaryConfigUrl);
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // The root view is inflated once and reused, so a later onCreateView returns the same
        // hierarchy with its listeners already wired.
        if (rootView == null) {
            rootView = inflater.inflate(2131361946, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Because the view is reused, initViews must run only once; running it again would attach
        // a second set of adapters and listeners to the same widgets.
        if (firstLoad) {
            initViews();
            firstLoad = false;
        }
        if (stickerTextView != null) {
            Log.d(logTag, "onActivityCreated: stickerTextView = " + stickerTextView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume: mInputText = " + inputText);
    }

    /**
     * Chooses each button's icon from its panel flag; it must be called after the flags change,
     * because nothing else updates the icons.
     */
    private void refreshIcons() {
        fontButton.setImageResource(fontPanelShown ? 2131165349 : 2131165350);
        sizeButton.setImageResource(sizePanelShown == false ? 2131165439 : 2131165445);

    }

    /**
     * Looks up every widget in the cached root view, wires the click and seek bar listeners to
     * this fragment, and ends by setting up the two color grids. The font grid is built later,
     * when the config request finishes.
     */
    private void initViews() {
        getActivity().getAssets();

        textColor = (XCRoundRectImageView) rootView.findViewById(com.prinono.studio.editor.R.id.text_color);
        textColor.setColor(Color.parseColor("#ffffff"));
        textColor.setRadius(6.f);

        textColor.setOnClickListener(new SelectColorBtnClick());

        colorListLayout = (ScrollView) rootView.findViewById(com.prinono.studio.editor.R.id.colorlist_layout);
        fontListLayout = (LinearLayout) rootView.findViewById(com.prinono.studio.editor.R.id.fontlist_layout);
        trimLayout = (RelativeLayout) rootView.findViewById(com.prinono.studio.editor.R.id.rl_text_trim);
        textEditLayout = (LinearLayout) rootView.findViewById(com.prinono.studio.editor.R.id.ll_text_edit);
        fontButton = (ImageView) rootView.findViewById(com.prinono.studio.editor.R.id.text_font);

        fontButton.setOnClickListener(new SelectFontBtnClick());

        textColorList = (RecyclerView) rootView.findViewById(com.prinono.studio.editor.R.id.paint_color_list);
        fontListView = (RecyclerView) rootView.findViewById(com.prinono.studio.editor.R.id.paint_font_list);
        alignButton = (ImageView) rootView.findViewById(com.prinono.studio.editor.R.id.text_align);
        boldButton = (ImageView) rootView.findViewById(com.prinono.studio.editor.R.id.text_bold);
        italicButton = (ImageView) rootView.findViewById(com.prinono.studio.editor.R.id.text_italic);
        sizeButton = (ImageView) rootView.findViewById(com.prinono.studio.editor.R.id.text_size);
        confirmButton = (ImageView) rootView.findViewById(com.prinono.studio.editor.R.id.iv_text_confirm);
        cancelButton = (ImageView) rootView.findViewById(com.prinono.studio.editor.R.id.iv_text_cancel);
        renderedTextList = (RecyclerView) rootView.findViewById(com.prinono.studio.editor.R.id.rv_rendered_textlist);
        linearLayoutManager = new LinearLayoutManager(context);
        // This cast requires the attached context to be a VideoEditActivity; the horizontal strip
        // shows that activity's rendered sticker texts.
        renderedTextAdapter = new RenderedStickerTextListAdapter(context, ((VideoEditActivity) context).getRenderedStickerTexts());
        renderedTextList.setAdapter(renderedTextAdapter);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        renderedTextList.setLayoutManager(linearLayoutManager);
        renderedTextAdapter.setOnItemClickListener(new RenderedStickerTextListAdapter.OnRenderedStickerTextItemClickListener() {
            @Override
            public void onStickerTextClick(int position) {
                boolean isEditActivity = context instanceof VideoEditActivity;
            }
        });

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        alignButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        sizeButton.setOnClickListener(this);
        seekBar = (SeekBar) rootView.findViewById(com.prinono.studio.editor.R.id.text_size_seekbar);
        seekbar_value = (TextView) rootView.findViewById(com.prinono.studio.editor.R.id.tv_text_size);
        letterSpacingText = (TextView) rootView.findViewById(com.prinono.studio.editor.R.id.tv_letter_spacing);
        lineHeightText = (TextView) rootView.findViewById(com.prinono.studio.editor.R.id.tv_line_height);
        seekBar.setOnSeekBarChangeListener(this);
        seekBarContainer = (LinearLayout) rootView.findViewById(com.prinono.studio.editor.R.id.seekbar_touch_layout);
        spacingLayout = (TextView) rootView.findViewById(com.prinono.studio.editor.R.id.btn_spacing);
        spacingLayout.setOnClickListener(this);
        spacingLayoutPanel = (LinearLayout) rootView.findViewById(com.prinono.studio.editor.R.id.spacing);

        recentColorList = (RecyclerView) rootView.findViewById(com.prinono.studio.editor.R.id.paint_recent_color);
        letterSpacingSeekBar = (SeekBar) rootView.findViewById(com.prinono.studio.editor.R.id.letter_spacing_seekbar);
        letterSpacingSeekBar.setOnSeekBarChangeListener(this);
        lineHeightSeekBar = (SeekBar) rootView.findViewById(com.prinono.studio.editor.R.id.text_line_height);
        lineHeightSeekBar.setOnSeekBarChangeListener(this);

        setupColorLists();
    }

    private void loadFontConfig(final String url) {
        Log.d(logTag, "loadNetPhoto: " + url);
        // The callbacks run on the HTTP client's thread, so only local lists are built here; the
        // fragment's lists are touched only inside the Runnable posted to the main thread.
        HttpUtil.fetch(url, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed primary request tries the backup URL. If that fails too, the font list
                // is built from the lists as they are.
                Log.d(logTag, "onResponse: onFailure = ");
                if (url.equals(primaryConfigUrl)) {
                    loadFontConfig(backupConfigUrl);
                } else {
                    Message listMsg = messageHandler.obtainMessage();
                    listMsg.what = 1;
                    messageHandler.sendMessage(listMsg);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // A successful response with an empty body, or one that parses to no fonts, leaves
                // all three lists empty. The backup URL is tried only from onFailure.
                String responseBody = response.body().string();
                Log.d(logTag, "onResponse: responseText = " + responseBody);
                final List<String> urls = new ArrayList<String>();
                final List<String> names = new ArrayList<String>();
                final List<String> previews = new ArrayList<String>();
                if (!TextUtils.isEmpty(responseBody)) {
                    List<NetFont> fonts = NetFontThumbnailLoader.parseFonts(responseBody);
                    if (fonts != null && fonts.size() != 0) {
                        for (int i = 0; i < fonts.size(); i++) {
                            // An entry that throws while its fields are read is skipped. An entry
                            // whose url, name and preview fields are all readable is added to all
                            // three lists.
                            try {
                                urls.add(fonts.get(i).url);
                                names.add(fonts.get(i).name);
                                previews.add(fonts.get(i).thumbnailUrl);
                            } catch (Exception e) {
                                continue;
                            }
                        }
                    }
                }
                // The lists are cleared and refilled in one main-thread step, so the adapter,
                // which holds fontNames and fontPreviewUrls, never sees them half updated.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fontFileUrls.clear();
                        fontNames.clear();
                        fontPreviewUrls.clear();
                        fontFileUrls.addAll(urls);
                        fontNames.addAll(names);
                        fontPreviewUrls.addAll(previews);
                        Message listMsg = messageHandler.obtainMessage();
                        listMsg.what = 1;
                        messageHandler.sendMessage(listMsg);
                    }
                });
            }
        });
    }

    /**
     * Shows exactly one of the two layouts and records the mode. Any value other than MODE_EDIT or
     * MODE_TRIM leaves the panel unchanged.
     */
    public void setPanelMode(int mode) {
        if (mode == MODE_EDIT) {
            currentMode = MODE_EDIT;
            textEditLayout.setVisibility(View.VISIBLE);
            trimLayout.setVisibility(View.GONE);
        } else if (mode == MODE_TRIM) {
            currentMode = MODE_TRIM;
            textEditLayout.setVisibility(View.GONE);
            trimLayout.setVisibility(View.VISIBLE);
        }
    }

    private void scheduleFontReload() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshFontList();
            }
        });
    }

    /**
     * Empties the adapter and reloads the first page, indices 0 to 9.
     */
    public void refreshFontList() {
        fontListAdapter.clearFonts();
        loadFontPage(0, pageSize);
    }

    /**
     * Takes the URLs in [start, end) that exist in fontFileUrls. With 23 URLs, a call with 20 and
     * 30 adds three fonts. A range past the end yields an empty list, which calls addFonts(null,
     * false).
     */
    private void loadFontPage(int start, int end) {
        List<String> urls = getFontUrlRange(start, end);
        if (urls == null) {
            ToastCompat.makeText(getContext(), "Request failure", Toast.LENGTH_SHORT).show();
        }
        if (urls.size() > 0) {
            fontListAdapter.addFonts(urls, true);
        } else {
            fontListAdapter.addFonts(null, false);
        }

    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing until a sticker view with an action listener is attached, so every
        // branch below may use both.
        if (stickerTextView == null)
            return;
        if (stickerTextView.getOnStickerTextActionListener() == null)
            return;
        // Alignment cycles left, then center, then right, then back to left, and the icon is set
        // to match. An align value outside these three is left as it is.
        if (view == alignButton) {
            stickerTextView.getOnStickerTextActionListener().beforeStickerTextChange(stickerTextView);
            if (stickerTextView.getAlign().equals("left")) {

                alignButton.setImageResource(2131165438);
                stickerTextView.setAlign("center");
                stickerTextView.invalidate();
            } else if (stickerTextView.getAlign().equals("center")) {
                stickerTextView.setAlign("right");
                alignButton.setImageResource(2131165443);
                stickerTextView.invalidate();
            } else if (stickerTextView.getAlign().equals("right")) {
                alignButton.setImageResource(2131165440);
                stickerTextView.setAlign("left");
                stickerTextView.invalidate();
            }
        } else if (view == boldButton) {
            stickerTextView.getOnStickerTextActionListener().beforeStickerTextChange(stickerTextView);

            if (stickerTextView.getIsBold() == false) {
                stickerTextView.setBold(true);
                stickerTextView.invalidate();
                boldButton.setImageResource(2131165444);
                italicButton.setImageResource(2131165449);
            } else {
                stickerTextView.setBold(false);
                spacingLayout.setTextColor(Color.parseColor("#ffffff"));
                boldButton.setImageResource(2131165448);
                italicButton.setImageResource(2131165449);

                stickerTextView.invalidate();
            }
        } else if (view == italicButton) {
            stickerTextView.getOnStickerTextActionListener().beforeStickerTextChange(stickerTextView);

            // In Java -0.0 == 0.0 is true, so any zero skew counts as upright and the click
            // applies a -0.2 skew. Any other skew is reset to zero.
            if (stickerTextView.getSkewX() == -0.0) {
                stickerTextView.setSkewX(-0.2f);
                stickerTextView.invalidate();
                italicButton.setImageResource(2131165446);
                boldButton.setImageResource(2131165448);


            } else {

                stickerTextView.setSkewX(-0.0f);
                stickerTextView.invalidate();
                italicButton.setImageResource(2131165449);
                boldButton.setImageResource(2131165448);
            }
        } else if (view == sizeButton) {
            stickerTextView.getOnStickerTextActionListener().beforeStickerTextChange(stickerTextView);
            fontPanelShown = false;
            sizePanelShown = true;
            refreshIcons();
            // The seek bar is set from the font size only when the panel is first opened. While it
            // is already open, its current position stays.
            if (seekBarContainer.getVisibility() == View.GONE) {
                seekBarContainer.setVisibility(View.VISIBLE);
                seekBar.setProgress((int) stickerTextView.getFontSize());
            }
            spacingLayout.setTextColor(Color.parseColor("#ffffff"));
            fontListLayout.setVisibility(View.GONE);
            colorListLayout.setVisibility(View.GONE);
            spacingLayoutPanel.setVisibility(View.GONE);
            letterSpacingText.setText("" + stickerTextView.getLetterSpacing());
        } else if (view == spacingLayout) {
            fontPanelShown = false;
            sizePanelShown = false;
            refreshIcons();
            // The spacing tab is the only one shown as highlighted text; every other panel resets
            // its color to white.
            spacingLayout.setTextColor(Color.parseColor("#828dff"));
            if (spacingLayoutPanel.getVisibility() == View.GONE) {
                spacingLayoutPanel.setVisibility(View.VISIBLE);
                // Letter spacing is shown as hundredths on the bar, so a spacing of 0.3 opens at
                // progress 30.
                letterSpacingSeekBar.setProgress((int) (stickerTextView.getLetterSpacing() * 100));
            }
            fontListLayout.setVisibility(View.GONE);
            colorListLayout.setVisibility(View.GONE);
            seekBarContainer.setVisibility(View.GONE);

        } else if (view == confirmButton) {
            // Confirm in edit mode moves to trim. Confirm in trim mode returns to edit and tells
            // the host the panel is hidden.
            if (currentMode == MODE_EDIT) {
                setPanelMode(MODE_TRIM);
            } else {

                setPanelMode(MODE_EDIT);
                if (changeListener != null)
                    changeListener.onPanelVisibilityChanged(false);
            }
        } else if (view == cancelButton) {
            cancelEdit();
        }
    }

    /**
     * Returns the panel to edit mode before notifying the host, so the next time it opens it
     * starts in the edit layout.
     */
    public void cancelEdit() {
        Log.d(logTag, "onClick: mCancel");
        setPanelMode(MODE_EDIT);
        if (changeListener != null)
            changeListener.onStickerTextCancel(anchorView);
    }

    /**
     * Notifies the action listener once when a drag starts, not on each progress step, so a whole
     * drag counts as one change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (stickerTextView == null)
            return;
        if (seekBar == this.seekBar) {
            stickerTextView.getOnStickerTextActionListener().beforeStickerTextChange(stickerTextView);

        } else if (seekBar == letterSpacingSeekBar) {
            stickerTextView.getOnStickerTextActionListener().beforeStickerTextChange(stickerTextView);
        } else if (seekBar == lineHeightSeekBar) {
            stickerTextView.getOnStickerTextActionListener().beforeStickerTextChange(stickerTextView);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (stickerTextView == null)
            return;
        if (seekBar == this.seekBar) {
            // The label shows progress plus the offset. The value sent to the sticker adds and
            // then removes the offset, so the sticker receives the raw progress: progress 30 shows
            // "36" and sets size 30.
            seekbar_value.setText("" + (fontSizeOffset + progress));
            int size = progress + fontSizeOffset;
            stickerTextView.setFontSize(size - fontSizeOffset);
            stickerTextView.invalidate();
        } else if (seekBar == letterSpacingSeekBar) {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(1);
            // Progress is in hundredths, so 30 gives 0.3. The label is formatted to at most one
            // fraction digit.
            float size = 0.01f * progress;
            letterSpacingText.setText("" + numberFormat.format(size));
            stickerTextView.setLetterSpacing(size);
            stickerTextView.invalidate();
        } else if (seekBar == lineHeightSeekBar) {
            // Line height is (progress + 5) / 10, so progress 5 gives 1.0 and progress 15 gives
            // 2.0. The label rounds half up to one decimal.
            int size = progress + 5;
            lineHeightText.setText("" + new BigDecimal(size * 0.1).setScale(1, BigDecimal.ROUND_HALF_UP));
            Log.d(logTag, "onProgressChanged: " + (size * 0.1));
            stickerTextView.setspacingMult(0.1f * size);
            stickerTextView.invalidate();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Both color grids use six columns. Each adapter is created once and reattached, so the
     * recent-color adapter keeps pointing at the recentColors list that the picker dialog edits.
     */
    private void setupColorLists() {
        textColorList.setHasFixedSize(false);
        GridLayoutManager textColorLayout = new GridLayoutManager(getContext(), 6);
        textColorList.setLayoutManager(textColorLayout);

        if (textColorAdapter == null)
            textColorAdapter = new TextColorAdapter(getContext(), this);
        textColorList.setAdapter(textColorAdapter);

        recentColorList.setNestedScrollingEnabled(false);
        GridLayoutManager recentLayoutManager = new GridLayoutManager(getContext(), 6);
        if (recentColorAdapter == null) {
            recentColorAdapter = new RecentColorAdapter(recentColors);
        }
        recentColorList.setAdapter(recentColorAdapter);
        recentColorList.setLayoutManager(recentLayoutManager);
    }

    @Override
    public void onAttach(Context context) {
        // The cast requires the host to implement OnStickerTextChangeListener; otherwise attaching
        // throws ClassCastException. setChangeListener can replace it later.
        super.onAttach(context);
        this.context = context;
        changeListener = (OnStickerTextChangeListener) context;
    }

    /**
     * Both text callbacks push the full current text, so the sticker ends up with the same string
     * whichever one fires last.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (stickerTextView != null)
            stickerTextView.updateText(s.toString());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d(logTag, "onTextChanged: " + s);
        if (stickerTextView != null)
            stickerTextView.updateText(s.toString());
    }

    /**
     * Forwards the trim range to the host, boxing the times. This callback checks for a null
     * listener; onTrimPositionChanged below does not.
     */
    @Override
    public void onTrimRangeChanged(int trimPosition, long startMS, long endMS, boolean rangeTrimmed) {
        if (changeListener != null)
            changeListener.onTrimRangeChanged(Long.valueOf(startMS), Long.valueOf(endMS), rangeTrimmed);
    }

    @Override
    public void onTrimPositionChanged(long positionMS, boolean trimmed) {
        changeListener.onTrimPositionChanged(Long.valueOf(positionMS), trimmed);
    }

    /**
     * Updates the swatch and the sticker from the same color string, after the action listener has
     * seen the view's prior state.
     */
    private void applyFontColor(String color) {
        if (stickerTextView == null)
            return;
        stickerTextView.getOnStickerTextActionListener().beforeStickerTextChange(stickerTextView);
        textColor.setColor(Color.parseColor(color));
        stickerTextView.setFontColor(color);
        stickerTextView.invalidate();
    }

    /**
     * Opens the color panel and hides the font, size and spacing panels, clearing both icon flags.
     */
    private final class SelectColorBtnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (editSource == 0) {
                MobclickAgent.onEvent(getContext(), "edit_click_text_color");
            } else if (editSource == 1) {
                MobclickAgent.onEvent(getContext(), "edit_add_text_color ");
            }
            sizePanelShown = false;
            fontPanelShown = false;
            refreshIcons();
            spacingLayout.setTextColor(Color.parseColor("#ffffff"));

            colorListLayout.setVisibility(View.VISIBLE);
            fontListLayout.setVisibility(View.GONE);
            seekBarContainer.setVisibility(View.GONE);
            spacingLayoutPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the font panel and hides the other three, setting the font icon flag.
     */
    private final class SelectFontBtnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (editSource == 0) {
                MobclickAgent.onEvent(getContext(), "edit_click_text_font");
            } else if (editSource == 1) {
                MobclickAgent.onEvent(getContext(), "edit_add_text_font");
            }
            sizePanelShown = false;
            fontPanelShown = true;
            refreshIcons();
            spacingLayout.setTextColor(Color.parseColor("#ffffff"));

            fontListLayout.setVisibility(View.VISIBLE);
            colorListLayout.setVisibility(View.GONE);
            seekBarContainer.setVisibility(View.GONE);
            spacingLayoutPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Runs each time the config message arrives. The adapter is created only on the first call,
     * with the first page of URLs. The layout manager, the recent-color click handler and the
     * scroll listener are replaced on each call.
     */
    private void setupFontList() {
        fontListView.setHasFixedSize(false);
        fontListLayoutManager = new GridLayoutManager(getContext(), 2);
        fontListView.setLayoutManager(fontListLayoutManager);
        if (fontListAdapter == null)
            fontListAdapter = new FontListAdapter(context, this, getFontUrlRange(0, pageSize), fontNames, fontPreviewUrls, editSource);

        fontListView.setAdapter(fontListAdapter);

        recentColorAdapter.setOnItemClickListener(new RecentColorAdapter.OnItemClickListner() {

            @Override
            public void onColorPicked(int position) {
                // The int named position is passed to the swatch as its color, and the result of
                // ColorPickerPreference.b on it, upper-cased, becomes the sticker's font color.
                if (stickerTextView == null)
                    return;
                stickerTextView.getOnStickerTextActionListener().beforeStickerTextChange(stickerTextView);
                textColor.setColor(position);
                stickerTextView.setFontColor(ColorPickerPreference.b(position).toUpperCase(Locale.getDefault()));
                stickerTextView.invalidate();

            }

            @Override
            public void onDefaultSelected(int position) {
                // Opens a color picker with an alpha slider, seeded with currentColor. Only the
                // done button changes any state.
                final ColorPickerLayout picker = ColorPickerLayout.create(getActivity());
                picker.setAlphaSliderVisible(true);
                picker.setColor(currentColor);

                new AlertDialog.Builder(getActivity()).setView(picker)
                        .setPositiveButton(com.prinono.studio.R.string.done,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        currentColor = Color.parseColor(picker.getColorValue());
                                        textColor.setColor(currentColor);
                                        if (stickerTextView != null) {
                                            stickerTextView.setFontColor(picker.getColorValue());
                                            stickerTextView.invalidate();
                                        }
                                        // The picked color goes to the front of the recent list.
                                        // When the list already holds five entries, the last one
                                        // is removed first, so the size never grows past five.
                                        if (recentColors.size() < 5) {
                                            recentColors.add(0, picker.getColorValue());
                                        } else {
                                            recentColors.remove(4);
                                            recentColors.add(0, picker.getColorValue());
                                        }
                                        recentColorAdapter.setSelectedPosition(1);
                                        recentColorAdapter.notifyDataSetChanged();
                                    }
                                }).show();
            }
        });

        // The old listener is removed before a new one is added, so repeated setup does not stack
        // scroll listeners that would each load the same page.
        if (fontScrollListener != null) {
            fontListView.removeOnScrollListener(fontScrollListener);
        }
        fontScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs only when scrolling stops. The end counts as reached when the
                // last visible item is the final item while getEnabled() is false, or the second
                // to last while it is true. Either case loads the next ten fonts past
                // getFontCount().
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!fontListAdapter.getEnabled() && lastVisiblePosition + 1 == fontListAdapter.getItemCount()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadFontPage(fontListAdapter.getFontCount(),
                                        fontListAdapter.getFontCount() + pageSize);
                            }
                        });
                    }

                    if (fontListAdapter.getEnabled() && lastVisiblePosition + 2 == fontListAdapter.getItemCount()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadFontPage(fontListAdapter.getFontCount(),
                                        fontListAdapter.getFontCount() + pageSize);
                            }
                        });
                    }

                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Records the last visible grid position for the idle check in
                // onScrollStateChanged.
                lastVisiblePosition = fontListLayoutManager.findLastVisibleItemPosition();

            }
        };
        fontListView.addOnScrollListener(fontScrollListener);
    }


    @Override
    public void onColorSelected(int position, String stringColor) {
        applyFontColor(stringColor);//在这里setTextColor
        Log.d(logTag, "onLacalFontSelected: finalStringColor = " + stringColor);
    }


    /**
     * Indices at or past the end of fontFileUrls are skipped, so the result may be shorter than
     * end - start, or empty, but never null.
     */
    private List<String> getFontUrlRange(int start, int end) {
        List<String> fontUrls = new ArrayList<>();
        for (int i = start; i < end; i++) {
            if (i < fontFileUrls.size()) {
                fontUrls.add(fontFileUrls.get(i));
            }
        }
        return fontUrls;
    }

    @Override
    public void onFontIndexSelected(int position, String prefix) {
    }

    @Override
    public void onFontApplied(String fontPath) {
        applyFontPath(fontPath);
    }

    /**
     * Applies a font file path that the font adapter reports, after the action listener has seen
     * the view's prior state.
     */
    private void applyFontPath(String fontPath) {
        if (stickerTextView == null)
            return;
        stickerTextView.getOnStickerTextActionListener().beforeStickerTextChange(stickerTextView);
        stickerTextView.setFontPath(fontPath);
        stickerTextView.invalidate();
    }

    /**
     * Needs a focused view, because the window token passed to the input method manager comes from
     * the activity's current focus.
     */
    public void hideKeyboard() {
        if (getActivity() == null || getActivity().getCurrentFocus() == null) return;

        if (isKeyboardShown()) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Returns InputMethodManager.isActive(), which hideKeyboard uses as its gate.
     */
    public boolean isKeyboardShown() {
        return inputMethodManager.isActive();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * hideKeyboard runs before inputMethodManager is set to null, because it calls that field.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        clearInputMethodLastView(context);
        hideKeyboard();
        inputMethodManager = null;
        Log.d(logTag, "onDestroy: addTextFragment");
    }

    // Clears the view that InputMethodManager holds in mLastSrvView, using reflection.
    public static void clearInputMethodLastView(Context context) {
        final String[] fieldNames = {"mLastSrvView"};

        // The field lookup is cached in a static, so it happens at most once per process. Any
        // Throwable from the lookup or the write is caught and printed, so destroy always
        // finishes.
        if (!reflectFixEnabled) return;

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == imm) return;

        for (String fieldName : fieldNames) {
            try {
                if (null == lastServedViewField) lastServedViewField = imm.getClass().getDeclaredField(fieldName);
                if (null == lastServedViewField) reflectFixEnabled = false;
                if (null == lastServedViewField) continue;

                lastServedViewField.setAccessible(true);

                lastServedViewField.set(imm, null);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Implemented by the host activity, which onAttach casts to this type. It receives cancel with
     * the anchor view, trim range and position changes, and the panel being hidden on confirm.
     */
    public static interface OnStickerTextChangeListener {
        public void onStickerTextCancel(View view);

        void onTrimRangeChanged(Long startMS, Long endMS, boolean rangeTrimmed);

        void onTrimPositionChanged(Long positionMS, boolean fromTrimming);

        void onPanelVisibilityChanged(boolean visible);
    }

    public void setChangeListener(OnStickerTextChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Pushes saved style values into the three seek bars. When a value differs, setProgress fires
     * onProgressChanged, which updates the labels and the attached sticker. Line height inverts
     * the seek bar's formula: a multiplier of 1.0 gives (1.0 - 0.5) * 10 = progress 5.
     */
    public BroadcastReceiver textUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("RECEIVER_ADDTEXTFRAGMENT".equals(action)) {
                // The defaults apply when an extra is missing: font size 40 sets progress 40, and
                // the label then reads "46".
                fontSize = intent.getFloatExtra("fontSize", 40);
                letterSpacing = intent.getFloatExtra("letterSpacing", 0);
                lineSpacingMult = intent.getFloatExtra("spacingMult", 0);
                textContent = intent.getStringExtra("textcontent");
                seekBar.setProgress((int) fontSize);
                NumberFormat numberFormat = NumberFormat.getNumberInstance();
                numberFormat.setMaximumFractionDigits(1);
                letterSpacingSeekBar.setProgress((int) (letterSpacing * 100));
                letterSpacingText.setText("" + numberFormat.format(letterSpacing));
                lineHeightSeekBar.setProgress((int) ((lineSpacingMult - 0.5) * 10));
                lineHeightText.setText("" + numberFormat.format(lineSpacingMult));
            }
        }
    };
}
