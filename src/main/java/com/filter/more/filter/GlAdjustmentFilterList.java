/*
 * Runs a chain of filters over one input texture by ping-ponging between two offscreen textures
 * that share a single framebuffer and a depth renderbuffer. The caller sets width and height
 * first, then calls setup (or rebuild, which also reinitialises each filter's program) to create
 * the GL objects while keeping the caller's current bindings intact. Each draw walks the period
 * list in order, rendering pass N into textures[N % 2] from the output of pass N-1, and returns
 * the last texture written. setSize hands the input size to every filter and to the per-pass
 * texture storage.
 */
package com.filter.more.filter;

import android.opengl.GLES20;
import android.util.Log;

import com.filter.more.EFramebufferObject;
import com.filter.more.EglUtil;
import com.util.egl.GlFilterPeriod;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.opengl.GLES20.*;

/**
 * GL調整フィルターリスト
 */

public class GlAdjustmentFilterList {

    /**
     * Iteration works on a snapshot, so a period added while draw or setSize is looping takes
     * effect on the next call.
     */
    protected final List<GlFilterPeriod> periods = new CopyOnWriteArrayList<>();

    protected int width;

    protected int height;

    protected boolean ready = false;

    /**
     * Two textures are enough for ping-pong, since one is read while the other is written.
     */
    protected int textureCount = 2;
    protected int[] framebuffers;
    protected int[] renderbuffers;
    protected int[] textures;
    protected int passIndex = 0;
    private int inputWidth;
    private int inputHeight;
    private boolean enabled = true;

    public GlAdjustmentFilterList() {
        framebuffers = new int[1];
        renderbuffers = new int[1];
        textures = new int[textureCount];

        //デフォルトで一つのフィルタを作成
        periods.add(0, new GlFilterPeriod(0L, 600000000L, new GlFilter()));
        // Holds -1 until setup generates a real framebuffer name.
        framebuffers[0] = -1;
    }

    public boolean setup() {

        int[] max = new int[1];
        Log.d("GlFilterList", "setup: ....");
        // 最大テクスチャサイズチェック
        glGetIntegerv(GL_MAX_TEXTURE_SIZE, max, 0);
        // Both limits are checked because the same width and height size the textures and the
        // depth renderbuffer; a 4096-wide target fails on a device reporting 2048.
        if (width > max[0] || height > max[0]) {
            throw new IllegalArgumentException("GL_MAX_TEXTURE_SIZE " + max[0]);
        }

        glGetIntegerv(GL_MAX_RENDERBUFFER_SIZE, max, 0);
        if (width > max[0] || height > max[0]) {
            throw new IllegalArgumentException("GL_MAX_RENDERBUFFER_SIZE " + max[0]);
        }

        // 現在のフレームバッファオブジェクトを保存する
        glGetIntegerv(GL_FRAMEBUFFER_BINDING, max, 0);
        // The saved bindings are restored at the end, so setup can run without disturbing what the
        // caller had bound.
        int lastFrameBuffer = max[0];

        // 現在のレンダーバッファオブジェクトを保存する
        glGetIntegerv(GL_RENDERBUFFER_BINDING, max, 0);
        int lastRenderBuffer = max[0];

        // 現在のテクスチャバインディングを保存する
        glGetIntegerv(GL_TEXTURE_BINDING_2D, max, 0);
        int lastTexture = max[0];

        // フレームバッファIDを作成
        glGenFramebuffers(1, framebuffers, 0);
        // レンダーバッファIDを生成します
        glGenRenderbuffers(1, renderbuffers, 0);

        //テクスチャIDを作成します
        createTextures();

        // The storage and attachment calls below act on whatever is currently bound, so these
        // binds must come first.
        glBindFramebuffer(GL_FRAMEBUFFER, framebuffers[0]);
        glBindRenderbuffer(GL_RENDERBUFFER, renderbuffers[0]);
        //デプスバッファ用のストレージを割り当てる
        glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT16, width, height);

        //バインド中のテクスチャのサンプラーを設定
        EglUtil.setupSampler(GL_TEXTURE_2D, GL_LINEAR, GL_NEAREST);
        //GL_RGBA 4つコンポーネント (赤、緑、青、アルファ）をサポートするフォーマット。
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);

        //フレームバッファとテクスチャ ユニットをリンクします
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, textures[0], 0);
        //フレームバッファにレンダーバッファをアタッチします。
        glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, renderbuffers[0]);

        // 復元フレームバッファ オブジェクト、レンダーバッファ オブジェクト、テクスチャ バインディング
        glBindFramebuffer(GL_FRAMEBUFFER, lastFrameBuffer);
        glBindRenderbuffer(GL_RENDERBUFFER, lastRenderBuffer);
        glBindTexture(GL_TEXTURE_2D, lastTexture);

        return false;
    }

    private void createTextures() {
        // Each texture gets RGBA storage at width by height with clamped edges and linear
        // filtering; draw later reallocates storage at the input size.
        glGenTextures(textureCount, textures, 0);

        for (int i = 0; i < textureCount; i++) {
            //テクスチャをバインドする
            glBindTexture(GL_TEXTURE_2D, textures[i]);
            //GL_RGBA 4つコンポーネント (赤、緑、青、アルファ）をサポートするフォーマット。
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);

            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
            //拡大フィルタ
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            //縮小フィルタ
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        }
    }

    public void addPeriod(GlFilterPeriod period) {
        // Inserting at the front means periods run newest first, and the constructor's default
        // period ends up last.
        periods.add(0, period);
    }

    public List<GlFilterPeriod> getPeriods() {
        return periods;
    }

    public int draw(int srcTexture, EFramebufferObject fbo, long presentationTimeUs, Map<String, Integer> programHandleMap) {
        Log.d("GlFilterList", "draw: presentationTimeUs = " + presentationTimeUs);
        // Reset per frame so the first period reads srcTexture.
        passIndex = 0;
        for (GlFilterPeriod period : periods) {
            //フレーム バッファはテクスチャ ID にレンダー
            glBindFramebuffer(GL_FRAMEBUFFER, framebuffers[0]);
            //カラーアタッチメント0に出力先テクスチャを設定
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, textures[passIndex % 2], 0);
            //出力先テクスチャをバインド
            glBindTexture(GLES20.GL_TEXTURE_2D, textures[passIndex % 2]);
            // 入力サイズでテクスチャ領域を確保
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, inputWidth, inputHeight, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);
            //ビューポートを設定
            glViewport(0, 0, width, height);

            // Each filter gets the frame time, the texture array and the framebuffer array before
            // it draws.
            period.filter.setTime(presentationTimeUs);
            period.filter.setFrameBufferIds(textures);
            period.filter.setRenderBufferIds(framebuffers);
            // 最初のパスは入力テクスチャ、以降は前のパスの出力を使う
            if (passIndex == 0) {
                period.filter.drawFrame(srcTexture, fbo, programHandleMap);
            } else {
                // With three periods, pass 0 writes textures[0] from srcTexture, pass 1 reads
                // textures[0] into textures[1], and pass 2 reads textures[1] into textures[0].
                period.filter.drawFrame(textures[(passIndex - 1) % 2], fbo, programHandleMap);
            }
            ++passIndex;
        }

        // With an empty list no pass ran, and textures[0] is returned; otherwise three passes give
        // (3-1)%2 = 0, the texture written last.
        if (passIndex == 0) {
            return textures[0];
        } else {
            return textures[(passIndex - 1) % 2];
        }
    }

    public void setSize(int width, int height) {
        // The input size only feeds the per-pass glTexImage2D in draw; width and height still
        // drive the viewport and setup.
        inputWidth = width;
        inputHeight = height;
        for (GlFilterPeriod period : periods) {
            period.filter.setViewSize(width, height);
        }
    }

    /**
     * Programs are recreated before setup generates new framebuffer, renderbuffer and texture
     * names, so a current GL context is needed.
     */
    public void rebuild() {
        for (GlFilterPeriod period : periods) {
            period.filter.initProgram();
        }
        setup();
    }
    public void setWidth(int width) {
        this.width = width;

    }
    public void setHeight(int height) {
        this.height = height;
    }
}
