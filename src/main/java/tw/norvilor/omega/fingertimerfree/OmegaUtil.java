/*
 * Reads a named asset either as a decoded Bitmap or as text. On an IOException each method prints
 * the stack trace and returns what it has so far: null for the image, or the bytes read before the
 * failure for the text, which is empty if the open failed.
 */
package tw.norvilor.omega.fingertimerfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OmegaUtil {
	public static Bitmap getImageFromAssetFile(Context context, String fileName) {
		Bitmap image = null;
		try {
			InputStream in = context.getAssets().open(fileName);
			image = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	public static String getTextFromAssetFile(Context context, String fileName) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try {
			InputStream in = context.getAssets().open(fileName);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				text.write(buffer, 0, read);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// ByteArrayOutputStream.toString() decodes the bytes with the platform's default charset.
		return text.toString();
	}
}
