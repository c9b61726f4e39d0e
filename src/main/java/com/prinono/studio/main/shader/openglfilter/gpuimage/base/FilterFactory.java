/*
 * Turns an effect folder's params.json into the info objects the filters draw from. Each public
 * reader parses the file once and fills its object through shared helpers: readCommon for the
 * three settings every type has, readMesh for a textured landmark mesh, and readStickers for
 * animated sticker items. Required keys are read with get calls, which throw JSONException when
 * the key is absent. Optional keys use opt calls, which fall back to the value the freshly
 * constructed object already holds. Multi-section effects read each section's own params.json from
 * a sub-folder.
 */
package com.prinono.studio.main.shader.openglfilter.gpuimage.base;

import com.prinono.studio.main.shader.openglfilter.gpuimage.changeface.ChangeFaceInfo;
import com.prinono.studio.main.shader.openglfilter.gpuimage.dstickers.DynamicStickerData;
import com.prinono.studio.main.shader.openglfilter.gpuimage.filtergroup.MultiSectionInfo;
import com.prinono.studio.main.shader.openglfilter.gpuimage.multitriangle.MultiTriangleInfo;
import com.prinono.studio.main.shader.openglfilter.gpuimage.switchface.SwitchFaceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an effect's folder: its params.json, whose keys are those of the info classes (plus
 * beautyLevel, faceMode and force for every effect).
 */
public class FilterFactory {
    public static final String PARAMS_FILE = "params.json";

    public static ChangeFaceInfo readChangeFaceInfo(String folder) throws IOException, JSONException {
        ChangeFaceInfo info = new ChangeFaceInfo();
        readMesh(readParams(folder), info);
        return info;
    }

    public static SwitchFaceInfo readSwitchFaceInfo(String folder) throws IOException, JSONException {
        JSONObject json = readParams(folder);
        SwitchFaceInfo info = new SwitchFaceInfo();
        readMesh(json, info);
        // edgePoints is optional; when it is absent, the field keeps whatever the new
        // SwitchFaceInfo holds.
        JSONArray edges = json.optJSONArray("edgePoints");
        if (edges != null) {
            info.edgePoints = new int[edges.length()];
            for (int i = 0; i < edges.length(); i++) {
                info.edgePoints[i] = edges.getInt(i);
            }
        }
        return info;
    }

    public static MultiTriangleInfo readMultiTriangleInfo(String folder) throws IOException, JSONException {
        JSONObject json = readParams(folder);
        MultiTriangleInfo info = new MultiTriangleInfo();
        readCommon(json, info);
        // meshes is required. Each entry is a complete mesh object with its own image, points,
        // indexes and triangles, and its own beautyLevel, faceMode and force.
        JSONArray meshes = json.getJSONArray("meshes");
        for (int i = 0; i < meshes.length(); i++) {
            ChangeFaceInfo mesh = new ChangeFaceInfo();
            readMesh(meshes.getJSONObject(i), mesh);
            info.meshes.add(mesh);
        }
        return info;
    }

    public static DynamicStickerData readDynamicStickerData(String folder) throws IOException, JSONException {
        // Shared by this reader and, through it, by every section of readMultiSectionInfo.
        return readStickers(readParams(folder));
    }

    /**
     * The sections' sticker effects are read with it, from their sub-folders.
     */
    public static MultiSectionInfo readMultiSectionInfo(String folder) throws IOException, JSONException {
        JSONObject json = readParams(folder);
        MultiSectionInfo info = new MultiSectionInfo();
        readCommon(json, info);
        JSONArray sections = json.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONObject item = sections.getJSONObject(i);
            MultiSectionInfo.Section section = new MultiSectionInfo.Section();
            section.folder = item.getString("folder");
            section.trigger = item.optString("trigger", section.trigger);
            section.duration = item.optLong("duration", section.duration);
            // For folder a and section folder b this reads a/b/params.json. If that file is
            // missing or broken, the whole read fails.
            section.stickers = readDynamicStickerData(folder + File.separator + section.folder);
            info.sections.add(section);
        }
        return info;
    }

    private static DynamicStickerData readStickers(JSONObject json) throws JSONException {
        DynamicStickerData data = new DynamicStickerData();
        readCommon(json, data);
        JSONArray stickers = json.getJSONArray("stickers");
        for (int i = 0; i < stickers.length(); i++) {
            JSONObject s = stickers.getJSONObject(i);
            DynamicStickerData.Item item = new DynamicStickerData.Item();
            item.folder = s.getString("folder");
            // frames, width and height are required, so a sticker without them throws and ends the
            // whole read.
            item.frames = s.getInt("frames");
            item.frameDuration = s.optInt("frameDuration", item.frameDuration);
            item.width = s.getInt("width");
            item.height = s.getInt("height");
            item.anchor = s.optInt("anchor", item.anchor);
            item.left = s.optInt("left", item.left);
            item.right = s.optInt("right", item.right);
            // optDouble yields a double, which is narrowed to float for the item's fields.
            item.scale = (float) s.optDouble("scale", item.scale);
            item.offsetX = (float) s.optDouble("offsetX", item.offsetX);
            item.offsetY = (float) s.optDouble("offsetY", item.offsetY);
            item.trigger = s.optString("trigger", item.trigger);
            item.looping = s.optBoolean("looping", item.looping);
            data.items.add(item);
        }
        return data;
    }

    private static void readMesh(JSONObject json, ChangeFaceInfo info) throws JSONException {
        readCommon(json, info);
        info.image = json.getString("image");
        JSONArray points = json.getJSONArray("points");
        info.points = new float[points.length()];
        for (int i = 0; i < points.length(); i++) {
            info.points[i] = (float) points.getDouble(i);
        }
        JSONArray indexes = json.getJSONArray("indexes");
        info.indexes = new int[indexes.length()];
        for (int i = 0; i < indexes.length(); i++) {
            info.indexes[i] = indexes.getInt(i);
        }
        // Each vertex has one landmark index and two point values, so 3 indexes need exactly 6
        // point values; any other ratio rejects the file.
        if (info.indexes.length * 2 != info.points.length) {
            throw new JSONException("points and indexes differ in count");
        }
        JSONArray triangles = json.getJSONArray("triangles");
        info.triangles = new short[triangles.length()];
        for (int i = 0; i < triangles.length(); i++) {
            int point = triangles.getInt(i);
            // Corners refer to vertices, not landmarks: with 3 indexes only 0, 1 and 2 pass, while
            // 3 or -1 rejects the file.
            if (point < 0 || point >= info.indexes.length) {
                throw new JSONException("triangle corner " + point + " is not a point");
            }
            info.triangles[i] = (short) point;
        }
        info.alpha = (float) json.optDouble("alpha", info.alpha);
    }

    /**
     * Works on every info type through the AbsData base. It throws nothing, because each key falls
     * back to the object's current value.
     */
    private static void readCommon(JSONObject json, AbsData data) {
        data.beautyLevel = json.optInt("beautyLevel", data.beautyLevel);
        data.faceMode = json.optString("faceMode", data.faceMode);
        data.force = json.optInt("force", data.force);
    }

    /**
     * Reads the whole file into memory in 4 KB chunks and decodes it as UTF-8 before parsing. A
     * missing file throws from the FileInputStream constructor, before the try, so there is no
     * stream to close in that case.
     */
    private static JSONObject readParams(String folder) throws IOException, JSONException {
        InputStream in = new FileInputStream(new File(folder, PARAMS_FILE));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            // Closing in finally releases the file even when reading or parsing throws.
            in.close();
        }
    }
}
