/*
 * Turns asset bytes into bitmaps scaled down for the screen, and parses the level file into a map
 * of car lists keyed by level number. loadBitmap works on any stream the caller hands it and
 * closes that stream. preload opens its asset through the static MySurfaceView.context, so that
 * context must be set before it is called.
 */
package com.example.crazycar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Decodes the game's images and loads its levels.
 */
public class BitmapLoader {
	private static final BitmapLoader instance = new BitmapLoader();

	public static BitmapLoader getInstance() {
		return instance;
	}

	/**
	 * Decodes the stream and closes it. An image at least twice as wide as the screen is read at a
	 * smaller sample size, halved until it is less than twice the screen's width.
	 */
	public static Bitmap loadBitmap(InputStream in, int screenWidth) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies the whole stream into memory, because BitmapFactory runs twice over the same
			// data: once for the size, once for the pixels.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
			byte[] data = bytes.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass fills only outWidth and outHeight; no pixels are allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			// Example: outWidth 3000 and screenWidth 720 give 3000/2=1500, so sample 2; then
			// 3000/4=750, so sample 4; then 3000/8=375 stops the loop, so the decoded width is
			// 750. A screenWidth of 0 or less keeps sample 1.
			while (screenWidth > 0 && options.outWidth / (sample * 2) >= screenWidth) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} finally {
			in.close();
		}
	}

	/**
	 * Fills levelConfigs, level number to CarList, from the asset levels.txt: a line a level, from
	 * level 1 on, and a word a car, made of its orientation ("H" or "V"), column, row and length,
	 * as in "H022". The first car of each line is the player's car.
	 */
	public void preload(HashMap<Integer, CarList> levelConfigs) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					MySurfaceView.context.getAssets().open("levels.txt")));
			String line;
			int level = 0;
			while ((line = reader.readLine()) != null) {
				CarList list = new CarList();
				// Words must be separated by single spaces, and each word must be at least four
				// characters long.
				String[] words = line.trim().split(" ");
				for (int i = 0; i < words.length; i++) {
					Car car = new Car();
					car.setOrientation(words[i].substring(0, 1));
					// Each value is one digit character, so columns, rows and lengths run from 0
					// to 9; "H022" gives column 0, row 2, length 2.
					car.setColumn(words[i].charAt(1) - '0');
					car.setRow(words[i].charAt(2) - '0');
					car.setLength(words[i].charAt(3) - '0');
					if (i == 0) {
						car.start();
					}
					list.addCar(car);
				}
				levelConfigs.put(++level, list);
			}
			reader.close();
		} catch (IOException e) {
			// An IOException leaves levelConfigs holding the levels read before it.
			e.printStackTrace();
		}
	}
}
