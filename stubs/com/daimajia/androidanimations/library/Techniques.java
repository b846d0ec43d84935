// Stand-in for the view-animation library (com.daimajia.androidanimations), which no registry
// serves: the techniques the app plays.
package com.daimajia.androidanimations.library;

public enum Techniques {
    FadeIn(0f, 1f),
    FadeOut(1f, 0f);

    final float fromAlpha;
    final float toAlpha;

    Techniques(float fromAlpha, float toAlpha) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }
}
