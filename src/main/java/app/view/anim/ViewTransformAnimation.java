/*
 * Emulates per-view alpha, rotation, scale, translation and pivot properties on old Android
 * versions by attaching a zero-duration, fill-after Animation to the view and building its
 * transformation matrix from stored fields on each draw. forView returns one cached instance per
 * view from a weak map, and replaces it when the view's current animation is something else. Each
 * geometric setter follows the same order: captureBounds records the on-screen rectangle under the
 * old values, the field changes, then invalidateBounds asks the parent to redraw the union of old
 * and new rectangles. applyTransformation and updateBounds both build the matrix through
 * applyTransform, so drawing and invalidation agree.
 */
package app.view.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Replacement for properties found in the Honeycomb API.
 */
public final class ViewTransformAnimation extends Animation {
  // Are we on API 10 or below?
  public static final boolean legacyApi =
      (Integer.valueOf(Build.VERSION.SDK).intValue() < 11);
  // Updates to views might be pricey, retrieve an animator if possible
  private static final WeakHashMap<View, ViewTransformAnimation> animators =
      new WeakHashMap<View, ViewTransformAnimation>();

  // default is keep it, in a "weak" way
  public static ViewTransformAnimation forView(View view) {
    // The map holds views weakly, so an entry disappears once its view is collected; a cached
    // animator is reused only while it is still the view's current animation.
    ViewTransformAnimation animator = animators.get(view);
    if (animator == null || animator != view.getAnimation()) {
      // don't attach it if animator was "stolen" by someone
      animator = new ViewTransformAnimation(view);
      animators.put(view, animator);
    }
    return animator;
  }

  // Needed for "rotate" emulation
  private final Camera camera = new Camera();
  // temporary values used for invalidation rect calculations
  private final RectF previousBounds = new RectF();
  private final RectF bounds = new RectF();
  private final Matrix matrix = new Matrix();
  // We don't hold the view with a strong reference.
  private final WeakReference<View> viewRef;
  // Since we do our own transformations, we need some properties here
  private float alpha = 1.0f;
  private float rotationZ;
  private float rotationX;
  private float rotationY;
  private float scaleX = 1.0f;
  private float scaleY = 1.0f;
  private float translationX;
  private float translationY;
  // Pivots, since Android does not provide any API get to the view's pivot:
  private boolean hasPivot;
  private float pivotX;
  private float pivotY;

  /**
   * Zero duration with fill-after keeps the transformation applied after the animation ends, so
   * the stored properties stay in effect; the view is reached only through a weak reference.
   */
  private ViewTransformAnimation(View view) {
    setDuration(0);
    setFillAfter(true);
    view.setAnimation(this);
    viewRef = new WeakReference<View>(view);
  }

  /**
   * Must run after the property change that followed captureBounds; redrawing the union of old and
   * new bounds clears pixels the view left behind. Does nothing if the view was collected or has
   * no parent.
   */
  private void invalidateBounds() {
    final View view = viewRef.get();

    if (view != null && view.getParent() != null) {
      final RectF bounds = this.bounds;
      updateBounds(bounds, view);
      bounds.union(previousBounds);
      // enlarge to be sure:
      ((View) view.getParent()).invalidate((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
          (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
    }
  }

  private void captureBounds() {
    final View view = viewRef.get();

    if (view != null) {
      updateBounds(previousBounds, view);
    }
  }

  /**
   * Alpha and matrix come from the stored fields rather than interpolatedTime, so every frame
   * shows the same state.
   */
  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    final View view = viewRef.get();

    if (view != null) {
      t.setAlpha(alpha);
      applyTransform(t.getMatrix(), view);
    }
  }

  public float getPivotX() {
    return pivotX;
  }

  public float getPivotY() {
    return pivotY;
  }

  public float getRotationZ() {
    return rotationZ;
  }

  public float getRotationX() {
    return rotationX;
  }

  public float getRotationY() {
    return rotationY;
  }

  public float getScaleX() {
    return scaleX;
  }

  public float getScaleY() {
    return scaleY;
  }

  public int getScrollX() {
    final View view = viewRef.get();

    return view == null ? 0 : view.getScrollX();
  }

  public int getScrollY() {
    final View view = viewRef.get();

    return view == null ? 0 : view.getScrollY();
  }

  public float getTranslationX() {
    return translationX;
  }

  public float getTranslationY() {
    return translationY;
  }

  /**
   * Layout left plus translation; returns 0 once the view has been collected.
   */
  public float getX() {
    final View view = viewRef.get();

    return view == null ? 0 : (view.getLeft() + translationX);
  }

  public float getY() {
    final View view = viewRef.get();

    return view == null ? 0 : (view.getTop() + translationY);
  }

  /**
   * The first call to either pivot setter turns off the centered default for both axes, so the
   * other axis then uses its stored pivot, 0 unless set.
   */
  public void setPivotX(float pivotX) {
    if (!hasPivot || this.pivotX != pivotX) {
      captureBounds();
      hasPivot = true;
      this.pivotX = pivotX;
      invalidateBounds();
    }
  }

  public void setPivotY(float pivotY) {
    if (!hasPivot || this.pivotY != pivotY) {
      captureBounds();
      hasPivot = true;
      this.pivotY = pivotY;
      invalidateBounds();
    }
  }

  public void setRotationZ(float rotationZ) {
    if (this.rotationZ != rotationZ) {
      captureBounds();
      this.rotationZ = rotationZ;
      invalidateBounds();
    }
  }

  public void setRotationX(float rotationX) {
    if (this.rotationX != rotationX) {
      captureBounds();
      this.rotationX = rotationX;
      invalidateBounds();
    }
  }

  public void setRotationY(float rotationY) {
    if (this.rotationY != rotationY) {
      captureBounds();
      this.rotationY = rotationY;
      invalidateBounds();
    }
  }

  public void setScaleX(float scaleX) {
    if (this.scaleX != scaleX) {
      captureBounds();
      this.scaleX = scaleX;
      invalidateBounds();
    }
  }

  public void setScaleY(float scaleY) {
    if (this.scaleY != scaleY) {
      captureBounds();
      this.scaleY = scaleY;
      invalidateBounds();
    }
  }

  /**
   * Converted to a translation relative to layout left: left 100 and x 150 give translationX 50.
   * Ignored if the view is gone.
   */
  public void setX(float x) {
    final View view = viewRef.get();

    if (view != null) {
      setTranslationX(x - view.getLeft());
    }
  }

  public void setY(float y) {
    final View view = viewRef.get();

    if (view != null) {
      setTranslationY(y - view.getTop());
    }
  }

  public void setTranslationX(float translationX) {
    if (this.translationX != translationX) {
      captureBounds();
      this.translationX = translationX;
      invalidateBounds();
    }
  }

  public void setTranslationY(float translationY) {
    if (this.translationY != translationY) {
      captureBounds();
      this.translationY = translationY;
      invalidateBounds();
    }
  }

  public float getAlpha() {
    return alpha;
  }

  /**
   * Alpha does not change geometry, so bounds are not captured and only the view itself is
   * redrawn.
   */
  public void setAlpha(float alpha) {
    if (this.alpha != alpha) {
      this.alpha = alpha;
      View view = viewRef.get();
      if (view != null) view.invalidate(); // no need to re-animate, just repaint
    }
  }

  public void setScrollY(int scrollY) {
    View view = viewRef.get();
    if (view != null) view.scrollTo(view.getScrollX(), scrollY);
  }

  public void setScrollX(int scrollX) {
    View view = viewRef.get();
    if (view != null) view.scrollTo(scrollX, view.getScrollY());
  }

  /**
   * Maps the view's own rectangle through the current transform, then offsets it into parent
   * coordinates. Rotation or negative scale can leave right below left, so edges are swapped back
   * to keep the rectangle usable for union and invalidate.
   */
  private void updateBounds(RectF rect, View view) {
    rect.set(0, 0, view.getWidth(), view.getHeight());

    final Matrix matrix = this.matrix;

    matrix.reset();
    applyTransform(matrix, view);
    matrix.mapRect(rect);
    rect.offset(view.getLeft(), view.getTop());

    // bring back to natural left/right coordinates, if possible
    float right = rect.right;
    if (right < rect.left) {
      rect.right = rect.left;
      rect.left = right;
    }
    float bottom = rect.bottom;
    if (bottom < rect.top) {
      rect.top = rect.bottom;
      rect.bottom = bottom;
    }
  }

  /**
   * Pivots default to the view center while no pivot was set: a 200 by 100 view pivots at 100, 50.
   */
  private void applyTransform(Matrix matrix, View view) {
    final float width = view.getWidth();
    final float height = view.getHeight();

    // gather all values:
    final float pivotX;

    if (hasPivot) {
      pivotX = this.pivotX;
    } else {
      pivotX = width / 2.0f;
    }

    final float pivotY;

    if (hasPivot) {
      pivotY = this.pivotY;
    } else {
      pivotY = height / 2.0f;
    }

    final float rotationX = this.rotationX;
    final float rotationY = this.rotationY;
    final float rotationZ = this.rotationZ;

    // The camera matrix replaces whatever the matrix held, so rotation must come before scale and
    // translation; the pre and post translations move the pivot to the origin and back.
    if (rotationX != 0f || rotationY != 0f || rotationZ != 0f) {
      // need to apply camera to rotate matrix
      final Camera camera = this.camera;

      camera.save();
      camera.rotateX(rotationX);
      camera.rotateY(rotationY);
      camera.rotateZ(-rotationZ);
      camera.getMatrix(matrix); // replaces old one
      camera.restore();
      matrix.preTranslate(-pivotX, -pivotY);
      matrix.postTranslate(pivotX, pivotY);
    }

    final float scaleX = this.scaleX;
    final float scaleY = this.scaleY;

    // Scaling is about the origin, then shifted so the pivot stays fixed: width 200, pivotX 50,
    // scaleX 2 give a shift of -(50/200)*(400-200) = -50, and the pivot maps 50 to 100 and back to
    // 50.
    if (scaleX != 1f || scaleY != 1f) {
      matrix.postScale(scaleX, scaleY);
      // scale relative to pivot
      matrix.postTranslate(-(pivotX / width) * ((scaleX * width) - width),
          -(pivotY / height) * ((scaleY * height) - height));
    }

    final float translationX = this.translationX;
    final float translationY = this.translationY;

    // Applied last, so translation moves the view in parent pixels without being scaled or
    // rotated.
    if (translationX != 0 || translationY != 0) {
      matrix.postTranslate(translationX, translationY);
    }
  }
}
