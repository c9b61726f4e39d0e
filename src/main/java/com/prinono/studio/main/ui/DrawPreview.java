/*
 * Paints the camera preview overlays onto a canvas: a recording countdown, a face-detection hint,
 * focus rings, a 3x3 grid, face boxes and a level crosshair. It also updates the video-time views
 * as a side effect. draw runs the helpers in a fixed order, so later ones paint over earlier ones.
 * Every helper shares one Paint and resets its color, style and size itself. startFocusing and
 * stopFocusing set the focus-animation state that drawFocusAnimation reads. drawFocusRing
 * publishes the focus-icon bounds into static fields of CameraPreviewActivity, and a delayed
 * runnable later zeroes them.
 */
package com.prinono.studio.main.ui;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.camera.s9.camera.R;
import com.image.singleselector.utils.DensityUtil;
import com.prinono.studio.main.camera.CameraEngine;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.util.StringUtils;

import java.util.Locale;

/**
 * 主要画预览界面的提示信息，如：录像时长、网格、水平仪、人脸检测框
 */
@SuppressWarnings("deprecation")
public class DrawPreview {
    /**
     * Holds the preview state, views and resources for every helper; release sets it to null.
     */
    public CameraPreviewActivity activity;

    /**
     * Shared by all helpers, so each one sets the color, style or text size it needs rather than
     * relying on earlier calls; text alignment stays CENTER once a text helper has set it.
     */
    private Paint paint;
    /**
     * 人脸提示时绘制的图标
     */
    private Bitmap smileBitmap;
    /**
     * 检测到人脸时绘制人脸边框
     */
    private Bitmap faceRectBitmap;
    /**
     * Icon drawn inside the focus ring when focus succeeds and the focus-shoot preference is on.
     */
    private Bitmap focusBitmap;
    /**
     * Reused for each face: it is set from the detection rect and then mapped in place into view
     * coordinates.
     */
    private final RectF faceRect = new RectF();
    /**
     * Covers the whole face-frame bitmap, so the bitmap is stretched to each mapped face
     * rectangle.
     */
    private Rect bitmapSrcRect = new Rect();
    private SharedPreferences preferences;
    /**
     * focusing and focusStartTime are set by startFocusing and cleared by stopFocusing;
     * drawFocusAnimation also clears focusing once 700 ms have passed.
     */
    private boolean focusing;
    private long focusStartTime;
    /**
     * Remaining time in timed mode, shown by updateVideoTimer. It drops by 1000 on each tick and
     * goes back to 10000 when no timed mode is active.
     */
    private long countdownMillis = 10000L;
    /**
     * Starts at 0, so the first updateVideoTimer call in a timed mode ticks at once.
     */
    private long lastTickTime = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * delayed reset runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Zeroes the focus-icon bounds that drawFocusRing publishes: left in accelX, top in accelY,
     * right in accelZ and bottom in focusRectBottom.
     */
    private Runnable resetFocusBounds = new Runnable() {
        @Override
        public void run() {
            CameraPreviewActivity.accelX=0;
            CameraPreviewActivity.accelY=0;
            CameraPreviewActivity.accelZ=0;
            CameraPreviewActivity.focusRectBottom=0;
        }
    };

    /**
     * Latched true when the camera view reports focus success. It stays true only while the
     * exposure seek bar is visible and is cleared on the first frame where the bar is hidden.
     */
    private boolean focusSuccess;

    /**
     * Decodes each bitmap once. bitmapSrcRect is rebuilt from the decoded face-frame size.
     */
    public DrawPreview(CameraPreviewActivity activity) {
        this.activity = activity;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Resources resources = activity.getResources();
        smileBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_smile);
        faceRectBitmap = BitmapFactory.decodeResource(resources, R.drawable.face_detection_rect);
        bitmapSrcRect = new Rect(0, 0, faceRectBitmap.getWidth(), faceRectBitmap.getHeight());

        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        focusBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_focus_take_pic);
    }


    /**
     * draw must not be called after release, because its first helper dereferences activity. The
     * focus ring and animation are skipped in both tilt-shift modes. updateVideoTimer runs after
     * drawVideoTime, so in timed modes its ticks overwrite the same TextView.
     */
    public void draw(Canvas canvas) {

        drawVideoTime(canvas);
        updateVideoTimer(canvas);
        if(!activity.isTiltShiftOn() && !activity.isTiltLineShift())
        {
            drawFocusRing(canvas);
            drawFocusAnimation(canvas);
        }
        drawFaceHint(canvas);
        drawGrid(canvas);
        drawCountdown(canvas);
        drawFaces(canvas);

        drawLevelIndicator(canvas);//此处加水平仪
    }

    /**
     * 绘制倒计时的时间
     */

    private void drawCountdown(Canvas canvas) {
        long period;
        Resources resources = activity.getResources();
        float scale = resources.getDisplayMetrics().density;

        if (activity.isCountdownRunning()) {
            // Rounds the remaining milliseconds up to whole seconds. For example, 2500 ms gives
            // (2500+999)/1000 = 3, and 1 ms gives 1. At or past the start time the result is 0 or
            // rounds toward 0, so nothing is drawn.
            period = (activity.getStartTime() - System.currentTimeMillis() + 999) / 1000;
            if (period > 0) {
                paint.setColor(resources.getColor(R.color.primary_color));
                paint.setTextSize(42 * scale + 0.5f);
                paint.setTextAlign(Paint.Align.CENTER);
                String s;
                // Values under a minute show as a bare number; 75 instead goes through
                // formatDuration and becomes "0:01:15".
                if (period<60){
                    s=period+"";
                }else {
                     s = formatDuration(period);
                }
                Rect rect = new Rect();
                paint.getTextBounds(s, 0, s.length(), rect);

                canvas.save();
                // The text baseline sits at the vertical center, so the clip band runs from one
                // text height plus 10 px above the center to 10 px below it.
                canvas.clipRect(0, canvas.getHeight() / 2 - rect.height() - 10,
                        canvas.getWidth(), (canvas.getHeight() / 2 + 10));
                canvas.drawText(s, canvas.getWidth() / 2, canvas.getHeight() / 2, paint);
                canvas.restore();
            }
        }
    }

    /**
     * 绘制人脸对焦提示
     */
    private void drawFaceHint(Canvas canvas) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String bgTmp = PreferenceKeys.beautyFaceliftLevelKey();
        String bgTmp2 = PreferenceKeys.beautyBigeyesLevelKey();
        int BFrad = sharedPrefs.getInt(bgTmp, 0);
        int BErad = sharedPrefs.getInt(bgTmp2, 0);
        // The hint shows only when the filter mode is on and no beauty, effect, facelift or
        // big-eyes adjustment is active. The filter type must also be the first enum constant. The
        // two level preferences default to 0, which means off.
        if (!activity.isFilterEnabled() || CameraApplication.beautyActive
                || BFrad!=0 || BErad!=0 || CameraApplication.effectActive
                || activity.getRender().getFilterType().ordinal() != 0) return;
        Resources resources = activity.getResources();

        float scale = resources.getDisplayMetrics().density;

        paint.setTextSize(13 * scale + 0.5f);
        paint.setColor(Color.WHITE);
        String s = resources.getString(R.string.face_recognition_failed_1);

        Rect rect = new Rect();
        paint.getTextBounds(s, 0, s.length(), rect);
        paint.setTextAlign(Paint.Align.CENTER);

        canvas.save();
        // Layout from the bottom up: the text baseline sits 13 dp above the center and the smile
        // icon sits above the text with a 10 px gap. The clip runs from the icon top to 10 px
        // below the baseline.
        canvas.clipRect(0.0f,
                (canvas.getHeight() / 2 - rect.height() - smileBitmap.getHeight() - 10 - DensityUtil.dpToPx(CameraApplication.getContext(),13)),
                canvas.getWidth(),
                (canvas.getHeight() / 2 + 10 - DensityUtil.dpToPx(CameraApplication.getContext(),13)));
        canvas.drawText(s, canvas.getWidth() / 2,
                canvas.getHeight() / 2 - DensityUtil.dpToPx(CameraApplication.getContext(),13),
                paint);
        canvas.drawBitmap(smileBitmap,
                (canvas.getWidth() - smileBitmap.getWidth()) / 2,
                canvas.getHeight() / 2 - rect.height() - smileBitmap.getHeight() - 10
                        - DensityUtil.dpToPx(CameraApplication.getContext(),13),
                paint);
        canvas.restore();
    }

    /**
     * 绘制视频录像的时长
     */
    private void drawVideoTime(Canvas canvas) {
        // The panel follows isRecording. The duration in milliseconds is divided down to whole
        // seconds, and it is only rewritten while exposure is unlocked, so locking exposure
        // freezes the shown time.
        View videoTime = activity.findViewById(R.id.ll_video_time);
        if (activity.isRecording()) {
            CameraView cv = activity.getCameraView();
            String textFormat;
            if (!CameraPreviewActivity.exposureLocked) {
                textFormat = StringUtils.formatSeconds(cv.getRecordingDuration() / 1000);

                ((TextView) activity.findViewById(R.id.tv_video_time)).setText(textFormat);
            }
            videoTime.setVisibility(View.VISIBLE);
        } else {
            videoTime.setVisibility(View.GONE);
        }
    }


    /**
     * 定时模式下在录像时长控件上每秒显示一次倒计时
     */
    private void updateVideoTimer(Canvas canvas) {
        if (((boolean) CameraApplication.timedRecording) || ((boolean) CameraApplication.timedCapture)) {
            View videoTime = activity.findViewById(R.id.ll_video_time);
            TextView tv = (TextView) activity.findViewById(R.id.tv_video_time);
            videoTime.setVisibility(View.VISIBLE);
            // Ticks are driven by draw calls, so the countdown advances only while frames are
            // drawn and at most once per 1000 ms. The value is shown before it is decremented, so
            // the first tick displays 10 seconds.
            if (System.currentTimeMillis() - lastTickTime > 1000) {
                tv.setText(StringUtils.formatSeconds(countdownMillis / 1000));
                lastTickTime = System.currentTimeMillis();
                countdownMillis -= 1000;
            }
        } else {
            // Resets the countdown so the next timed session starts again from 10 seconds.
            countdownMillis = 10000L;
        }
    }

    /**
     * Ignored while an animation is already running, so repeated calls do not restart its clock.
     * Non-auto focus never starts it.
     */
    public void startFocusing(boolean autoFocus) {
        if (autoFocus && !focusing) {
            focusing = true;
            focusStartTime = System.currentTimeMillis();
        }
    }

    public void stopFocusing() {
        focusing = false;
        focusStartTime = 0;
    }

    /**
     * 对焦时绘制圆环，对焦成功与失败使用不同颜色；有触摸对焦点时画在该点，否则画在画面中心
     */
    private void drawFocusRing(Canvas canvas) {
        Resources resources = activity.getResources();
        float scale = resources.getDisplayMetrics().density;
        CameraView cameraView = activity.getCameraView();
        long focusTime = cameraView.getFocusElapsed();
        if (activity.isBusy) {
            return;
        }
        View sbExposure = activity.findViewById(R.id.sb_exposure);
        // With no focus state and no exposure bar, there is no ring to draw, so the published icon
        // bounds are cleared at once.
        if (!(cameraView.isFocusing() || cameraView.isFocusSuccess() || cameraView.isFocusFailed())
                && sbExposure.getVisibility() != View.VISIBLE) {

            CameraPreviewActivity.accelX=0;
            CameraPreviewActivity.accelY=0;
            CameraPreviewActivity.accelZ=0;
            CameraPreviewActivity.focusRectBottom=0;
            return;
        }

        if (focusTime > 0) {
            float start = 40 * scale + 0.5f;
            float end = 45 * scale + 0.5f;
            float radius = start;
            if (focusTime > 0) {
                // rate is elapsed/500, clamped to 1, and the radius is end*(1-2r) + 2r*start. At
                // density 1 (start 40.5, end 45.5), 0 ms gives 45.5, 250 ms gives 40.5, and 500 ms
                // or more gives 35.5, so the ring shrinks and then holds.
                float rate = (focusTime / (float) 500);
                if (rate > 1) {
                    rate = 1;
                }
                radius = end * (1 - rate * 2) + (rate * 2) * start;
            }
            if (cameraView.isFocusSuccess()) {
                focusSuccess = true;
                paint.setColor(resources.getColor(R.color.color_focus_success));
            }else if (cameraView.isFocusFailed()) {
                paint.setColor(resources.getColor(R.color.color_focus_failed));
            } else {
                paint.setColor(Color.WHITE);
            }

            // The latched success color wins over the current state while the exposure bar is
            // visible; otherwise the latch is cleared.
            if (focusSuccess && sbExposure.getVisibility() == View.VISIBLE) {
                paint.setColor(resources.getColor(R.color.color_focus_success));
            } else {
                focusSuccess = false;
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            Point realPoint;
            if (cameraView.isTouchFocusing()) {
                Pair<Integer, Integer> handlePoint = cameraView.getTouchFocusPoint();
                realPoint = new Point(handlePoint.first, handlePoint.second);
            } else {
                realPoint = new Point(canvas.getWidth() / 2, canvas.getHeight() / 2);
            }
            // The clip is the ring's bounding square plus 10 px on each side, so the stroke is not
            // cut off.
            canvas.save();
            //增大清除区域
            canvas.clipRect((float) realPoint.x - radius - 10,
                    (float) realPoint.y - radius - 10,
                    (float) realPoint.x + radius + 10,
                    (float) realPoint.y + radius + 10);
            canvas.drawCircle((float) realPoint.x, (float) realPoint.y, radius, paint);
            canvas.restore();

            // These outer bounds, including the 10 px margin, are what gets published to the
            // static fields below.
            float leftPoint=(float) realPoint.x - radius - 10;
            float top=(float) realPoint.y - radius - 10;
            float right=(float) realPoint.x + radius + 10;
            float bottom=(float) realPoint.y + radius + 10;
            // The icon is inset 20 dp from the ring's inner square. At density 1 with radius 35.5
            // that leaves a 31 px square. The first branch handles a live success report; the
            // second handles the latched success while the exposure bar is shown. Both need the
            // preview to be not ready and the focus-shoot preference on (default true).
            if (((cameraView.isFocusSuccess())&&(!CameraPreviewActivity.isPreviewReady() && preferences.getBoolean(PreferenceKeys.photoFocusShootKey(), true)))) {
                int padding=ConvertUtils.dp2px(20);
                float left = (float) realPoint.x - radius;
                float innerTop = (float) realPoint.y - radius;
                float innerRight = (float) realPoint.x + radius;
                float innerBottom = (float) realPoint.y + radius;
                canvas.drawBitmap(focusBitmap,null, new RectF(left + padding, innerTop + padding, innerRight - padding, innerBottom - padding), paint);
                CameraPreviewActivity.accelX=leftPoint;
                CameraPreviewActivity.accelY=top;
                CameraPreviewActivity.accelZ=right;
                CameraPreviewActivity.focusRectBottom=bottom;
            }else if (focusSuccess&&sbExposure.getVisibility() == View.VISIBLE) {

                if (!CameraPreviewActivity.isPreviewReady() &&preferences.getBoolean(PreferenceKeys.photoFocusShootKey(), true)) {
                    int padding=ConvertUtils.dp2px(20);
                    float left = (float) realPoint.x - radius;
                    float innerTop = (float) realPoint.y - radius;
                    float innerRight = (float) realPoint.x + radius;
                    float innerBottom = (float) realPoint.y + radius;
                    canvas.drawBitmap(focusBitmap,null, new RectF(left + padding, innerTop + padding, innerRight - padding, innerBottom - padding), paint);
                    CameraPreviewActivity.accelX=leftPoint;
                    CameraPreviewActivity.accelY=top;
                    CameraPreviewActivity.accelZ=right;
                    CameraPreviewActivity.focusRectBottom=bottom;
                }
            }

            // Restores FILL, because later helpers draw text and rely on a filled paint.
            paint.setStyle(Paint.Style.FILL);

            // Each frame that sees success posts another reset: after 1100 ms, or after 3100 ms
            // when focus-shoot is on and the preview is not ready. None of these are removed here.
            if (cameraView.isFocusSuccess()) {
                long removeTime=1100;
                if (preferences.getBoolean(PreferenceKeys.photoFocusShootKey(), true)) {
                    if (!CameraPreviewActivity.isPreviewReady()){
                        removeTime=3100;
                    }
                }
                handler.postDelayed(resetFocusBounds, removeTime);
            }


        }
    }

    /**
     * 连续对焦圆环的绘制
     */
    private void drawFocusAnimation(Canvas canvas) {
        if (!activity.isTiltShiftOn() && !activity.isTiltLineShift()) {
            CameraEngine engine = activity.getCameraView().getCameraEngine();
            Resources resources = activity.getResources();
            float scale = resources.getDisplayMetrics().density;
            if (engine != null && focusing) {
                long currentTime = System.currentTimeMillis();
                long duration = currentTime - focusStartTime;
                // The animation ends on its own after 700 ms. It is drawn white for the first 500
                // ms and in the success color for the last 200 ms. It is always centered on the
                // canvas and uses the same radius formula as drawFocusRing.
                if (duration > 700) {
                    focusing = false;
                    return;
                }
                float x = canvas.getWidth() / 2.0f;
                float y = canvas.getHeight() / 2.0f;
                float start = 40 * scale + 0.5f;
                float end = 45 * scale + 0.5f;
                float rate = (duration / (float) 500);
                if (rate > 1) {
                    rate = 1;
                }
                float radius = end * (1 - rate * 2) + (rate * 2) * start;
                if (duration <= 500) {
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(resources.getColor(R.color.color_focus_success));
                }
                paint.setStrokeWidth(2);
                paint.setStyle(Paint.Style.STROKE);
                canvas.save();
                //增大清除区域
                canvas.clipRect(x - radius - 10, y - radius - 10, x + radius + 10, y + radius + 10);
                canvas.drawCircle(x, y, radius, paint);
                canvas.restore();
                paint.setStyle(Paint.Style.FILL);
            }
        }
    }

    /**
     * 绘制3x3网格线
     */
    private void drawGrid(Canvas canvas) {
        // Only the value "preference_grid_3x3" draws anything. Any other stored value, including
        // the default, leaves the canvas untouched.
        String value = PreferenceManager.getDefaultSharedPreferences(activity).getString(PreferenceKeys.gridKey(), "preference_grid_none");
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        float width_sep;
        float height_sep;
        if (value.equals("preference_grid_3x3")) {
            // Half-transparent white. On a 1080 px wide canvas the vertical lines fall at 360 and
            // 720 px.
            paint.setColor(0x80ffffff);
            width_sep = width / 3.0f;
            height_sep = height / 3.0f;
            canvas.drawLine((width_sep), 0, width_sep, height, paint);
            canvas.drawLine((2 * width_sep), 0, (2 * width_sep), height, paint);
            canvas.drawLine(0, (height_sep), width, height_sep, paint);
            canvas.drawLine(0, (2 * height_sep), width, (2 * height_sep), paint);
        }

    }
    /**
     * Splits whole seconds into hours, minutes and seconds. 3725 gives s=5 and m=62, which become
     * h=1 and m=2, so the result is "1:02:05". Hours are not zero-padded.
     */
    private String formatDuration(long sec){
        long s = sec % 60 ;
        long m = sec / 60 ;

        long h = m / 60 ;
        m = m % 60 ;
        return h + ":" + String.format(Locale.getDefault(),"%02d",m)+":"+String.format(Locale.getDefault(),"%02d",s);
    }
    /**
     * draw the face rect, if recognize successfully.
     */
    private void drawFaces(Canvas canvas) {
        CameraView cv = activity.getCameraView();
        CameraEngine.Face[] faces = activity.getCameraView().getFaces();
        // Face boxes are drawn only outside filter mode, and only for faces with a score of 50 or
        // more.
        if (faces == null|| activity.isFilterEnabled()) {
            return;
        }

        Resources resources = activity.getResources();
        paint.setColor(resources.getColor(R.color.primary_color));
        paint.setStyle(Paint.Style.STROKE);
        for (CameraEngine.Face face : faces) {
            try {
                if (face.score >= 50) {
                    faceRect.set(face.rect);
                    //把人脸识别的rect转为屏幕显示的图像的rect；因为显示的是预览取景
                    //frame的缩放图
                    cv.getPreviewMatrix().mapRect(faceRect);
                    canvas.save();
                    canvas.clipRect(faceRect);
                    canvas.drawBitmap(faceRectBitmap, bitmapSrcRect, faceRect, paint);
                    canvas.restore();
                }
            } catch (Exception ignored) {
            }

        }
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawLevelIndicator(Canvas canvas) {

        // Off by default. When on, it also calls rotateControls on the main UI every frame.
        boolean showIndicator = preferences.getBoolean(PreferenceKeys.straightenKey(), false);
        if (!showIndicator || activity == null) return;
        Resources resources = activity.getResources();
        float scale = resources.getDisplayMetrics().density;
        activity.getMainUi().rotateControls();
        double level = activity.zoomLevel;
        int radius = (int) (50 * scale + 0.5f);
        // The crosshair is turned by the negated zoomLevel2. In 90 and 270 degree display
        // rotations it is turned a further -90 degrees.
        double angle = -activity.zoomLevel2;
        int display_orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
        double angle2 = angle;
        switch (display_orientation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                angle2 -= 90.0;
                break;
            default:
                break;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int centre_x = width / 2;
        int centre_y = height / 2;

        // Yellow when |zoomLevel| is at most 1.0, white otherwise.
        boolean draw_indicator = Math.abs(level) <= 1.0;

        canvas.save();
        canvas.rotate((float) angle2, (float) (centre_x), (float) (centre_y));
        paint.setStyle(Paint.Style.STROKE);
        if (draw_indicator) {
            paint.setColor(Color.YELLOW);
        } else {
            paint.setColor(Color.WHITE);
        }
        paint.setStrokeWidth(3);

        if (showIndicator) {
            // At density 2 the radius is 100, so the clip is 400x200 px around the center. The
            // horizontal arms run from 200 to 50 px off center, the vertical arms from 100 to 50
            // px, and the circle has radius 50.
            canvas.clipRect(new RectF((float) (centre_x - 2 * radius), (float) (centre_y - radius), (float) (centre_x + 2 * radius),
                    (float) (centre_y + radius)));
            int len = radius / 2;
            canvas.drawLine((float) (centre_x - 2 * radius), (float) centre_y, (float) (centre_x - len), (float) centre_y, paint);
            canvas.drawLine((float) centre_x, (float) (centre_y - radius), (float) centre_x, (float) (centre_y - len), paint);
            canvas.drawCircle((float) centre_x, (float) centre_y, (float) (len), paint);
            canvas.drawLine((float) (centre_x + len), (float) centre_y, (float) (centre_x + 2 * radius), (float) centre_y, paint);
            canvas.drawLine((float) centre_x, (float) (centre_y + len), (float) centre_x, (float) (centre_y + radius), paint);
        }
        // Restores full opacity and FILL style for whoever uses the shared paint next.
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        canvas.restore();
    }

    /**
     * Drops the activity reference; after this, draw must not run.
     */
    public void release()
    {
        if(activity!=null)
        {
            activity=null;
        }
    }

}
