/*
 * Rotates a view about the vertical axis from inicio to fim degrees, interpolating linearly with
 * progress, and uses a Camera to build the 3D projection around a given centre.
 */
package welmevan.com.lisboacool.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Roda a vista em torno do eixo vertical, de um angulo a outro.
 */
public class Flip3dAnimation extends Animation {

    private final float inicio;
    private final float fim;
    private final float centroX;
    private final float centroY;
    private Camera camera;

    public Flip3dAnimation(float inicio, float fim, float centroX, float centroY) {
        this.inicio = inicio;
        this.fim = fim;
        this.centroX = centroX;
        this.centroY = centroY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera exists only after initialize, so applyTransformation depends on it having run
        // first.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        camera.save();
        // From 0 to 90 degrees, half time gives 45.
        camera.rotateY(inicio + (fim - inicio) * interpolatedTime);
        camera.getMatrix(matrix);
        // save and restore stop each frame's rotation from building up in the camera.
        camera.restore();
        // The translations put the pivot at centroX and centroY; without them the turn would
        // happen about the view's top-left corner.
        matrix.preTranslate(-centroX, -centroY);
        matrix.postTranslate(centroX, centroY);
    }
}
