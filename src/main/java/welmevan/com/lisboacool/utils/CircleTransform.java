/*
 * Picasso Transformation that crops a bitmap to a centred square and paints it inside a circle on
 * a new transparent ARGB_8888 bitmap.
 */
package welmevan.com.lisboacool.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Recorta a imagem num circulo (avatares e imagens das conversas).
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // The side is the shorter dimension: a 300x200 source gives 200, with the crop starting at
        // x 50 and y 0.
        int lado = Math.min(source.getWidth(), source.getHeight());
        Bitmap quadrado = Bitmap.createBitmap(source, (source.getWidth() - lado) / 2, (source.getHeight() - lado) / 2, lado, lado);
        // createBitmap can return the source itself when the crop covers all of it, and recycling
        // it then would destroy the bitmap the shader still needs.
        if (quadrado != source) {
            source.recycle();
        }

        Bitmap circulo = Bitmap.createBitmap(lado, lado, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(quadrado, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float raio = lado / 2f;
        new Canvas(circulo).drawCircle(raio, raio, raio, paint);
        // The circle has already been drawn from the shader, so the square is no longer needed.
        quadrado.recycle();

        return circulo;
    }

    @Override
    public String key() {
        // Picasso adds this key to its cache key, so changing it stops earlier cached results from
        // matching.
        return "circle";
    }
}
