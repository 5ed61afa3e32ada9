/*
 * Turns SVG path strings stored in an asset file into Android Paths sized to a requested width and
 * height. The file is read lazily on the first getPath call with a real index, and its entries are
 * cached in file order so that the index picks a line. Index -1 returns a plain rectangle instead.
 */
package com.valrator.lockscreen.locker.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SvgPathLoader {

	private final String SEPARATOR = "-->>";
	/**
	 * Side length of the square coordinate box that the stored path data is drawn in.
	 */
	private final float SIZE = 120.0f;

	private String fileName;
	private List<String> paths;

	public SvgPathLoader(String fileName) {
		this.fileName = fileName;
	}

	private List<String> loadPaths(Context context) {
		BufferedReader in = null;
		if (paths == null) paths = new ArrayList<>();
		try {
			in = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
			// readLine returns null at end of file and TextUtils.isEmpty treats that like an empty
			// line, so reading stops at the first blank line or at the end.
			for (String line = in.readLine(); !TextUtils.isEmpty(line); line = in.readLine()) {
				// Each line must contain the separator; only the text after it is kept.
				String parts[] = line.split(SEPARATOR);
				paths.add(parts[1]);
			}
		} catch (IOException f) {
			// No need to do anything
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException f) {
					// No need to do anything
				}
			}
		}
		return paths;
	}

	public Path getPath(Context context, int index, int w, int h) {
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.postTranslate(0.0f, 0.0f);
		// Maps the 120-unit box onto w by h, so w=240 and h=360 give a scale of 2 across and 3
		// down.
		matrix.postScale(w / SIZE, h / SIZE);
		Path path;
		if (index == -1) {
			path = createRectPath(w, h);
		} else {
			if (paths == null) loadPaths(context);
			path = android.support.v4.graphics.PathParser.createPathFromPathData(paths.get(index));
			path.transform(matrix);
		}
		return path;
	}

	/**
	 * Closed rectangle from (0,0) to (w,h), built without the scaling matrix.
	 */
	public Path createRectPath(int w, int h) {
		Path bound = new Path();
		bound.moveTo(0, 0);
		bound.lineTo(0, h);
		bound.lineTo(w, h);
		bound.lineTo(w, 0);
		bound.close();
		return bound;
	}


}
