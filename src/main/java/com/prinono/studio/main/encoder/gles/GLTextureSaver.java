/*
 * Extends the pass-through filter so it remembers the id of the last input texture seen in
 * onFrameAvailable, and holds an output texture id that callers set and read back. When a callback
 * is present, it is told each incoming texture id after the parent filter has handled that frame.
 */
package com.prinono.studio.main.encoder.gles;

import android.content.Context;

import com.prinono.studio.main.filter.base.PassThroughFilter;

/******************************************************************************
 * Description: 针对输入、输出纹理保存新增功能
 ******************************************************************************/
public class GLTextureSaver extends PassThroughFilter {
	private int frameTexture;
	private int outputTexture;
	private FrameAvailableCallback frameAvailableCallback = null;

	public GLTextureSaver(final Context context) {
		super(context);
		// Zero stands for "no output texture yet"; in OpenGL ES, texture name 0 is never a
		// generated texture.
		outputTexture = 0;
	}

	@Override
	public void onFrameAvailable(int texture) {
		// The parent processes the frame before the id is stored and the callback runs, so
		// getFrameTexture reports the most recent frame that has been passed on.
		super.onFrameAvailable(texture);
		frameTexture = texture;

		if(frameAvailableCallback != null)
			frameAvailableCallback.onTextureReady(texture);
	}

	public void setOutputTexture(int outputTexture)
	{
		this.outputTexture = outputTexture;
	}

	public int getOutputTexture()
	{
		return outputTexture;
	}

	public int getFrameTexture()
	{
		return frameTexture;
	}

	public interface FrameAvailableCallback {
		void onTextureReady(int textureID);
	}

}
