/*
 * Infers blinks, an open mouth and a narrowed mouth from the landmark points of the first face.
 * setFaceData must supply the current frame's landmarks before any check. detectBlink keeps the
 * previous eye ratio between calls, so it compares consecutive frames.
 */
package com.prinono.studio.main.shader.openglfilter.detector;

import android.graphics.PointF;

public class FaceActionDetector {

    public int faceCount = 0;
    public PointF[][] landmarks = null;
    double lastEyeRatio = 0;
    boolean blinkDetected = false;


    public void setFaceData(int faceCount, PointF[][] landmarks) {
        this.faceCount = faceCount;
        this.landmarks = landmarks;
    }

    public boolean detectBlink() {
        blinkDetected = false;

        if (faceCount > 0) {

            // Only the first face is read, and it needs at least 47 points for indices up to 46.
            PointF[] facePoints = landmarks[0];
            double leftx = (facePoints[39].x + facePoints[36].x) * 0.5;
            double lefty = (facePoints[39].y + facePoints[36].y) * 0.5;
            double width = Math.sqrt(Math.pow(leftx - facePoints[43].x, 2) + Math.pow(lefty - facePoints[43].y, 2));
            double height = Math.sqrt(Math.pow(facePoints[46].x - facePoints[43].x, 2) + Math.pow(facePoints[46].y - facePoints[43].y, 2));
            double ratio = width / height;
            // A blink is a rise of more than 15% over the previous frame's ratio: 2.0 then 2.4 is
            // 20% and counts. The first call, with the ratio still 0, only stores its value.
            if ((lastEyeRatio != 0) && (((ratio - lastEyeRatio) / lastEyeRatio) > 0.15)) {//相邻两次检测的比值变化超过0.15时，认为发生了眨眼动作
                blinkDetected = true;
            }

            lastEyeRatio = ratio;
        }
        return blinkDetected;
    }

    //检测嘴巴张开
    public boolean isMouthOpen() {
        if ((landmarks[0] == null))
            return false;

        // The mouth counts as open when the 93–87 distance is more than 0.6 of the 90–84 distance,
        // for example 7 against 10.
        if (pointDistance(93, 87) > pointDistance(90, 84) * 0.6)
            return true;
        else
            return false;
    }

    double pointDistance(int i, int j) {
        return Math.sqrt(Math.pow(landmarks[0][i].x - landmarks[0][j].x, 2) +
                Math.pow(landmarks[0][i].y - landmarks[0][j].y, 2));
    }

    //检测嘴巴变窄
    public boolean isMouthNarrow() {
        if ((landmarks[0] == null))
            return false;

        // The mouth counts as narrow only strictly between 0.3 and 0.5, for example 4 against 10,
        // which gives 0.4.
        float ratio = ((float) pointDistance(93, 87) / (float) pointDistance(90, 84));
        if (ratio > 0.3 && ratio < 0.5)
            return true;
        else
            return false;
    }
}
