/*
 * Keeps the editor's one open draft as public static state shared by every caller in the process.
 * That state covers a name, saved and modified flags, playback speed and volumes, cover and
 * background pictures, and one list per element kind: filters, adjustments, image, Lottie, text
 * and bubble-text stickers, music and video clips. Most of these lists are followed by an int
 * index. The nested beans are mutable field holders; only the two filter beans add behaviour,
 * writing themselves to a Parcel, ordering by start time and matching by name. Nothing here resets
 * the state, so starting or loading a draft means callers overwrite the fields themselves, and
 * loadAssetBitmap is a standalone helper for decoding pictures from the app's assets.
 */
package com.prinono.studio.editor.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;

public class DraftConfig {
    public static String draftName = "";
    /**
     * isSaved and isModified are set independently; no code here changes one when the other
     * changes, so a caller that saves decides itself whether isModified goes back to false.
     */
    public static boolean isSaved = false;
    public static boolean isModified = false;
    /** The editor opened a saved draft; the original sound's volume (0..1); the background picture. */
    public static boolean isFromDraft = false;
    public static float videoVolume = 1;
    public static String backGroundBitmapUrl = null;
    /**
     * Each int index in this class, currentIndex and selectedIndex included, is stored beside its
     * list but never read or bounds-checked here; callers keep each pair consistent, and index 0
     * on an empty list is the starting state.
     */
    public static ArrayList<String> draftPaths = new ArrayList<>();
    public static int currentIndex = 0;
    /**
     * 1.0F is the unscaled rate; this class only stores the value and applies nothing.
     */
    public static float playbackSpeed = 1.0F;
    public static int selectedIndex = 0;
    /**
     * Holds -1 until a caller stores a time.
     */
    public static long lastEditTime = -1;
    public static String coverPath = null;
    /**
     * Starts at 1 even though videoInfos starts empty; it is not derived from that list and has to
     * be updated by whoever changes the clips.
     */
    public static int videoTrackCount = 1;
    /**
     * Starts at 0 while videoVolume starts at 1; the two are independent, and neither is clamped
     * to a range here.
     */
    public static float musicVolume = 0;
    public static int musicIndex = 0;
    /**
     * fxFilters and fxFiltersBackup are two separate list objects; nothing here copies one into
     * the other, so a caller that wants a restore point has to copy the items itself.
     */
    public static ArrayList<FxFilterBean> fxFilters = new ArrayList<>();
    public static ArrayList<FxFilterBean> fxFiltersBackup = new ArrayList<>();
    public static int fxFilterIndex = 0;
    /**
     * The same pairing of a working list and a separate backup list, used for art filters.
     */
    public static ArrayList<ArtFilterBean> artFilters = new ArrayList<>();
    public static ArrayList<ArtFilterBean> artFiltersBackup = new ArrayList<>();
    public static int artFilterIndex = 0;
    /**
     * Adjust filters have a working list only, with no backup list beside it.
     */
    public static ArrayList<AdjustFilterBean> adjustFilters = new ArrayList<>();
    public static int adjustFilterIndex = 0;
    /**
     * Each sticker kind lives in its own list with its own index, so no single ordering across the
     * image, Lottie, text and bubble-text kinds is kept here.
     */
    public static ArrayList<StickerViewBean> stickers = new ArrayList<>();
    public static int stickerIndex = 0;
    public static ArrayList<LottieStickerViewBean> lottieStickers = new ArrayList<>();
    public static int lottieStickerIndex = 0;
    public static ArrayList<TextStickerViewBean> textStickers = new ArrayList<>();
    public static int textStickerIndex = 0;
    public static ArrayList<BubbleTextStickerViewBean> bubbleTextStickers = new ArrayList<>();
    public static int bubbleTextStickerIndex = 0;
    public static ArrayList<MusicInfoBean> musicInfos = new ArrayList<>();
    public static int musicInfoIndex = 0;
    /**
     * videoInfos is the only list with no index field beside it.
     */
    public static ArrayList<VideoInfoBean> videoInfos = new ArrayList<>();
    /**
     * 加载资源文件中的图片，失败时返回 null
     */
    public static Bitmap loadAssetBitmap(Context context, String name) {
        // The name is a path relative to the app's assets folder; an IOException from open or
        // close is caught and never reaches the caller.
        AssetManager am = context.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream is = am.open(name);
            // decodeStream returns null for data it cannot decode, so an unreadable picture also
            // reaches the caller as null without an exception.
            bitmap = BitmapFactory.decodeStream(is);
            // bitmap is assigned before close, so if close throws, the catch falls through and the
            // decoded bitmap is still returned.
            is.close();
        } catch (IOException e) {
            // do nothing
        }
        return bitmap;
    }

    /**
     * FxFilter滤镜
     */
    public static class FxFilterBean implements Parcelable,
            Comparator<FxFilterBean> {
        // 滤镜应用的起始时间
        public long fxFilterStartTime = 0;
        // 滤镜应用的终止时间
        public long fxFilterEndTime = 0;
        // 滤镜的类型
        public String fxFilterTypeName = "";
        // 滤镜的名字
        public String fxFilterName = "";

        /**
         * A raw Creator whose createFromParcel and newArray forward to typed helpers, so the
         * Parcel constructor below is the only place that fixes the read order.
         */
        public static final Parcelable.Creator<FxFilterBean> CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel in) {
                return readFromParcel(in);
            }

            @Override
            public Object[] newArray(int size) {
                return createArray(size);
            }

            public FxFilterBean readFromParcel(Parcel in) {
                return new FxFilterBean(in);
            }

            public FxFilterBean[] createArray(int size) {
                return (new FxFilterBean[size]);
            }
        };

        /**
         * The no-arg constructor keeps the field defaults of zero times and empty names; such an
         * instance can also serve as the comparator, since compare reads only its arguments.
         */
        public FxFilterBean() {
        }

        // 反序列化
        protected FxFilterBean(Parcel in) {
            // Reads two longs and then two strings, the exact order writeToParcel writes; change
            // both sides together or every later field is misread. readString may yield null, so a
            // round trip can carry a null name into equals.
            this.fxFilterStartTime = in.readLong();
            this.fxFilterEndTime = in.readLong();
            this.fxFilterTypeName = in.readString();
            this.fxFilterName = in.readString();
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written into the Parcel.
            return 0;
        }

        // 序列化
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeLong(this.fxFilterStartTime);
            out.writeLong(this.fxFilterEndTime);
            out.writeString(this.fxFilterTypeName);
            out.writeString(this.fxFilterName);
        }


        // 按照时间升序进行排序
        @Override
        public int compare(FxFilterBean lhs, FxFilterBean rhs) {
            // Nulls sort before any bean. Non-null beans order only by fxFilterStartTime, so
            // starts of 500 and 200 give 1, and two filters both starting at 300 give 0 whatever
            // their end times or names.
            if (lhs == null && rhs == null) {
                return 0;
            } else if (lhs == null) {
                return -1;
            } else if (rhs == null) {
                return 1;
            }
            try {
                if (lhs.fxFilterStartTime > rhs.fxFilterStartTime) {
                    return 1;
                } else if (lhs.fxFilterStartTime < rhs.fxFilterStartTime) {
                    return -1;
                } else if (lhs.fxFilterStartTime == rhs.fxFilterStartTime) {
                    return 0;
                }
                return 0;
            } catch (Exception e) {
                return 0;
            }

        }

        // 内容是否相等
        @Override
        public boolean equals(Object obj) {
            // Equality rests on the exact runtime class and fxFilterName alone; times and type are
            // ignored, so a filter moved on the timeline still equals its earlier copy. If this
            // bean's name is null, the equals call throws inside the try and the catch returns
            // false, even when the other name is also null.
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            FxFilterBean other = (FxFilterBean) obj;
            try {
                if (!fxFilterName.equals(other.fxFilterName)) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }

            return true;
        }

    }

    /**
     * ArtFilter滤镜
     */
    public static class ArtFilterBean implements Parcelable,
            Comparator<ArtFilterBean> {
        // 滤镜应用的起始时间
        public long artFilterStartTime = 0;
        // 滤镜应用的终止时间
        public long artFilterEndTime = 0;
        // 滤镜的类型
        public String artFilterTypeName = "";
        // 滤镜的名字
        public String artFilterName = "";

        /**
         * Same scheme as the FxFilterBean creator: the Parcel constructor below fixes the read
         * order.
         */
        public static final Parcelable.Creator<ArtFilterBean> CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel in) {
                return readFromParcel(in);
            }

            @Override
            public Object[] newArray(int size) {
                return createArray(size);
            }

            public ArtFilterBean readFromParcel(Parcel in) {
                return new ArtFilterBean(in);
            }

            public ArtFilterBean[] createArray(int size) {
                return (new ArtFilterBean[size]);
            }
        };

        public ArtFilterBean() {
        }

        // 反序列化
        protected ArtFilterBean(Parcel in) {
            // Two longs and then two strings, matching the order writeToParcel writes below.
            this.artFilterStartTime = in.readLong();
            this.artFilterEndTime = in.readLong();
            this.artFilterTypeName = in.readString();
            this.artFilterName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        // 序列化
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeLong(this.artFilterStartTime);
            out.writeLong(this.artFilterEndTime);
            out.writeString(this.artFilterTypeName);
            out.writeString(this.artFilterName);
        }


        // 按照时间升序进行排序
        @Override
        public int compare(ArtFilterBean lhs, ArtFilterBean rhs) {
            // Nulls first, then ordered by artFilterStartTime only; equal starts compare as 0
            // whatever the end times or names.
            if (lhs == null && rhs == null) {
                return 0;
            } else if (lhs == null) {
                return -1;
            } else if (rhs == null) {
                return 1;
            }
            try {
                if (lhs.artFilterStartTime > rhs.artFilterStartTime) {
                    return 1;
                } else if (lhs.artFilterStartTime < rhs.artFilterStartTime) {
                    return -1;
                } else if (lhs.artFilterStartTime == rhs.artFilterStartTime) {
                    return 0;
                }
                return 0;
            } catch (Exception e) {
                return 0;
            }

        }

        // 内容是否相等
        @Override
        public boolean equals(Object obj) {
            // Matches only on the exact class and artFilterName; a null name on this bean yields
            // false through the catch.
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            ArtFilterBean other = (ArtFilterBean) obj;
            try {
                if (!artFilterName.equals(other.artFilterName)) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }

            return true;
        }

    }

    /**
     * Adjust滤镜
     */
    public static class AdjustFilterBean {
        // 滤镜的名字
        public String type = "";
        // 滤镜的强度值
        public float value = -1;
    }

    /**
     * 贴纸图片
     */
    public static class StickerViewBean {
        // 图片的路径
        public String path = null;
        // 多帧的图片路径
        public ArrayList<String> frames = new ArrayList<>();
        // 水平镜像
        public boolean isFlippedH = false;
        // 垂直镜像
        public boolean isFlippedV = false;
        // 应用贴纸的起始时间
        public long startTime = 0;
        // 应用贴纸的终止时间
        public long endTime = 0;
        // 透明度
        public int alpha = 200;
        // 蒙板里的图片路径
        public String imagePath = null;
        // 蒙板的路径
        public String maskPath = null;
        // 蒙板的位置
        public int gravity = 0;
        // 蒙板里的图片融合模式
        public int blendMode = -1;
        // 贴纸在屏幕上的X坐标
        public float x = 0;
        // 贴纸在屏幕上的Y坐标
        public float y = 0;
        // 贴纸的放大系数
        public float scale = 0;
        // 贴纸的旋转角度
        public float rotation = 0;
        // 贴纸X坐标系的倾斜角
        public float skewX = 0;
        // 贴纸Y坐标系的倾斜角
        public float skewY = 0;
        // 贴纸旋转的中心点X坐标系
        public float pivotX = 0;
        // 贴纸旋转的中心点Y坐标系
        public float pivotY = 0;
        // 贴纸的透明度
        public float opacity = 0;
    }
    /**
     * lottie文件
     */
    public static class LottieStickerViewBean {
        // lottie文件的路径
        public String path = null;
        // 贴纸的名字
        public String name = "";
        // 循环次数
        public int loopCount = 0;
        // 播放速度
        public int speed = 1;
        // 播放结束的动作
        public int repeatMode = 0;
        // scaleType
        public String scaleType ="CENTER_CROP";
        // 是否开启静音
        public boolean isMuted = false;
        // 应用贴纸的起始时间
        public long startTime = 0;
        // 应用贴纸的终止时间
        public long endTime = 0;
        // 透明度
        public int alpha = 200;
        // 图片路径
        public String imagePath = null;
        // 字体的路径
        public String fontPath = null;
        // 贴纸的位置
        public int gravity = 0;
        // 背景颜色
        public int backgroundColor = -1;
        // 贴纸在屏幕上的X坐标
        public float x = 0;
        // 贴纸在屏幕上的Y坐标
        public float y = 0;
        // 贴纸的放大系数
        public float scale = 0;
        // 贴纸的旋转角度
        public float rotation = 0;
        // 贴纸X坐标系的倾斜角
        public float skewX = 0;
        // 贴纸Y坐标系的倾斜角
        public float skewY = 0;
        // 贴纸旋转的中心点X坐标系
        public float pivotX = 0;
        // 贴纸旋转的中心点Y坐标系
        public float pivotY = 0;
        // 贴纸的透明度
        public float opacity = 0;
    }
    /**
     * 文本贴纸
     */
    public static class TextStickerViewBean {
        // 文本内容
        public String text = null;
        // 文本输入框的提示
        public String hint = "Double tap to edit";
        //文本是否可以编辑
        public boolean isEditable = false;
        // 文字的间距
        public float letterSpacing = 0;
        // 字体的名字
        public String fontName = "";
        // 文本的前景颜色
        public int textColor = -1;
        // 应用贴纸的起始时间
        public long startTime = 0;
        // 应用贴纸的终止时间
        public long endTime = 0;
        // 透明度
        public int alpha = 200;
        // 字体的路径
        public String fontPath = null;
        // 文本动画路径
        public String animation = null;
        // 文本的位置
        public int gravity = 0;
        // 文本的背景颜色
        public int backgroundColor = -1;
        // 贴纸在屏幕上的X坐标
        public float x = 0;
        // 贴纸在屏幕上的Y坐标
        public float y = 0;
        // 贴纸的放大系数
        public float scale = 0;
        // 贴纸的旋转角度
        public float rotation = 0;
        // 贴纸X坐标系的倾斜角
        public float skewX = 0;
        // 贴纸Y坐标系的倾斜角
        public float skewY = 0;
        // 贴纸旋转的中心点X坐标系
        public float pivotX = 0;
        // 贴纸旋转的中心点Y坐标系
        public float pivotY = 0;
        // 贴纸的透明度
        public float opacity = 0;
    }

    /**
     * BubbleText文本
     */
    public static class BubbleTextStickerViewBean {
        // 多行文本
        public String text = null;
        //多行文本中的每一行
        public ArrayList<String> lines = new ArrayList<>();
        //文本是否可以编辑
        public boolean isEditable = false;
        // 文本输入框的提示
        public String hint = "Double tap to edit";
        // 是否字体加粗
        public boolean isBold = false;
        // 字间距
        public float letterSpacing = 0;
        // 字体的名字
        public String fontName = "";
        // 字体的颜色
        public String textColor = "#000000";
        // 应用时间的起点
        public long startTime = 0;
        // 应用时间的终点
        public long endTime = 0;
        // 透明度
        public int alpha = 200;
        // 字体的路径
        public String fontPath = null;
        // 文本动画路径
        public String animation = null;
        // 文本的位置
        public int gravity = 0;
        // 文本的背景颜色
        public int backgroundColor = -1;
        // 贴纸在屏幕上的X坐标
        public float x = 0;
        // 贴纸在屏幕上的Y坐标
        public float y = 0;
        // 贴纸的放大系数
        public float scale = 0;
        // 贴纸的旋转角度
        public float rotation = 0;
        // 贴纸X坐标系的倾斜角
        public float skewX = 0;
        // 贴纸Y坐标系的倾斜角
        public float skewY = 0;
        // 贴纸旋转的中心点X坐标系
        public float pivotX = 0;
        // 贴纸旋转的中心点Y坐标系
        public float pivotY = 0;
        // 贴纸的透明度
        public float opacity = 0;
    }

    /**
     * 音乐文件
     */
    public static class MusicInfoBean {
        // 音乐的路径
        public String path = "";
        // 音乐的名字
        public String title = "";
        // 音乐的音量
        public float volume = 1;
        // 音乐的开始时间
        public long startTime = 0;
        // 音乐在轨道上的序号
        public int trackIndex = 0;
        // 音乐的淡入淡出类型
        public int fadeType = 0;
        // 音频的时长
        public long duration = 0;
        // 音频播放的结束时间
        public long trimEnd = 0;
        // 音乐在时间轴上的起点和终点, 裁剪的长度, 裁剪的终点, 音量
        public int timelineStart = 0;
        /**
         * timelineStart and timelineEnd are ints while the other times in this bean are longs, so
         * they hold at most 2147483647.
         */
        public int timelineEnd = 0;
        public long clipDuration = 0;
        public long endTime = 0;
        /**
         * Defaults to 1 here, while VideoInfoBean's speed defaults to 0.
         */
        public float speed = 1;

    }

    /**
     * 视频文件
     */
    public static class VideoInfoBean {
        // 视频的路径
        public String path = "";
        // 视频是否存在音频
        public boolean hasAudio = false;
        // 视频的播放速度
        public float speed = 0;
        // 视频的时长
        public long duration = 0;
        // 视频的旋转角度
        public int rotation = 0;
        // 视频是否反转播放
        public boolean isReversed = false;
        // 视频缩略图的路径
        public String thumbnailPath = "";
        // 视频帧的图片数量
        public int frameCount = 0;
        // 视频是否锁住
        public boolean isLocked = false;
        // 视频是否被选中
        public boolean isSelected = false;
        // 视频播放的裁剪起始时间
        public long trimStart = 0;
        // 视频播放的裁剪结束时间
        public long trimEnd = 0;
        // 视频的开始时间
        public long startTime = 0;
        // 视频的结束时间
        public long endTime = 0;
        // 视频的裁剪起始时间
        public long cropStart = 0;
        // 视频的裁剪结束时间
        public long cropEnd = 0;
        // 视频在时间轴上的位置
        public long timelinePosition = 0;
        // 视频之后的转场
        public String transition = "";
    }
}
