/*
 * Glide bitmap transformation that makes each loaded bitmap circular with a border by passing it
 * to PhotoUtils, along with the stored context and border width.
 */
package mobi.mellaria.hmp.model.photo;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import mobi.mellaria.hmp.utils.PhotoUtils;

public class GlideCircleWithBorderTransform extends BitmapTransformation {
    private Context context;
    private int borderWidth;

    public GlideCircleWithBorderTransform(Context context, int borderWidth) {
        super(context);
        this.context = context;
        this.borderWidth = borderWidth;

    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The result comes wholly from PhotoUtils. The pool and the requested output width and
        // height are not consulted here.
        return PhotoUtils.getCircularBitmapImageWithBorder(context, toTransform, borderWidth);
    }

    @Override
    public String getId() {
        // Glide keys cached transformed results on this id, so it carries the border width.
        return "Glide_Circle_With_Border_Transformation_" + borderWidth;
    }
}
