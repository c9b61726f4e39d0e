/*
 * Shows a five-column grid of locally stored animation files, or a download button when those
 * files are not yet on the device. The button fetches one fixed zip archive over HTTP, saves it
 * under the app's external files directory, unzips it and lists the extracted files in the grid.
 * onActivityCreated picks which view to show by checking whether the extracted folder exists, and
 * onHiddenChanged reapplies that choice from mIsDownloaded. The response arrives in an OkHttp
 * Callback, so progress text and the unzip step are posted to a Handler on the main looper. Item
 * clicks from the adapter are forwarded unchanged to the listener given to setItemClickListener.
 */
package com.prinono.studio.editor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.base.common.utils.ZipUtils;
import com.blankj.utilcode.util.FileUtils;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.adapter.NetAnimationListAdapter;
import com.prinono.studio.editor.util.HttpUtil;
import com.prinono.studio.editor.util.ProgressResponseBody;
import com.prinono.studio.main.ui.CameraApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class NetAnimationPagerFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private NetAnimationListAdapter mNetAnimationRvAdapter;
    private View mFragmentView;
    private RelativeLayout mDownloadButton;
    private RelativeLayout mDownloadLayout;
    private TextView mDownloadTextView;
    /**
     * The archive is saved here under the last path segment of its URL, e.g. mobilo.zip.
     */
    public static final String zipDir = CameraApplication.getInstance().getExternalFilesDir(null) + File.separator + "CoolVideoEditor" + File.separator + "netanimation_zip";                                                                           // zip 文件存放的文件夹
    /**
     * Archives are extracted into this folder, and the code expects a subfolder named after the
     * archive without .zip, e.g. mobilo. That subfolder is what isDownloaded checks and what fills
     * the grid.
     */
    public static final String unzipDir = CameraApplication.getInstance().getExternalFilesDir(null) + File.separator + "CoolVideoEditor" + File.separator + "netanimation_unzip";
    private GridLayoutManager mGridLayoutManager;
    private OnNetAnimationListItemClickListener mItemClickListener;
    /**
     * Set when a download starts and cleared on failure or when the response handler finishes;
     * onClick ignores the button while it is true.
     */
    private boolean mIsDownloading;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays 3 when the no-argument constructor is used; a value of 2 gives the root view a fixed
     * background colour in initViews.
     */
    private int mPageType = 3;   // page type
    /**
     * Decides whether the download layout or the grid is visible; it becomes true on start if the
     * folder exists, or after a successful unzip.
     */
    private boolean mIsDownloaded = false;

    private String TAG = getClass().getName();

    /**
     * Receives the path, source flag and bitmap exactly as the adapter reports them.
     */
    public interface OnNetAnimationListItemClickListener {
        void onItemClick(String path, boolean isNetSource, Bitmap bitmap);
    }

    public NetAnimationPagerFragment() {

    }

    /**
     * The page type is kept only in a field, not in fragment arguments, so a fragment the system
     * re-creates through the no-argument constructor has page type 3.
     */
    @SuppressLint("ValidFragment")
    public NetAnimationPagerFragment(int pageType) {
        mPageType = pageType;
    }

    public static NetAnimationPagerFragment newInstance(int pageType) {
        return new NetAnimationPagerFragment(pageType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.feg_net_animation, null);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views, listener and adapter must exist before the downloaded check, because
        // loadLocalList fills the adapter made in initAdapter. An exception anywhere in this block
        // is caught and ignored, leaving the views as they are.
        try {
            initViews();
            setListeners();
            initAdapter();
            mIsDownloaded = isDownloaded("http://203.0.113.10/video_editor/lottie_animate/mobilo.zip");
            if (mIsDownloaded) {
                loadLocalList("http://203.0.113.10/video_editor/lottie_animate/mobilo.zip");
                mDownloadLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mDownloadLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    private void initViews() {
        mRecyclerView = mFragmentView.findViewById(R.id.rv_net_animation);
        // Five items per row.
        mGridLayoutManager = new GridLayoutManager(mContext, 5);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mDownloadButton = mFragmentView.findViewById(R.id.rl_download_button);
        mDownloadLayout = mFragmentView.findViewById(R.id.rl_download);
        mDownloadTextView = mFragmentView.findViewById(R.id.tv_download);
        if (mPageType == 2) {
            mFragmentView.setBackgroundColor(Color.parseColor("#B0C4DE"));
        }
    }

    private void setListeners() {
        mDownloadButton.setOnClickListener(this);
    }

    private void initAdapter() {
        Log.d(TAG, "initAdapter: mNetAnimationRvAdapter = " + mNetAnimationRvAdapter);
        // An existing adapter is kept, together with its items, when the view is rebuilt; the page
        // type and click listener are set again each time.
        if (mNetAnimationRvAdapter == null) {
            mNetAnimationRvAdapter = new NetAnimationListAdapter(mContext);
        }
        mNetAnimationRvAdapter.setPageType(mPageType);
        mNetAnimationRvAdapter.setItemClickListener(new NetAnimationListAdapter.OnNetAnimationListItemClickListener() {
            @Override
            public void onAnimationClick(String path, boolean isNetSource, Bitmap bitmap) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(path, isNetSource, bitmap);
                }
            }
        });
        mRecyclerView.setAdapter(mNetAnimationRvAdapter);
    }

    /**
     * A download that finished while the fragment was hidden changes mIsDownloaded, so visibility
     * is worked out again each time the fragment is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (mIsDownloaded) {
                mDownloadLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mDownloadLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    public void setItemClickListener(OnNetAnimationListItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_download_button) {
            // A second tap while a download is running does nothing.
            if (mIsDownloading) {
                return;
            }
            mDownloadTextView.setText("0%");
            download("http://203.0.113.10/video_editor/lottie_animate/mobilo.zip");
        }
    }

    /**
     * Its callback body is empty; the percentage shown comes from the byte count in onResponse
     * instead.
     */
    private ProgressResponseBody.ProgressListener progressListener = new ProgressResponseBody.ProgressListener() {
        @Override
        public void onProgress(long totalSize, long curSize, boolean done) {
        }
    };

    /**
     * Streams the response body into zipDir under the URL's file name and posts a percentage after
     * each chunk of up to 4096 bytes. Once the body is fully read, it schedules unzipAndShow on
     * the main looper.
     */
    private void download(String url) {
        mIsDownloading = true;
        HttpUtil.fetch(url, progressListener, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: call = " + call.toString());
                mIsDownloading = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: = " + response.message());
                InputStream is = null;
                byte[] buf = new byte[4096];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // A non-success status closes the response and returns; the finally block
                    // still clears mIsDownloading.
                    if (!response.isSuccessful()) {
                        response.close();
                        return;
                    }
                    is = response.body().byteStream();
                    // OkHttp reports -1 when the length is unknown, and the progress formula then
                    // shows 0.
                    final long total = response.body().contentLength();
                    long sum = 0;
                    File dir = new File(zipDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(dir, fileName(url));
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Example: 2048 of 8192 bytes gives 0.25 × 100 = 25; the float factor
                        // keeps the division from truncating to 0.
                        final int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                        Log.d(TAG, "onResponse: isCanceled = " + call.isCanceled());
                        Log.d(TAG, "onResponse: progress = " + progress);
                        // The TextView must be changed on the UI thread, so each value is posted
                        // to the main-looper Handler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateProgress(progress);
                            }
                        });

                    }
                    // The unzip runs on the main looper 200 ms after the whole body has been
                    // written.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            unzipAndShow(url);
                        }
                    }, 200);
                    Log.d(TAG, "onResponse: onsucces = ");
                    fos.flush();
                } catch (Exception e) {
                } finally {
                    // Runs on every path, including the early return for a failed status, so the
                    // button works again afterwards.
                    mIsDownloading = false;
                    if (is != null) try {
                        is.close();
                    } catch (IOException e) {
                    }
                    if (fos != null) try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });


    }

    /**
     * Counts the archive as downloaded when unzipDir holds a folder named after the file name up
     * to .zip; mobilo.zip gives unzipDir/mobilo. A name without .zip makes indexOf return -1, so
     * substring throws, and that is reported as not downloaded.
     */
    private boolean isDownloaded(String url) {
        try {
            File file = new File(unzipDir + File.separator + fileName(url).substring(0, fileName(url).indexOf(".zip")));
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Extracts the saved archive into unzipDir, collects the absolute paths of the files in the
     * folder named after the archive, and hands them to the adapter before switching to the grid.
     * A failure is logged and raises a toast only while the fragment still has a context.
     */
    private void unzipAndShow(String url) {
        try {
            ZipUtils.unzipFile(zipDir + File.separator + fileName(url), unzipDir);
            String listName = fileName(url).substring(0, fileName(url).indexOf(".zip"));
            List<File> fileList = FileUtils.listFilesInDir(unzipDir + File.separator + listName);
            List<String> netAnimationList = new ArrayList<>();
            for (int i = 0; i < fileList.size(); i++) {
                netAnimationList.add(fileList.get(i).getAbsolutePath());
            }
            mNetAnimationRvAdapter.setItemNames(netAnimationList);
            mNetAnimationRvAdapter.notifyDataSetChanged();
            mIsDownloaded = true;
            mDownloadLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "unzipAndShow: ", e);
            if (getContext() != null) {
                ToastCompat.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the same list as unzipAndShow but without extracting; it is used on start when the
     * folder already exists, and the caller sets visibility.
     */
    private void loadLocalList(String url) {
        String listName = fileName(url).substring(0, fileName(url).indexOf(".zip"));
        List<File> fileList = FileUtils.listFilesInDir(unzipDir + File.separator + listName);
        List<String> netAnimationList = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            netAnimationList.add(fileList.get(i).getAbsolutePath());
        }
        mNetAnimationRvAdapter.setItemNames(netAnimationList);
        mNetAnimationRvAdapter.notifyDataSetChanged();
    }

    private void updateProgress(int progress) {
        mDownloadTextView.setText(progress + "%");
    }


    /**
     * Returns the text after the last slash, e.g. a/b/mobilo.zip gives mobilo.zip; with no slash,
     * lastIndexOf gives -1, so the whole string is returned.
     */
    private String fileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Bitmaps held by the adapter are released only when the fragment itself is destroyed, not
     * when only its view goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: mNetAnimationRvAdapter");
        if (mNetAnimationRvAdapter != null) {
            mNetAnimationRvAdapter.recycleBitmaps();
        }
    }

}
