/*
 * Runs a bottom popup editor for a TextSticker. Typing goes through the TextWatcher to an
 * OnTextSendListener, while the bold, italic, font and color controls change the current sticker
 * directly and repaint it. Fonts come from a cached JSON file, or from a network config when no
 * cache exists, and fill three parallel lists: file URL, name and thumbnail. A message to
 * messageHandler then resets the font grid and refills it page by page as the user scrolls to its
 * end. Keyboard height from a KeyboardHeightProvider sets the popup's height, and showEditor must
 * supply a sticker before the style actions affect anything.
 */
package com.prinono.studio.editor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.blankj.utilcode.util.FileIOUtils;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.VideoEditActivity;
import com.prinono.studio.editor.adapter.FontListAdapter;
import com.prinono.studio.editor.adapter.TextColorAdapter;
import com.prinono.studio.editor.bean.NetFont;
import com.prinono.studio.editor.util.DisplayUtil;
import com.prinono.studio.editor.util.HttpUtil;
import com.prinono.studio.editor.util.KeyboardHeightObserver;
import com.prinono.studio.editor.util.KeyboardHeightProvider;
import com.prinono.studio.editor.util.NetFontThumbnailLoader;
import com.prinono.studio.editor.util.TypefaceResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PopTextStickerEditView implements View.OnClickListener,
        FontListAdapter.IFontListAction, TextColorAdapter.TextColorAction, KeyboardHeightObserver {

    EditText contentEdit;
    ImageView sendButton;
    /**
     * Receives the whole current text after every edit, including edits made by setText.
     */
    public OnTextSendListener textSendListener;
    private String logTag = PopTextStickerEditView.class.getSimpleName();
    private KeyboardHeightProvider keyboardHeightProvider;
    /**
     * Set by showEditor. Bold, italic, color and file-font actions do nothing while this is null.
     */
    private TextSticker currentSticker; // 当前操作着的Sticker
    private int selectedPosition = -1;
    private ImageView italicButton;
    private ImageView boldButton;
    private ImageView keyboardButton;
    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private ImageView colorButton;
    private ImageView fontButton;
    private RecyclerView fontListView;
    private RelativeLayout colorListLayout;
    private LinearLayout fontListLayout;
    /**
     * Largest keyboard height reported so far. The popup height is based on it, so the popup does
     * not shrink when the keyboard hides.
     */
    private int maxKeyboardHeight = 0;
    GridLayoutManager fontLayoutManager;
    private FontListAdapter fontAdapter;
    private TextColorFunctionLayout colorFunctionLayout;
    /**
     * Number of font entries requested by each page load after the first grid setup.
     */
    private final int pageSize = 10; //每页加载10条数据
    /**
     * fontNames, fontThumbnails and fontFiles are filled together from the same parsed entries, so
     * one index refers to one font in all three lists.
     */
    private List<String> fontNames = new ArrayList<>();
    private List<String> fontThumbnails = new ArrayList<>();
    private List<String> fontFiles = new ArrayList<>();
    private String fontConfigUrl = "http://203.0.113.10/posterMake/fonts_cfg/fonts_cfg.txt";
    private String fontConfigUrl2 = "http://203.0.113.11/posterMake/fonts_cfg/fonts_cfg.txt";

    /**
     * Written in onScrolled and compared with the adapter item count when scrolling stops, to
     * detect the end of the grid.
     */
    private int lastVisiblePosition = 0;
    private RecyclerView.OnScrollListener fontScrollListener;
    /**
     * Bound to the main looper, so toasts and reloads started from network callbacks run on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // 消息事件
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The only message sent is what == 1, posted after the font lists have been refilled.
            if (msg.what == 1) {
                // The reload is posted rather than run here, so setupFontRecycler first reattaches
                // the adapter and a fresh scroll listener, and the clear-and-load-first-page step
                // runs afterwards.
                postFontReload();
                setupFontRecycler();
            }
        }
    };

    private boolean fontPanelSelected = true;
    private boolean fontSelectionPending = false;
    /**
     * True while the reported keyboard height is above zero. The keyboard button only toggles the
     * soft input when this is false.
     */
    private boolean keyboardVisible;

    /**
     * The order of calls matters. createPopupWindow inflates contentView, bindViews reads views
     * from it, and initFontList needs fontListView from bindViews. The context must be a
     * VideoEditActivity for the provider cast. Any exception is swallowed, leaving the later
     * fields unset.
     */
    public PopTextStickerEditView(Context paramContext) {
        this.context = paramContext;
        try {
            createPopupWindow();
            bindViews();
            initFontList();
            keyboardHeightProvider = new KeyboardHeightProvider((VideoEditActivity) paramContext);
            keyboardHeightProvider.show();
            keyboardHeightProvider.setKeyboardHeightObserver(this);
            // Starts with the primary config URL. Network failures fall back to fontConfigUrl2.
            loadFontList(fontConfigUrl);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the grid before any font data arrives, so the adapter starts with the first page of a
     * possibly empty fontFiles list.
     */
    public void initFontList() {
        new GridLayoutManager(context, 6);
        setupFontRecycler();
    }

    /**
     * Runs at construction and again after each config load. The adapter is created only once and
     * then reused. The old scroll listener is removed before a new one is added, so only one
     * listener triggers paging.
     */
    private void setupFontRecycler() {
        fontListView.setHasFixedSize(false);
        fontLayoutManager = new GridLayoutManager(context, 2);
        fontListView.setLayoutManager(fontLayoutManager);
        if (fontAdapter == null)
            fontAdapter = new FontListAdapter(context, this, getFontFilePage(0, 10), fontNames, fontThumbnails, 0);
        fontListView.setAdapter(fontAdapter);
        if (fontScrollListener != null)
            fontListView.removeOnScrollListener(fontScrollListener);
        fontScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    // The paging trigger depends on the adapter's enabled flag. When it is
                    // disabled, the last visible position must be the final item; when enabled,
                    // the item before it. For example, with 12 items the trigger fires at position
                    // 11 when disabled and at position 10 when enabled.
                    if (!fontAdapter.getEnabled() && lastVisiblePosition + 1 == fontAdapter.getItemCount()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Asks for the window starting at the current font count. With 10
                                // fonts loaded it requests indices 10 to 19, and getFontFilePage
                                // drops any index beyond fontFiles.
                                loadFontPage(fontAdapter.getFontCount(), fontAdapter.getFontCount() + pageSize);
                            }
                        });
                    }
                    if (fontAdapter.getEnabled() && lastVisiblePosition + 2 == fontAdapter.getItemCount()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadFontPage(fontAdapter.getFontCount(), fontAdapter.getFontCount() + pageSize);
                            }
                        });
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the last visible index current for the idle check above.
                lastVisiblePosition = fontLayoutManager.findLastVisibleItemPosition();
            }
        };
        fontListView.addOnScrollListener(fontScrollListener);
    }

    /**
     * Requires contentView from createPopupWindow. The edit field, send, bold, italic and keyboard
     * views share this class's onClick, while the color and font buttons have their own listeners.
     */
    public void bindViews() {
        contentEdit = (EditText) contentView.findViewById(R.id.ed_content);
        sendButton = (ImageView) contentView.findViewById(R.id.send_button);
        colorButton = (ImageView) contentView.findViewById(R.id.text_color);
        colorButton.setOnClickListener(new SelectColorBtnClick());
        colorListLayout = (RelativeLayout) contentView.findViewById(R.id.colorlist_layout);
        fontListLayout = (LinearLayout) contentView.findViewById(R.id.fontlist_layout);
        fontButton = (ImageView) contentView.findViewById(R.id.text_font);
        fontButton.setOnClickListener(new SelectFontBtnClick());
        fontListView = (RecyclerView) contentView.findViewById(R.id.paint_font_list);
        boldButton = (ImageView) contentView.findViewById(R.id.text_bold);
        italicButton = (ImageView) contentView.findViewById(R.id.text_italic);
        keyboardButton = (ImageView) contentView.findViewById(R.id.text_keyboard);
        contentEdit.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        // Each change to the text, typed or set in code, reaches textSendListener through this
        // watcher.
        contentEdit.addTextChangedListener(textWatcher);
        Rect localRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(localRect);
    }

    /**
     * Dismisses any earlier popup before inflating a new layout and wrapping it in a new
     * focusable, outside-touchable PopupWindow. On dismiss, the listener restores the window alpha
     * and hides both panels.
     */
    public void createPopupWindow() {
        if (contentView != null) {
            popupWindow.dismiss();
        }
        this.contentView = LayoutInflater.from(this.context).inflate(R.layout.module_whisper_paint_activity, null);
        this.popupWindow = new PopupWindow(this.contentView, -1, -2, true);
        this.popupWindow.setSoftInputMode(48);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setOnDismissListener(new popupDismissListener());
        // Returns false, so touches on the content view still reach normal view handling.
        this.contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                return false;
            }
        });
        // Uses the same view id as colorListLayout, typed as TextColorFunctionLayout so it can be
        // told which sticker to recolor.
        colorFunctionLayout = (TextColorFunctionLayout) contentView.findViewById(R.id.colorlist_layout);
    }

    private void postFontReload() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reloadFontList();
            }
        });
    }

    /**
     * Empties the adapter, then loads indices 0 to pageSize-1 as the first page.
     */
    public void reloadFontList() {
        fontAdapter.clearFonts();
        loadFontPage(0, pageSize);
    }

    /**
     * A non-empty page is appended with the flag true. An empty page, for example a start beyond
     * the end of fontFiles, calls addFonts with null and false.
     */
    private void loadFontPage(int start, int end) {
        List<String> fonts = getFontFilePage(start, end);
        if (fonts == null) {
            ToastCompat.makeText(context, "Request failure", Toast.LENGTH_SHORT).show();
        }
        if (fonts.size() > 0) {
            fontAdapter.addFonts(fonts, true);
        } else {
            fontAdapter.addFonts(null, false);
        }
    }

    /**
     * Returns the fontFiles entries at indices from start up to end (exclusive) that exist, and
     * never returns null. With 13 files, the call (10, 20) returns 3 entries and (20, 30) returns
     * an empty list.
     */
    private List<String> getFontFilePage(int start, int end) {
        List<String> result = new ArrayList<String>();
        for (int i = start; i < end; i++) {
            if (i < fontFiles.size()) {
                result.add(fontFiles.get(i));
            }

        }
        return result;

    }

    private void loadFontList(final String configUrl) {
        // If the cached config file exists it is used and no request is made. Its entries are
        // appended without clearing the lists first.
        File mfile = new File(TypefaceResourceUtils.getFontsConfigPath() + File.separator + "fontJson.json");
        if (mfile.exists()) {
            Log.d(logTag, "loadNetFontThumbnail: " + configUrl);
            String fontConfigText = FileIOUtils.readFile2String(mfile);
            Log.d(logTag, "loadNetFontThumbnail: fontConfigText = " + fontConfigText);
            List<NetFont> fonts = NetFontThumbnailLoader.parseFonts(fontConfigText);
            // Each parsed entry adds its url, name and thumbnail to the matching list.
            if (fonts != null && fonts.size() != 0) {
                for (int i = 0; i < fonts.size(); i++) {
                    try {
                        fontFiles.add(fonts.get(i).url);
                        fontNames.add(fonts.get(i).name);
                        fontThumbnails.add(fonts.get(i).thumbnailUrl);
                    } catch (Exception e) {
                    }
                }
            }
            // Message 1 makes messageHandler reset and reload the font grid from the refilled
            // lists.
            Message message = messageHandler.obtainMessage();
            message.what = 1;
            messageHandler.sendMessage(message);
            return;
        }
        // Network path. A failure tries fontConfigUrl2 once, then tells the user; no message is
        // sent and the list stays as it was.
        HttpUtil.fetch(configUrl, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(logTag, "onResponse: onFailure = ");
                if (!fontConfigUrl2.equals(configUrl)) {
                    loadFontList(fontConfigUrl2);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastCompat.makeText(context, "Request failure", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success HTTP status closes the response and takes the same path as a
                // transport failure, including the fallback URL.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String fontConfigText = response.body().string();
                try {
                    // Writes the body to the cache file that the next load reads. A failed write
                    // is ignored, and the lists are still filled from this response.
                    writeTextToFile(fontConfigText, TypefaceResourceUtils.getFontsConfigPath(), "fontJson.json");
                } catch (Exception e) {
                }
                Log.d(logTag, "onResponse: responseText = " + fontConfigText);
                // Clearing first makes a network load replace the lists instead of appending to
                // them.
                fontFiles.clear();
                fontNames.clear();
                fontThumbnails.clear();
                // An empty body leaves the lists empty, but the message below is still sent, so
                // the grid resets to nothing.
                if (!TextUtils.isEmpty(fontConfigText)) {
                    List<NetFont> fonts = NetFontThumbnailLoader.parseFonts(fontConfigText);
                    if (fonts != null && fonts.size() != 0) {
                        for (int i = 0; i < fonts.size(); i++) {
                            try {
                                fontFiles.add(fonts.get(i).url);
                                fontNames.add(fonts.get(i).name);
                                fontThumbnails.add(fonts.get(i).thumbnailUrl);
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                Message message = messageHandler.obtainMessage();
                message.what = 1;
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Called by the font adapter for a font that is set by asset name.
     */
    @Override
    public void onFontApplied(String font) {
        applyFontFromAsset(font);
    }

    /**
     * Called by the font adapter with the chosen entry's path, which is resolved to a local file.
     */
    @Override
    public void onFontIndexSelected(int index, String path) {
        applyFontFromFile(path);
    }

    private void applyFontFromFile(String fontName) {
        if (currentSticker != null) {
            // TypefaceResourceUtils turns the adapter's name into a local file path before the
            // sticker receives it.
            String newpath = TypefaceResourceUtils.getTypefaceLocalFile(context.getApplicationContext(), 0, fontName);
            currentSticker.setFontPathFromFile(newpath);
            currentSticker.invalidate();
        }
    }

    /**
     * Requires currentSticker to have been set by showEditor.
     */
    private void applyFontFromAsset(String fontName) {
        currentSticker.setFontPathFromAsset(fontName);
        currentSticker.invalidate();
    }

    /**
     * Called by the color adapter. The color string is passed to the sticker unchanged.
     */
    @Override
    public void onColorSelected(int index, String color) {
        applyTextColor(color);
    }

    private void applyTextColor(String color) {
        if (currentSticker != null) {
            currentSticker.setStringFontColor(color);
            currentSticker.invalidate();
        }
    }

    /**
     * Creates the directory and the file when missing, then overwrites the file with the text's
     * bytes.
     */
    public static void writeTextToFile(String sourceText, String path, String fileName) throws Exception {
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
        File htmlFile = new File(path + "/" + fileName);
        if (!htmlFile.exists())
            htmlFile.createNewFile();
        // String.getBytes() with no argument encodes using the platform default charset.
        byte[] sourceByte = sourceText.getBytes();
        //文件路径(路径+文件名)
        FileOutputStream fos = new FileOutputStream(htmlFile);  //建立文件输出流
        fos.write(sourceByte);
        fos.flush();
        fos.close();
    }

    /**
     * Requires the context to be an Activity. The alpha applies to the whole activity window, and
     * the dismiss listener sets it back to 1.0.
     */
    public void setWindowAlpha(float paramFloat) {
        WindowManager.LayoutParams localLayoutParams = ((Activity) this.context).getWindow().getAttributes();
        localLayoutParams.alpha = paramFloat;
        ((Activity) this.context).getWindow().setAttributes(localLayoutParams);
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.ed_content:
                break;
            case R.id.send_button:
                // Text over 60 characters shows the toast and keeps the popup open. Otherwise the
                // popup is dismissed.
                if (contentEdit.getText().toString().length() > 60) {
                    ToastCompat.makeText(context, "Enter no more than 40 characters", Toast.LENGTH_SHORT).show();
                    return;
                }
                dismissPopup();
        }
        // The style buttons act only when a sticker is bound.
        if (currentSticker != null) {

            if (paramView == boldButton) {

                // Flips the sticker's bold state and repaints it in either case.
                if (!currentSticker.isBold()) {
                    currentSticker.setBold(true);
                    currentSticker.invalidate();
                } else {
                    currentSticker.setBold(false);
                    currentSticker.invalidate();
                }
                updateToolIcons(boldButton);
            } else if (paramView == italicButton) {
                Log.d(logTag, "onClick: mTextItalic");
                // Italic is stored as a horizontal skew: zero means upright and -0.2 slants the
                // text. In Java -0.0 == 0.0, so a skew of 0.0 also counts as upright and becomes
                // -0.2.
                if (currentSticker.getSkewX() == -0.0) {
                    currentSticker.setSkewX(-0.2f);
                    currentSticker.invalidate();
                } else {
                    currentSticker.setSkewX(-0.0f);
                    currentSticker.invalidate();
                }
                updateToolIcons(italicButton);
            } else if (paramView == keyboardButton) {
                InputMethodManager localInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft input only while no keyboard is reported, so this button opens
                // the keyboard but does not close it.
                if (!keyboardVisible) {
                    localInputMethodManager.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                updateToolIcons(keyboardButton);
            }
        }

    }

    /**
     * Resets all five tool icons to their normal images, then gives only the passed button its
     * selected image.
     */
    private void updateToolIcons(ImageView activeIcon) {
        italicButton.setImageResource(R.drawable.tool_text_italic);
        boldButton.setImageResource(R.drawable.tool_text_bold);
        keyboardButton.setImageResource(R.drawable.tool_text_keyboard);
        colorButton.setImageResource(R.drawable.tool_text_color);
        fontButton.setImageResource(R.drawable.tool_text_font);
        if (activeIcon.equals(italicButton)) {
            italicButton.setImageResource(R.drawable.tool_text_italic_s);
        } else if (activeIcon.equals(boldButton)) {
            boldButton.setImageResource(R.drawable.tool_text_bold_s);
        } else if (activeIcon.equals(keyboardButton)) {
            keyboardButton.setImageResource(R.drawable.tool_text_keyboard_s);
        } else if (activeIcon.equals(colorButton)) {
            colorButton.setImageResource(R.drawable.tool_text_color_s);
        } else if (activeIcon.equals(fontButton)) {
            fontButton.setImageResource(R.drawable.tool_text_font_s);
        }

    }

    @Override
    public void onKeyboardHeightChanged(int paramInt1, int paramInt2) {
        try {
            maxKeyboardHeight = maxKeyboardHeight > paramInt1 ? maxKeyboardHeight : paramInt1;
            if (paramInt1 > 0) {
                keyboardVisible = true;
            } else {
                keyboardVisible = false;
            }
            ViewGroup.LayoutParams contentViewParams = contentView.getLayoutParams();
            // The popup height is the largest keyboard height seen plus DisplayUtil.dp2px(106). If
            // the reported heights are 700 and then 0, the height stays at 700 plus that offset.
            contentViewParams.height = maxKeyboardHeight + DisplayUtil.dp2px(106);
            Log.d(logTag, "onKeyboardHeightChanged: height =  " + paramInt1);
            contentView.setLayoutParams(contentViewParams);
            // When the keyboard hides, the keyboard icon goes back to its normal image.
            if (paramInt1 <= 0) {
                keyboardButton.setImageResource(R.drawable.tool_text_keyboard);
            }
            Rect itemRect = new Rect();
            contentView.getLocalVisibleRect(itemRect);
        } catch (Exception e) {
        }
    }

    private void hidePanels() {
        colorListLayout.setVisibility(View.GONE);
        fontListLayout.setVisibility(View.GONE);
    }

    private void clearPanelState() {

    }

    /**
     * Safe to call before the popup exists, because popupWindow is checked for null first.
     */
    public void dismissPopup() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    /**
     * Binds the sticker to this view, the font adapter and the color layout on every call. The
     * text is filled in and the popup shown only when the popup is not already showing. Exceptions
     * anywhere are swallowed.
     */
    public void showEditor(String text, TextSticker sticker) {
        try {
            this.currentSticker = sticker;
            fontAdapter.setCurrentTextSticker(sticker);
            colorFunctionLayout.setCurrentTextSticker(sticker);
            if (popupWindow != null && !popupWindow.isShowing()) {
                final String defaultText = "点击输入文字";
                // The placeholder text is not copied into the edit field.
                if (!text.equals(defaultText)) {

                    lastText = text;
                    contentEdit.setText(text);
                    // The cursor moves to the end only for text shorter than 40 characters.
                    if (text.length() < 40) {
                        contentEdit.setSelection(text.length());
                    }
                }
                try {
                    View mEditText = LayoutInflater.from(context).inflate(R.layout.input_text, null);
                    // A freshly inflated view serves as the anchor for bottom placement. A failure
                    // to show is ignored.
                    popupWindow.showAtLocation(mEditText, Gravity.BOTTOM, 0, 0);
                } catch (Exception e) {

                }
                // 让对话框拥有焦点，才能做后续的处理
                this.contentEdit.setText(currentSticker.getText());
                // The setText above replaces any earlier text with the sticker's own text, and
                // through the watcher it also sends that text to textSendListener. The whole text
                // is then selected for replacement.
                contentEdit.setFocusable(true);
                contentEdit.setSelectAllOnFocus(true);
                contentEdit.selectAll();
                contentEdit.requestFocus();
                contentEdit.performClick();

                // The soft input is toggled 150 ms after the popup is shown, rather than at once.
                contentEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 150);


            }
        } catch (Exception e) {
        }

    }

    public void setTextSendListener(OnTextSendListener paramOnTextSendListener) {
        textSendListener = paramOnTextSendListener;
    }

    private String lastText;

    /**
     * Only afterTextChanged acts: it sends the full text on every change.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (textSendListener != null) {
                String tempstr2 = s.toString();
                Log.d(logTag, "onTextChanged: tempstr2 = " + tempstr2);
                textSendListener.onTextSend(tempstr2);

            }
        }
    };

    /**
     * Implemented by the owner to receive the edited text.
     */
    public static abstract interface OnTextSendListener {
        public abstract void onTextSend(String paramString);
    }

    /**
     * Hides the keyboard, shows the color panel, hides the font panel and highlights the color
     * icon.
     */
    private final class SelectColorBtnClick
            implements View.OnClickListener {
        private SelectColorBtnClick() {
        }

        public void onClick(View paramView) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            fontSelectionPending = false;
            fontPanelSelected = false;
            clearPanelState();
            colorListLayout.setVisibility(View.VISIBLE);
            fontListLayout.setVisibility(View.GONE);
            updateToolIcons(colorButton);
        }

    }

    /**
     * Mirrors SelectColorBtnClick: it hides the keyboard, shows the font panel, hides the color
     * panel and highlights the font icon.
     */
    private final class SelectFontBtnClick
            implements View.OnClickListener {
        private SelectFontBtnClick() {
        }

        public void onClick(View paramView) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            fontSelectionPending = false;
            fontPanelSelected = true;
            clearPanelState();
            fontListLayout.setVisibility(View.VISIBLE);
            colorListLayout.setVisibility(View.GONE);
            updateToolIcons(fontButton);
        }
    }

    /**
     * Restores full window opacity and closes both panels, so the next showEditor starts with
     * neither panel open.
     */
    class popupDismissListener
            implements PopupWindow.OnDismissListener {
        popupDismissListener() {
        }

        public void onDismiss() {
            PopTextStickerEditView.this.setWindowAlpha(1.0F);
            PopTextStickerEditView.this.hidePanels();
        }
    }
}
