/*
 * Shows a font picker list in which rows 0 to 5 draw bundled asset typefaces as sample text and
 * every later row shows a server font's preview image. Tapping an asset row passes its asset path
 * straight to the listener. Tapping a server row takes the file name from the last segment of its
 * download URL and reuses the local copy in the fonts directory if one exists; otherwise it
 * downloads the file, writes it there and only then reports the selection. Results from the
 * network callback reach the UI through messageHandler on the main looper. mSelectPosition is
 * shared by binding, both click paths and setCurrentTextSticker, and it drives the highlight.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.bumptech.glide.Glide;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.editor.util.HttpUtil;
import com.prinono.studio.editor.util.ProgressResponseBody;
import com.prinono.studio.editor.util.TypefaceResourceUtils;
import com.prinono.studio.editor.view.TextSticker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private boolean enabled = false;
    private boolean hasMore = true;
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Bound to the main looper, so the listener and the toast run on the UI thread even when the
     * message is sent from the download callback. Message code 1 means a font file is ready and 0
     * means failure.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (listener != null) {
                        Log.d("FontListAdapter", "handleMessage: message.arg1 = " + msg.arg1);
                        // arg1 is the adapter position, which is 6 or more for server rows. obj is
                        // the bare file name, not a full path.
                        listener.onFontIndexSelected(msg.arg1, (String) msg.obj);
                    }
                    break;
                case 0:
                    ToastCompat.makeText(context, "Network failure, please try again", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * onFontApplied receives an asset path for rows 0 to 5. onFontIndexSelected is used for server
     * rows and is called only once the font file exists in the fonts directory.
     */
    public interface IFontListAction {
        void onFontApplied(String path);
        void onFontIndexSelected(int position,String fontFileName) ;
    }

    private IFontListAction listener;
    private List<String> fontNames;
    private List<String> fontUrls;
    private List<String> extraFontPaths;


    /**
     * assetFolderFonts holds the download URLs of the server rows shown so far (fontNames here,
     * filled a page at a time by addFonts; fontUrls is the same list), extraFontPaths the preview
     * image URLs of all server fonts. Both are indexed by position minus 6, so they must line up
     * entry for entry.
     */
    public FontListAdapter(Context context, IFontListAction listener, List<String> assetFolderFonts, List<String> fontNames, List<String> extraFontPaths,int mode) {
        this.context = context;
        this.listener = listener;
        this.mode = mode;
        this.fontNames = assetFolderFonts;
        this.fontUrls = assetFolderFonts;
        this.extraFontPaths = extraFontPaths;
        this.assetManager = context.getAssets();
        Log.d("FontListAdapter", "FontListAdapter: " +this.fontNames.size());
    }


    private AssetManager assetManager;
    private int mode=0;

    @Override
    public int getItemCount() {
        Log.d("FontListAdapter", "getItemCount: " +fontNames.size());
        // Six fixed asset rows plus one row per server URL; for example, 10 URLs give 16 items.
        // extraFontPaths must hold at least as many entries as fontNames, or binding a server row
        // throws.
        return fontNames.size() + 6;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View view = li.inflate(R.layout.view_font_panel, parent, false);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The first six items are bundled asset fonts, the rest are server fonts shown as preview images
        if (position < 6) {
            // Only indices 0 to 5 of fontAssetPaths are ever read here, and a new Typeface is
            // created from assets on each bind.
            Typeface tf = Typeface.createFromAsset(assetManager, fontAssetPaths[position]);
            ((FontViewHolder) holder).nameView.setText("ABCDEFGHIJ");
            ((FontViewHolder) holder).nameView.setTypeface(tf);
            ((FontViewHolder) holder).previewView.setVisibility(View.GONE);
            ((FontViewHolder) holder).nameView.setVisibility(View.VISIBLE);
        } else {
            // Converts the adapter position to an index into the server lists; for example,
            // position 8 reads entry 2.
            int type = position - 6;
            String imageServerUrl = extraFontPaths.get(type);
            try {
                // Loads a 200x200 fit-center image and shows a 10% thumbnail first. Any exception
                // thrown while starting the load is swallowed, leaving the image view unchanged.
                Glide.with(context)
                        .load(imageServerUrl)
                        .dontAnimate()
                        .fitCenter()
                        .override(200, 200)
                        .thumbnail((float) 0.1 )
                        .into(((FontViewHolder) holder).previewView);
            }catch (Exception e){

            }

            ((FontViewHolder) holder).previewView.setVisibility(View.VISIBLE);
            ((FontViewHolder) holder).nameView.setVisibility(View.GONE);
        }
        FontViewHolder fontViewHolder = (FontViewHolder) holder;
        bindItemClick(fontViewHolder, position);
        // The highlight is both set and cleared on every bind because holders are recycled.
        // Without resetting the background to 0, a reused holder would keep a stale highlight.
        if (mSelectPosition == position) {
            if (position < 6) {
                ((FontViewHolder) holder).nameView.setBackgroundResource(com.prinono.studio.R.drawable.shape_fliter_item_bg);
                ((FontViewHolder) holder).previewView.setVisibility(View.GONE);
                ((FontViewHolder) holder).nameView.setVisibility(View.VISIBLE);
            }else{
                ((FontViewHolder) holder).previewView.setBackgroundResource(com.prinono.studio.R.drawable.shape_fliter_item_bg);
                ((FontViewHolder) holder).previewView.setVisibility(View.VISIBLE);
                ((FontViewHolder) holder).nameView.setVisibility(View.GONE);
            }
        }else{
            if (position < 6) {
                ((FontViewHolder) holder).nameView.setBackgroundResource(0);
                ((FontViewHolder) holder).previewView.setVisibility(View.GONE);
                ((FontViewHolder) holder).nameView.setVisibility(View.VISIBLE);
            }else{
                ((FontViewHolder) holder).previewView.setBackgroundResource(0);
                ((FontViewHolder) holder).previewView.setVisibility(View.VISIBLE);
                ((FontViewHolder) holder).nameView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the first six entries line up with the asset rows; onFontApplied and
     * setCurrentTextSticker read no further.
     */
    public String fontAssetPaths[] = {
            "fonts/Roboto-Regular.ttf",
            "fonts/PlayfairDisplay-Regular.otf",
            "fonts/PlayfairDisplaySC-Regular.otf",
            "fonts/Roboto-Medium.ttf",
            "fonts/Bangers-Regular.ttf",
            "fonts/Merak-Free.otf",
            "fonts/SHOWG.TTF",
            "fonts/Azedo-Light.otf",
            "fonts/DancingScript-Regular.ttf",
            "font/oami-regular.otf",
            "fonts/LithosPro-Regular.otf",
            "fonts/legendary ultra light.ttf",
            "fonts/Futrista.otf",
            "fonts/PlayfairDisplaySC-Regular.otf",
            "fonts/Archistico Simple.ttf",
            "fonts/Azedo-Light.otf",
            "fonts/Thin_Line_Font.otf",
    };

    public int fontPreviewResIds[] = {
            R.drawable.typeface_brookes8,
            R.drawable.typeface_firstcrush,
            R.drawable.typeface_agentletouch,
            R.drawable.typeface_agnezlovely,
            R.drawable.typeface_beneathyourbeautiful,
            R.drawable.typeface_bpilialena,
            R.drawable.typeface_cool
    };

    /**
     * -1 matches no position, so no row is highlighted until a click or setCurrentTextSticker sets
     * it.
     */
    private int mSelectPosition = -1;

    /**
     * Called on every bind, so the listener is reattached and captures the position being bound at
     * that time.
     */
    private void bindItemClick(final FontViewHolder holder, final int position) {
        if (position < 6) {
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("FontListAdapter", "onClick: 12345");
                    if(mode==0){
                        // Mode 0 and mode 1 send different event names, and any other mode sends
                        // none. The parameter is the 1-based position as a string, so row 0 sends
                        // "1".
                        MobclickAgent.onEvent(context, "edit_click_text_font_para",(position + 1) + "");
                    }else if(mode==1) {
                        MobclickAgent.onEvent(context, "edit_add_text_font_para",(position + 1) + "");
                    }
                    // The old selection is saved so that both the previously highlighted row and
                    // the new row redraw.
                    int lastSelect = mSelectPosition;
                    listener.onFontApplied(fontAssetPaths[position]);
                    mSelectPosition = position;
                    //数据没有变更,刷新Id对应的Holder即可,若有变更时,要用notifyDataSetChanged()
                    notifyItemChanged(lastSelect);
                    notifyItemChanged(position);
                }
            });
        } else {
            holder.previewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mode==0){
                        MobclickAgent.onEvent(context, "edit_click_text_font_para",(position + 1) + "");
                    }else if(mode==1) {
                        MobclickAgent.onEvent(context, "edit_add_text_font_para",(position + 1) + "");
                    }
                    int lastSelect = mSelectPosition;
                    mSelectPosition = position;
                    notifyItemChanged(lastSelect);
                    notifyItemChanged(position);
                    context.getApplicationContext();
                    Log.d("FontListAdapter", "mSelectPosition = " + position);

                    // Builds the local target path from the last URL segment; a URL ending in
                    // /files/Sample.otf maps to the fonts directory plus "Sample.otf". The same
                    // name is used later for writing and reporting.
                    final String textpath = TypefaceResourceUtils.getFontsDir(context) + File.separator + fontUrls.get(position - 6).substring(fontUrls.get(position - 6).lastIndexOf("/") + 1);
                    // If the file is already on disk, no download happens. The result is still
                    // posted through the handler, so the listener runs after the click handler
                    // returns.
                    if (fileExists(textpath)) {
                        Message indexMessage = messageHandler.obtainMessage();
                        indexMessage.what = 1;
                        indexMessage.obj = fontUrls.get(position - 6).substring(fontUrls.get(position - 6).lastIndexOf("/") + 1);
                        indexMessage.arg1 = position;
                        messageHandler.sendMessage(indexMessage);
                    } else {
                        // Redraws the whole list before the download starts.
                        notifyDataSetChanged();
                        Log.d("FontListAdapter", "onClick: holder.getPosition() = " + holder.getPosition());
                        // Downloads the font URL. The progress callback has no visible effect
                        // here, and the result arrives through the Callback below.
                        HttpUtil.fetch(fontUrls.get(position - 6), new ProgressResponseBody.ProgressListener() {
                            @Override
                            public void onProgress(long progress, long total, boolean done) {
                                try {
                                    long p = progress * 100 / total;
                                } catch (Exception e) {

                                }
                            }
                        }, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Any transport failure becomes message code 0, which shows the
                                // network failure toast.
                                Message errorMessage = messageHandler.obtainMessage();
                                errorMessage.what = 0;
                                messageHandler.sendMessage(errorMessage);

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // This runs on the OkHttp thread. The file is written first and
                                // the selection message is posted after it, so the listener finds
                                // the file on disk when the write succeeded. A failed write or an
                                // error status leaves no file and shows the failure toast instead.
                                if (response != null && response.isSuccessful()) {
                                    // Reads the whole font into memory before it is written.
                                    byte[] fontbytes = response.body().bytes();
                                    Log.d("FontListAdapter", "onResponse: textpath = " + TypefaceResourceUtils.getFontsDir(context) + File.separator + fontUrls.get(position - 6).substring(fontUrls.get(position - 6).lastIndexOf("/") + 1));
                                    // writeBytesToFile swallows its own errors, so success is
                                    // judged only by the file-existence check that follows.
                                    writeBytesToFile(fontbytes, TypefaceResourceUtils.getFontsDir(context), fontUrls.get(position - 6).substring(fontUrls.get(position - 6).lastIndexOf("/") + 1));
                                    if (!fileExists(textpath)) {
                                        Message writeErrorMessage = messageHandler.obtainMessage();
                                        writeErrorMessage.what = 0;
                                        messageHandler.sendMessage(writeErrorMessage);
                                        return;
                                    }


                                    // Reports the position captured when the row was bound, not
                                    // the holder's current position.
                                    Message indexMessage2 = messageHandler.obtainMessage();
                                    indexMessage2.what = 1;
                                    indexMessage2.obj = fontUrls.get(position - 6).substring(fontUrls.get(position - 6).lastIndexOf("/") + 1);
                                    indexMessage2.arg1 = position;
                                    messageHandler.sendMessage(indexMessage2);

                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("FontListAdapter", "run: stop");
                                        }
                                    });

                                } else {
                                    Message statusErrorMessage = messageHandler.obtainMessage();
                                    statusErrorMessage.what = 0;
                                    messageHandler.sendMessage(statusErrorMessage);
                                }
                            }
                        });
                    }
                }
            });
        }


    }


    /**
     * Writes b to outputFile/fileName, creating missing directories and replacing any existing
     * file. Every exception, including those on close, is swallowed. A failed write deletes the
     * partial file.
     */
    public static void writeBytesToFile(byte[] b, String outputFile, String fileName) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            // The result of mkdirs is not checked. If the directory still cannot be created, the
            // stream constructor throws and the catch block runs.
            File dir = new File(outputFile);
            if (!dir.exists()) {// 判断文件目录是否存在
                dir.mkdirs();
            }
            File file = new File(outputFile + File.separator + fileName);
            Log.d("FontListAdapter", "byte2File: file = " + file.getAbsolutePath());
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(b);
            bos.flush();
        } catch (Exception e) {
            // Removes a partly written file so that fileExists reports false and the caller takes
            // its failure path instead of loading a truncated font.
            new File(outputFile + File.separator + fileName).delete();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    /**
     * Returns the result of File.exists, and false if checking throws.
     */
    public boolean fileExists(String filePath) {
        boolean isExist = false;
        try {
            File file = new File(filePath);
            isExist = file.exists();
        } catch (Exception e) {
            return false;
        }
        if (!isExist) {
            return false;
        }
        return true;
    }

    /**
     * Empties the list of server rows shown and does not notify; the view refreshes on the next
     * accepted addFonts.
     */
    public void clearFonts() {
        fontNames.clear();
    }

    public void addFonts(List<String> fonts, boolean hasMore) {
        // Rejects the whole page, with no notify and hasMore left unchanged, when the total would
        // reach 27. So at most 26 server rows are shown: with 20 shown, 7 more are dropped but 6
        // are accepted.
        if (fonts == null || (fontNames.size() + fonts.size() >= 27)) {
            return;
        }
        // fontNames and fontUrls are the same list, so added entries also become the download URLs
        // used on click.
        fontNames.addAll(fonts);
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    /**
     * Counts server rows only and excludes the six asset rows.
     */
    public int getFontCount() {
        return fontNames.size();
    }

    /**
     * Both views come from one layout. Binding shows nameView for asset rows and previewView for
     * server rows, and hides the other.
     */
    public class FontViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView previewView;

        public FontViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(com.prinono.studio.editor.R.id.font_panel_view);
            previewView = (ImageView) itemView.findViewById(com.prinono.studio.editor.R.id.font_server_view);
        }
    }

    private TextSticker currentTextSticker;

    /**
     * currentTextSticker.getFontPath() must be non-null, because only the text after its last "/"
     * is matched.
     */
    public void setCurrentTextSticker(TextSticker currentTextSticker) {
        Log.d("FontListAdapter", "setCurrentTextSticker: textSticker.getFontPath() = " + currentTextSticker.getFontPath());
        this.currentTextSticker = currentTextSticker;
        boolean isReplaced = false;
        String currentTextStickerFontName = currentTextSticker.getFontPath().substring(currentTextSticker.getFontPath().lastIndexOf("/") + 1);
        Log.d("FontListAdapter", "setCurrentTextSticker: currentTextStickerFontName = " + currentTextStickerFontName);
        // Matches by substring across the six asset rows, and the last match wins. A name listed
        // twice resolves to its later index.
        for (int i = 0; i < 6; i++) {
            if (fontAssetPaths[i].contains(currentTextStickerFontName)) {
                mSelectPosition = i;
                isReplaced = true;
            }
        }
        // When no asset row matches, index i of localFontPaths is mapped to row i + 6, so that
        // array must list server fonts in row order. The last match wins here too, and with no
        // match the previous selection stays.
        if (!isReplaced) {
            for (int i = 0; i < TypefaceResourceUtils.localFontPaths.length; i++) {
                if (TypefaceResourceUtils.localFontPaths[i].contains(currentTextStickerFontName)) {
                    mSelectPosition = i + 6;
                }
            }
        }

        // Redraws every row so the old and the new highlight both refresh.
        notifyDataSetChanged();
    }

}
