/*
 * Reads a mask theme's JSON config and builds a PatternStyle from it, scaling every pixel value
 * from a 1080x1920 design to the current screen. The constructor fixes one uniform scale factor.
 * parseConfig then turns each entry of "masks" into a PatternCell holding a scaled LockStyle
 * frame, the SVG outline scaled by the same factor and an optional image path. After that it reads
 * the foreground frame, overall size, type fields and font. Relative file names are resolved
 * against the theme directory that is passed in.
 */
package com.valrator.lockscreen.locker.utils;

import android.graphics.Matrix;
import android.graphics.Path;
import android.text.TextUtils;

import com.valrator.lockscreen.locker.activity.lockstyle.pattern.LockStyle;
import com.valrator.lockscreen.locker.activity.lockstyle.pattern.PatternCell;
import com.valrator.lockscreen.locker.activity.lockstyle.pattern.PatternStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaskConfigParser {

    private static final String TAG = MaskConfigParser.class.getSimpleName();
    /**
     * Single factor used for both axes, for frames and SVG paths alike, so shapes keep their
     * proportions.
     */
    private float scale;

    public MaskConfigParser(int screenWidth, int screenHeight) {
        float ws = screenWidth / 1080f;
        float hs = screenHeight / 1920f;
        // The smaller ratio keeps the design inside the screen: 720x1280 gives 0.667, while
        // 1080x2340 gives min(1.0, 1.22) = 1.0, so width decides.
        float m = Math.min(ws, hs);
        scale = m;
    }

    /**
     * Returns null on any failure, such as an unreadable config, invalid JSON, a mask without
     * "frame" or a missing "foreground_frame", because the catch swallows every exception.
     */
    public PatternStyle parseConfig(final String path) {
        PatternStyle patternStyle = null;
        try {
            String confPath = LockerUtils.getConfPath(path);
            // Theme directory with a trailing separator; image, font, preview and background names
            // are appended to it.
            String sdcard = path + File.separator;
            String content = FileCopyUtils.readFile(confPath);
            JSONObject json = new JSONObject(content);

            //parse count
            int count = json.optInt("mask_count");

            //parse masks
            JSONArray maskArray = json.optJSONArray("masks");
            List<PatternCell> patternCellList = new ArrayList<>();

            if (maskArray != null) {
                for (int i = 0; i < maskArray.length(); i++) {
                    JSONObject obj = maskArray.optJSONObject(i);
                    JSONObject frameObj = obj.optJSONObject("frame");
                    // Each frame value is multiplied by the scale and then truncated toward zero,
                    // so at scale 0.5 a value of 301 becomes 150.
                    int w = (int) (frameObj.optInt("x") * scale);
                    int h = (int) (frameObj.optInt("y") * scale);
                    int x = (int) (frameObj.optInt("w") * scale);
                    int y = (int) (frameObj.optInt("h") * scale);
                    int size = (int) (frameObj.optInt("size") * scale);
                    LockStyle lockStyle = new LockStyle(w, h, x, y, size);
                    String svgData = obj.optString("svg");
                    String image = obj.optString("image");
                    // Only non-empty names get the directory prefix, so a missing "image" stays an
                    // empty string instead of pointing at the directory itself.
                    if (!TextUtils.isEmpty(image)) {
                        image = sdcard + image;
                    }

                    float s = scale;


                    Matrix matrix = new Matrix();
                    matrix.reset();
                    matrix.postTranslate(0.0f, 0.0f);
                    // Scales the outline by the same factor as the frames so it stays aligned with
                    // its cell; the zero translation leaves the origin where it is.
                    matrix.postScale(s, s);
                    Path path1 = android.support.v4.graphics.PathParser.createPathFromPathData(svgData);
                    path1.transform(matrix);

                    patternCellList.add(new PatternCell(lockStyle, svgData, image, path1));
                }
            }

            //parse foreground style
            JSONObject foregroundFrameObj = json.optJSONObject("foreground_frame");
            int fw = (int) (foregroundFrameObj.optInt("x") * scale);
            int fh = (int) (foregroundFrameObj.optInt("y") * scale);
            int fx = (int) (foregroundFrameObj.optInt("w") * scale);
            int fy = (int) (foregroundFrameObj.optInt("h") * scale);
            int fsize = (int) (foregroundFrameObj.optInt("size") * scale);
            LockStyle foregroundStyle = new LockStyle(fw, fh, fx, fy, fsize);
            String foregroundImage = json.optString("foreground_image");
            if (!TextUtils.isEmpty(foregroundImage)) {
                foregroundImage = sdcard + foregroundImage;
            }

            //parse WH
            int w = (int) (json.optInt("width") * scale);
            int h = (int) (json.optInt("height") * scale);

            int type = json.optInt("type");
            int scType = json.optInt("sc_type");
            int preparation = json.optInt("preparation1");
            // Preview and background use fixed file names in the theme directory and are not read
            // from the JSON.
            String preview = sdcard + "preview.jpg";
            String background = sdcard + "background.jpg";

            //font
            int textFontPosition = json.optInt("font_position");
            String textFontName = json.optString("font_name");
            if (!TextUtils.isEmpty(textFontName)) {
                textFontName = sdcard + textFontName;
            }

            patternStyle = new PatternStyle(sdcard, type, scType, count, patternCellList, foregroundImage,
                    background, foregroundStyle, w, h, preview, preparation, textFontPosition, textFontName);
        } catch (Exception e) {

        }
        return patternStyle;
    }

}
