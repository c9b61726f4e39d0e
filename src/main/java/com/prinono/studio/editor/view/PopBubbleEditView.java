/*
 * Shows a full-width bottom popup for editing the text and style of a BubbleTextView, with an
 * EditText, a toolbar for bold, italic skew and the keyboard, and switchable color and font
 * panels. Every text change goes to an OnTextSendListener, while bold, italic, color and font
 * choices change the target bubble directly and redraw it. The font list comes from a config that
 * is read from a cached JSON file or fetched over HTTP with one fallback URL, then parsed into
 * three parallel lists. A message with what 1 then rebuilds the font grid and reloads its first
 * page, and later pages of pageSize entries load as the user scrolls to the end. Keyboard height
 * reports resize the popup so the panels fill the space the keyboard used.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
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

/**
 * Gets font picks from FontListAdapter, color picks from TextColorAdapter and height reports from
 * KeyboardHeightProvider through the interfaces it implements.
 */
public class PopBubbleEditView implements OnClickListener, FontListAdapter.IFontListAction, TextColorAdapter.TextColorAction, KeyboardHeightObserver {
    EditText editContent;
    ImageView confirmButton;
    GridLayoutManager fontLayoutManager;
    /**
     * Receives the whole current text after each edit, including edits made by setText in
     * showWithText.
     */
    public interface OnTextSendListener {
        void onTextSend(String text);
    }
    public OnTextSendListener textSendListener;
    private String tag = PopBubbleEditView.class.getSimpleName();
    private View contentView;
    private TextColorAdapter colorAdapter;
    private FontListAdapter fontAdapter;
    private Context context;
    private PopupWindow popupWindow;
    private int lastIndex = -1;
    private ScrollView colorListLayout;
    private LinearLayout fontListLayout;
    private ImageView colorButton, fontButton, boldButton, italicButton, keyboardButton;
    /**
     * Largest keyboard height reported so far. It never shrinks, so the popup keeps its height
     * after the keyboard hides and the panels take that space.
     */
    private int maxHeight = 0;
    /**
     * Bubble being edited, set by showWithText; while it is null the toolbar buttons and the
     * font-by-URL and color picks do nothing.
     */
    private BubbleTextView targetBubble;
    private RecyclerView colorList, fontList;
    /**
     * Number of font entries added to the grid per page.
     */
    private final int pageSize = 10;
    /**
     * True while the last reported keyboard height was above zero; the keyboard button reads it so
     * it only opens the keyboard.
     */
    private boolean keyboardVisible;
    private String presetText;
    /**
     * fontNames, fontFileUrls and thumbnailUrls are parallel: index i of each comes from the same
     * parsed NetFont.
     */
    private List<String> fontNames = new ArrayList<>();
    private List<String> fontFileUrls = new ArrayList<>();
    private List<String> thumbnailUrls = new ArrayList<>();
    private KeyboardHeightProvider keyboardHeightProvider;
    private String fontConfigUrl = "http://203.0.113.10/posterMake/fonts_cfg/fonts_cfg.txt";
    private String fallbackFontConfigUrl = "http://203.0.113.20/posterMake/fonts_cfg/fonts_cfg.txt";
    /**
     * Last visible grid position, updated on each scroll and read when scrolling goes idle.
     */
    private int lastVisiblePosition = 0;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A Handler made without a Looper is bound to the constructing thread's looper, so the font
     * config callback can post here from any thread. For what 1, initFontList runs at once and the
     * posted reloadFonts runs after it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PopBubbleEditView.this.scheduleFontReload();
                    initFontList();
                    break;
            }
        }
    };
    public List<NetFont> netFonts = new ArrayList();

    /**
     * The context is cast to VideoEditActivity, and later to Activity. The order matters:
     * bindViews reads contentView from createPopup, and the list setup needs the bound
     * RecyclerViews. Any exception during setup is swallowed, leaving the popup partly built.
     */
    public PopBubbleEditView(Context context) {
        this.context = context;
        try {
            createPopup();
            bindViews();// 绑定控件
            initColorList();

            keyboardHeightProvider = new KeyboardHeightProvider((VideoEditActivity) context);
            keyboardHeightProvider.show();
            keyboardHeightProvider.setKeyboardHeightObserver(this);

            loadFontConfig(fontConfigUrl);
        } catch (Exception e) {

        }
    }

    /**
     * Six-column color grid; the adapter is created once and reused, then the font grid is set up.
     */
    public void initColorList() {
        colorList.setHasFixedSize(false);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 6);
        colorList.setLayoutManager(linearLayoutManager);
        if (colorAdapter == null) {
            colorAdapter = new TextColorAdapter(context, this);
        }
        colorList.setAdapter(colorAdapter);
        initFontList();
    }

    private boolean isFontMode = true;
    /**
     * Two-column font grid. The adapter is created once with the first page of URLs, which is
     * empty until the config has loaded. Scroll listeners are cleared before adding one, so
     * repeated calls from messageHandler do not stack listeners.
     */
    private void initFontList() {
        fontList.setHasFixedSize(false);
        fontLayoutManager = new GridLayoutManager(context, 2);
        fontList.setLayoutManager(fontLayoutManager);
        if (fontAdapter == null) {
            fontAdapter = new FontListAdapter(context, this, getFontUrlRange(0, pageSize), fontNames, thumbnailUrls, 0);
        }
        fontList.setAdapter(fontAdapter);

        fontList.clearOnScrollListeners();
        fontList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the next page loads if the end of the grid is visible. The
                // two checks differ by one because an enabled adapter has one extra item after the
                // fonts. For example, with 10 fonts plus the extra item (11 items), reaching
                // position 9 loads fonts 10 to 19. Without the extra item, position 9 of 10 does
                // the same.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Load the next page once the last item (or the extra footer item) is visible
                    if (!fontAdapter.getEnabled() && lastVisiblePosition + 1 == fontAdapter.getItemCount()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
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
                // Kept here because onScrollStateChanged gets no position of its own.
                lastVisiblePosition = fontLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Looks up the popup's views. The edit field, confirm, bold, italic and keyboard buttons go to
     * this class's onClick, while the color and font buttons have their own listeners.
     */
    public void bindViews() {
        editContent = (EditText) contentView.findViewById(R.id.ed_content);
        confirmButton = (ImageView) contentView.findViewById(R.id.text_confirm);

        colorButton = (ImageView) contentView.findViewById(R.id.text_color);
        colorButton.setOnClickListener(new SelectColorBtnClick());

        colorListLayout = (ScrollView) contentView.findViewById(R.id.colorlist_layout);
        fontListLayout = (LinearLayout) contentView.findViewById(R.id.fontlist_layout);

        fontButton = (ImageView) contentView.findViewById(R.id.text_font);
        fontButton.setOnClickListener(new SelectFontBtnClick());

        colorList = (RecyclerView) contentView.findViewById(R.id.paint_color_list);
        fontList = (RecyclerView) contentView.findViewById(R.id.paint_font_list);

        boldButton = (ImageView) contentView.findViewById(R.id.text_bold);
        italicButton = (ImageView) contentView.findViewById(R.id.text_italic);
        keyboardButton = (ImageView) contentView.findViewById(R.id.text_keyboard);

        editContent.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);

        editContent.addTextChangedListener(textWatcher);

        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
    }

    /**
     * Hides the keyboard, shows the font panel in place of the color panel and highlights the font
     * icon.
     */
    private final class SelectFontBtnClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
            skipRefresh = false;
            isFontMode = true;
            clearPanelState();
            fontListLayout.setVisibility(View.VISIBLE);
            colorListLayout.setVisibility(View.GONE);
            updateToolbarIcons(fontButton);
        }
    }

    /**
     * Same as the font button, but shows the color panel and records that font mode is off.
     */
    private final class SelectColorBtnClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
            skipRefresh = false;
            isFontMode = false;
            clearPanelState();
            colorListLayout.setVisibility(View.VISIBLE);
            fontListLayout.setVisibility(View.GONE);
            updateToolbarIcons(colorButton);
        }
    }

    /**
     * Dismisses any earlier popup before building a new one. The popup is focusable so the
     * EditText can take input. SOFT_INPUT_ADJUST_NOTHING stops the keyboard from moving the popup;
     * onKeyboardHeightChanged sizes it instead. The background drawable lets outside touches
     * dismiss it.
     */
    public void createPopup() {
        if (contentView != null) {
            popupWindow.dismiss();
        }
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_popbubble, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOnDismissListener(new popupDismissListener());
        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves touches to the child views.
                return false;
            }
        });
    }

    /**
     * Posts the reload to the main thread so it runs after the current message, here after
     * initFontList.
     */
    private void scheduleFontReload() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reloadFonts();
            }
        });
    }

    /**
     * Empties the adapter, then refills it with entries 0 to pageSize.
     */
    public void reloadFonts() {
        fontAdapter.clearFonts();
        loadFontPage(0, pageSize);
    }

    /**
     * A non-empty slice is appended with true. A slice past the end of the URL list is passed as
     * null with false.
     */
    private void loadFontPage(int start, int end) {
        List<String> listRange = getFontUrlRange(start, end);
        if (listRange == null) {
            ToastCompat.makeText(context, "Request failure", Toast.LENGTH_SHORT).show();
        }
        if (listRange.size() > 0) {
            fontAdapter.addFonts(listRange, true);
        } else {
            fontAdapter.addFonts(null, false);
        }
    }

    /**
     * Returns the URLs at indices start up to end, cut off at the list size. For example, with 23
     * URLs, (20, 30) gives 3 and (30, 40) gives an empty list.
     */
    private List<String> getFontUrlRange(int start, int end) {
        List<String> list = new ArrayList<String>();
        for (int i = start; i < end; i++) {
            if (i < fontFileUrls.size()) {
                list.add(fontFileUrls.get(i));
            }
        }
        return list;
    }

    /**
     * A cached fontJson.json in the fonts config path is used without any request; its entries are
     * appended to the lists. Otherwise the URL is fetched, the response is cached, the lists are
     * cleared and refilled, and the same what 1 message triggers the grid reload.
     */
    private void loadFontConfig(final String url) {
        File file = new File(TypefaceResourceUtils.getFontsConfigPath() + File.separator + "fontJson.json");
        if (file.exists()) {
            Log.d(tag, "loadNetFontThumbnail: " + url);
            String fontConfigText = FileIOUtils.readFile2String(file);
            Log.d(tag, "loadNetFontThumbnail: fontConfigText = " + fontConfigText);

            netFonts = NetFontThumbnailLoader.parseFonts(fontConfigText);
            if (netFonts != null && netFonts.size() != 0) {
                for (int i = 0; i < netFonts.size(); i++) {
                    // netFonts.get(i) is dereferenced before any add, so a null entry is skipped
                    // without making the parallel lists uneven.
                    try {
                        thumbnailUrls.add(netFonts.get(i).thumbnailUrl);
                        fontNames.add(netFonts.get(i).name);
                        fontFileUrls.add(netFonts.get(i).url);
                    } catch (Exception e) {
                    }
                }
            }

            Message message = messageHandler.obtainMessage();
            message.what = 1;
            messageHandler.sendMessage(message);
        } else {
            HttpUtil.fetch(url, null, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(tag, "onResponse: onFailure = ");
                    // The fallback URL is tried only when the failing URL is not already the
                    // fallback, so there is at most one retry. A failure on the fallback shows a
                    // toast through mainHandler.
                    if (!fallbackFontConfigUrl.equals(url)) {
                        loadFontConfig(fallbackFontConfigUrl);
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
                    if (!response.isSuccessful()) {
                        response.close();
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // The body can be read only once, so the text is kept for both the cache file
                    // and parsing.
                    final String responseText = response.body().string();
                    try {
                        // Write errors are ignored, so the fonts still load this time and the next
                        // run fetches again.
                        saveTextToFile(responseText, TypefaceResourceUtils.getFontsConfigPath(), "fontJson.json");
                    } catch (Exception e) {

                    }
                    Log.d(tag, "onResponse: responseText = " + responseText);
                    // Cleared before refilling so a reload replaces the entries rather than adding
                    // to them.
                    thumbnailUrls.clear();
                    fontNames.clear();
                    fontFileUrls.clear();
                    if (!TextUtils.isEmpty(responseText)) {
                        netFonts = NetFontThumbnailLoader.parseFonts(responseText);

                        if (netFonts != null && netFonts.size() != 0) {
                            for (int i = 0; i < netFonts.size(); i++) {
                                try {
                                    thumbnailUrls.add(netFonts.get(i).thumbnailUrl);
                                    fontNames.add(netFonts.get(i).name);
                                    fontFileUrls.add(netFonts.get(i).url);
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
    }

    /**
     * Creates the directory and file if missing. FileOutputStream replaces any existing content.
     * getBytes uses the platform default charset, and exceptions reach the caller.
     */
    public static void saveTextToFile(String text, String filePath, String fileName) throws Exception {
        File dirFile = new File(filePath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file = new File(filePath + "/" + fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        byte[] bytes = text.getBytes();
        int length = bytes.length; //是字节的长度，不是字符串的长度
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bytes);
        fos.flush();
        fos.close();
    }

    @Override
    public void onFontApplied(String font) {
        applyFontPath(font);
    }

    @Override
    public void onFontIndexSelected(int index, String fontFileUrl) {
        applyFontByName(fontFileUrl);
    }

    private void applyFontByName(String fontFileUrl) {
        if (targetBubble != null) {
            targetBubble.setFontPath(TypefaceResourceUtils.getTypefaceLocalFile(context.getApplicationContext(), 0, fontFileUrl));
            targetBubble.invalidate();
        }
    }

    private void applyFontPath(String path) {
        targetBubble.setFontPath(path);
        targetBubble.invalidate();
    }

    @Override
    public void onColorSelected(int index, String color) {
        applyColor(color);
    }

    private void applyColor(String color) {
        if (targetBubble != null) {
            targetBubble.setStringFontColor(color);
            targetBubble.invalidate();
        }
    }

    /**
     * Sets the transparency of the host activity's window; the dismiss listener sets it back to 1.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Confirm dismisses the popup unless the text is over 60 characters, in which case a toast
        // is shown and the popup stays open. After dismissing, control falls through the empty
        // ed_content case to the checks below, none of which match confirm.
        switch (v.getId()) {
            case R.id.text_confirm:
                if (editContent.getText().toString().length() > 60) {
                    ToastCompat.makeText(context, "Enter no more than 40 characters", Toast.LENGTH_SHORT).show();
                    return;
                }
                dismissPopup();

            case R.id.ed_content:;
        }


        // Bold flips the bubble's bold flag, and each button highlights its own icon.
        if (targetBubble != null) {
            if (v == boldButton) {
                if (!targetBubble.isBold()) {
                    targetBubble.setBold(true);
                    targetBubble.invalidate();
                } else {
                    targetBubble.setBold(false);
                    targetBubble.invalidate();
                }
                updateToolbarIcons(boldButton);
            } else if (v == italicButton) {
                Log.d(tag, "onClick: mTextItalic");
                // In Java, -0.0 == 0.0, so a skew of exactly zero becomes -0.2 and any other skew
                // goes back to zero.
                if (targetBubble.getSkewX() == -0.0) {
                    targetBubble.setSkewX(-0.2f);
                    targetBubble.invalidate();
                } else {
                    targetBubble.setSkewX(-0.0f);
                    targetBubble.invalidate();
                }
                updateToolbarIcons(italicButton);
            } else if (v == keyboardButton) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The toggle runs only while the keyboard is hidden, so this button never closes
                // the keyboard.
                if (!keyboardVisible) {
                    imm.toggleSoftInput(1000, 2);
                }
                updateToolbarIcons(keyboardButton);
            }
        }
    }

    /**
     * Resets all five icons to their selector drawables, then gives only the clicked button its
     * highlighted drawable.
     */
    private void updateToolbarIcons(ImageView currentButton) {
        italicButton.setImageResource(R.drawable.selector_text_italic);
        boldButton.setImageResource(R.drawable.selector_text_bold);
        keyboardButton.setImageResource(R.drawable.selector_text_keyboard);
        colorButton.setImageResource(R.drawable.selector_text_color);
        fontButton.setImageResource(R.drawable.selector_text_font);
        if (currentButton.equals(italicButton)) {
            italicButton.setImageResource(R.drawable.ic_text_italic);
        } else if (currentButton.equals(boldButton)) {
            boldButton.setImageResource(R.drawable.ic_text_bold);
        } else if (currentButton.equals(keyboardButton)) {
            keyboardButton.setImageResource(R.drawable.ic_text_keyboard);
        } else if (currentButton.equals(colorButton)) {
            colorButton.setImageResource(R.drawable.ic_text_color);
        } else if (currentButton.equals(fontButton)) {
            fontButton.setImageResource(R.drawable.ic_text_font);
        }
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        try {
            maxHeight = (maxHeight > height ? maxHeight : height);
            if (height > 0) {
                keyboardVisible = true;
            } else {
                keyboardVisible = false;
            }
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.height = maxHeight + DisplayUtil.dp2px(106);
            contentView.setLayoutParams(layoutParams);
            if (height <= 0) {
                keyboardButton.setImageResource(R.drawable.selector_text_keyboard);
            }
            Rect rectgle = new Rect();
            contentView.getLocalVisibleRect(rectgle);
        } catch (Exception e) {

        }
    }

    /**
     * Called on dismiss so the next show starts with neither panel open.
     */
    private void hidePanels() {
        colorListLayout.setVisibility(View.GONE);
        fontListLayout.setVisibility(View.GONE);
    }

    private void clearPanelState() {

    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Does nothing while the popup is already showing. Text other than the fixed placeholder
     * string is put in the field, with the caret at the end when it is under 40 characters. The
     * field is then set again from the bubble's getmStr and fully selected, so typing replaces it.
     * The keyboard is opened after 150 ms, once the popup has been shown. Any exception, such as
     * from a null bubble, is swallowed.
     */
    public void showWithText(String text, BubbleTextView bubble) {
        try {
            this.targetBubble = bubble;
            if (popupWindow != null && !popupWindow.isShowing()) {
                if (!text.equals("点击输入文字")) {
                    presetText = text;
                    editContent.setText(text);
                    if (text.length() < 40) {
                        editContent.setSelection(text.length());
                    }
                }

                try {
                    View view = LayoutInflater.from(context).inflate(R.layout.activity_bubble, null);
                    popupWindow.showAtLocation(view,
                            Gravity.BOTTOM, 0, 0);
                } catch (Exception e) {

                }
                editContent.setText(targetBubble.getmStr());
                editContent.setFocusable(true);//把EditText设置为焦点并获取焦点
                editContent.setSelectAllOnFocus(true);
                editContent.selectAll();
                editContent.requestFocus();
                editContent.performClick();
                editContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(1000, 2);
                    }
                }, 150);
            }
        } catch (Exception e) {

        }
    }

    private boolean skipRefresh = false;

    /**
     * Dismissal, from confirm or an outside touch, restores full window opacity and hides both
     * panels.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
            hidePanels();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // The whole text goes to the listener after every change, so the listener sees each
        // keystroke and each programmatic setText.
        public void afterTextChanged(Editable s) {
            if (textSendListener != null) {
                String tempstr2 = s.toString();
                Log.d(tag, "onTextChanged: tempstr2 = " + tempstr2);
                textSendListener.onTextSend(tempstr2);
            }
        }
    };

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnTextSendListener(OnTextSendListener onTextSendListener) {
        textSendListener = onTextSendListener;
    }
}
