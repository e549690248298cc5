/*
 * Rotates a view about the vertical axis through a fixed pivot while moving it along the camera's
 * z axis, which gives a flip effect. The camera is created in initialize, which the animation
 * framework calls before any frame, and applyTransformation builds each frame's matrix from the
 * interpolated time.
 */
package com.beldelin.dodo.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private final boolean reverse;
    private Camera camera;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The angle is linear in time, so from 0 to 90 at time 0.5 gives 45. With depth 300, z is
        // 150 at that moment either way; reverse moves z from 0 to 300, otherwise from 300 to 0.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        float centerX = this.centerX;
        float centerY = this.centerY;
        Camera camera = this.camera;
        Matrix matrix = t.getMatrix();
        camera.save();
        if (reverse) {
        	camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
        	camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the pivot to the origin before the camera matrix and back afterwards makes the
        // rotation turn about (centerX, centerY) instead of the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }
}
