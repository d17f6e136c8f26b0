/*
 * Loads contact photos from the platform contacts provider and reshapes bitmaps into centered
 * squares or circles. retrieveContactPhoto and getContactPhotoURI build the same display-photo URI
 * from a numeric contact id, either decoding it or just returning it. The circle helpers first
 * crop the largest centered square, then paint it through a shader or a SRC_IN mask onto a new
 * ARGB_8888 bitmap. Several helpers recycle bitmaps they are given, so callers must treat inputs
 * as consumed and use only the returned bitmap.
 */
package mobi.mellaria.hmp.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PhotoUtils {

    private static final String TAG = "[PhotoUtils]";

    /**
     * Returns the full-size display photo of a contact, or null when the id is null or empty, the
     * contact has no display photo, or reading fails.
     */
    public static Bitmap retrieveContactPhoto(Context context, String nativeId) {
        Bitmap photo = null;

        if (StringUtils.isNullOrEmpty(nativeId)) {
            photo = null;

        } else {

            try {
                // The id must parse as a long; a non-numeric value throws NumberFormatException,
                // which neither catch clause handles.
                Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(nativeId)), ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
                InputStream inputStream = context.getContentResolver().openInputStream(photoUri);
                Logs.debug(TAG, "[retrieveContactPhoto][uri] nativeId: " + nativeId + ", photoUri: " + photoUri.toString());

                if (inputStream != null) {
                    // decodeStream returns null for data it cannot decode, which leaves photo
                    // null.
                    photo = BitmapFactory.decodeStream(inputStream);
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (photo != null) {
                    Logs.debug(TAG, "[retrieveContactPhoto][uri] photo width: " + photo.getWidth() + ", height: " + photo.getHeight());
                }
            } catch (FileNotFoundException e) {

                // Photo is not found
                // Normal case

            } catch (IOException e) {
                ExceptionsHandler.handle(e);

            }
        }

        return photo;
    }

    /**
     * Builds the same display-photo URI as retrieveContactPhoto without opening it, returning null
     * for a null or empty id.
     */
    public static Uri getContactPhotoURI(String nativeId) {
        Uri photoUri = null;

        if (StringUtils.isNullOrEmpty(nativeId)) {
            photoUri = null;

        } else {
            photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(nativeId)), ContactsContract.Contacts.Photo.DISPLAY_PHOTO);

        }

        return photoUri;
    }

    /**
     * Crops src to its centered square and paints it as a circle whose radius is reduced by
     * shaveSize pixels, leaving the corners transparent.
     */
    public static Bitmap getCircularBitmapImage(Bitmap src, int shaveSize) {
        int size = Math.min(src.getWidth(), src.getHeight());
        // For a 300x200 source, size is 200, x is 50 and y is 0, so the crop keeps columns 50 to
        // 249.
        int x = (src.getWidth() - size) / 2;
        int y = (src.getHeight() - size) / 2;
        Logs.debug(TAG, "[getCircularBitmapImage] x: " + x + ", y: " + y + ", width: " + src.getWidth() + ", height: " + src.getHeight() + ", padding: " + shaveSize);

        Bitmap squaredBitmap = Bitmap.createBitmap(src, x, y, size, size);
        // When a separate bitmap was created, the caller's src is recycled here and must not be
        // drawn again.
        if (squaredBitmap != src) {
            src.recycle();
        }

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        // CLAMP only matters outside the square's bounds; the shader paints the square pixel for
        // pixel because both bitmaps have the same size.
        BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float radius = size / 2f;
        // With size 200 and shaveSize 10 the circle is centered at (100, 100) with radius 90, so a
        // 10-pixel transparent ring is left at the edge.
        canvas.drawCircle(radius, radius, radius - shaveSize, paint);
        Logs.debug(TAG, "[getCircularBitmapImage] r: " + radius + ", width: " + result.getWidth() + ", height: " + result.getHeight());

        // The square only backs the shader used for drawing, so it is released once drawing is
        // done; result does not depend on it.
        squaredBitmap.recycle();

        return result;
    }

    /**
     * Same centered crop and circle as getCircularBitmapImage, but the circle uses the full radius
     * and a white ring is stroked on top of it.
     */
    public static Bitmap getCircularBitmapImageWithBorder(Context context, Bitmap src, int borderWidth) {
        int size = Math.min(src.getWidth(), src.getHeight());
        int x = (src.getWidth() - size) / 2;
        int y = (src.getHeight() - size) / 2;
        // Screen density turns borderWidth into the stroke width in pixels; the ring's rectangle
        // below is still inset by the unscaled borderWidth.
        float scale = context.getResources().getDisplayMetrics().density;
        Logs.debug(TAG, "[getCircularBitmapImageWithBorder] x: " + x + ", y: " + y + ", width: " + src.getWidth() + ", height: " + src.getHeight());

        Bitmap squaredBitmap = Bitmap.createBitmap(src, x, y, size, size);
        if (squaredBitmap != src) {
            src.recycle();
        }

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        // Draw border
        RectF circleRect = new RectF(borderWidth, borderWidth, size - borderWidth, size - borderWidth);

        Paint outerPaint = new Paint();
        outerPaint.setAntiAlias(true);
        outerPaint.setStyle(Paint.Style.STROKE);
        // A stroke is centered on its path, so half of the stroke width falls inside the inset
        // circle and half falls outside it.
        outerPaint.setStrokeWidth(borderWidth * scale);
        outerPaint.setColor(0xFFFFFFFF);
        // A sweep of 360 with useCenter true traces the whole oval as a closed outline, drawn in
        // STROKE style.
        canvas.drawArc(circleRect, 0, 360, true, outerPaint);


        Logs.debug(TAG, "[getCircularBitmapImageWithBorder] r: " + radius + ", width: " + result.getWidth() + ", height: " + result.getHeight());

        squaredBitmap.recycle();

        return result;
    }

    /**
     * Returns the largest square centered in bitmap; for a 300x200 bitmap the left edge is 150 -
     * 100 = 50 and the side is 200.
     */
    public static Bitmap resizeCentered(Bitmap bitmap) {
        Bitmap square = null;

        if (bitmap.getWidth() >= bitmap.getHeight()) {
            // Integer halves keep the crop in bounds for odd sizes too: 301x200 gives x = 150 -
            // 100 = 50, and 50 + 200 fits within 301.
            square = Bitmap.createBitmap(
                    bitmap,
                    bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight()
            );

        } else {
            square = Bitmap.createBitmap(
                    bitmap,
                    0,
                    bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                    bitmap.getWidth(),
                    bitmap.getWidth()
            );

        }

        return square;
    }

    /**
     * Scales the input to photoWidth x photoHeight and keeps only a circle of radius photoWidth /
     * 2 - shaveSize, returning null for a null input.
     */
    public static Bitmap trimPhotoToCircle(Context context, Bitmap bitmapInput, int photoWidth, int photoHeight, int shaveSize) {
        Logs.debug(TAG, "[trimPhotoToCircle]");

        Bitmap bitmapOutput = null;

        if (bitmapInput == null) {
            Logs.debug(TAG, "[trimPhotoToCircle] bitmapInput is null");
            bitmapOutput = null;

        } else {
            Bitmap.Config configBmp = null;

            try {
                float scale = context.getResources().getDisplayMetrics().density;
                int width = photoWidth;
                int height = photoHeight;
                configBmp = bitmapInput.getConfig();

                Logs.debug(TAG, "[trimPhotoToCircle] width: " + width + ", height: " + height + ", config: " + configBmp.toString());

                bitmapOutput = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                // Scaling to the output size lets the source and destination rects below be the
                // same rectangle, so the draw is a 1:1 copy.
                Bitmap scaledInput = Bitmap.createScaledBitmap(bitmapInput, width, height, true);


                if (bitmapOutput.equals(bitmapInput)) {
                    Logs.debug(TAG, "[trimPhotoToCircle] bitmapOutput == bitmapInput");

                }

                Canvas canvas = new Canvas(bitmapOutput);

                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, width, height);
                Logs.debug(TAG, "[trimPhotoToCircle][Rect] width: " + rect.width() + ", height: " + rect.height() + ", string: " + rect.toString());

                paint.setAntiAlias(true);
                // Clearing to transparent, then drawing an opaque circle, then drawing with SRC_IN
                // keeps input pixels only where the circle was painted; the xfermode must be set
                // after the circle is drawn, or the circle itself would be masked against empty
                // pixels.
                canvas.drawARGB(0, 0, 0, 0);
                // The radius comes from the width only, so for a non-square size the circle fits
                // the width rather than the height.
                canvas.drawCircle(width / 2, height / 2, (width / 2) - shaveSize, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(scaledInput, rect, rect, paint);

                Logs.debug(TAG, "[trimPhotoToCircle][Canvas] width: " + canvas.getWidth() + ", height: " + canvas.getHeight());

                Logs.debug(TAG, "[trimPhotoToCircle] done");

            } catch (Exception e) {
                // Any failure goes to the handler; the method then returns null if the output
                // bitmap was never created, or the partly drawn output if it was.
                ExceptionsHandler.handle(e);
            }
        }

        return bitmapOutput;
    }

}
