/*
 * A Robolectric shadow for DrawableInflater.inflateFromClass. It loads the named class through
 * DrawableInflater's own class loader, requires it to be a Drawable, and builds it with its public
 * no-argument constructor. Any failure becomes an InflateException that keeps the original error
 * as its cause.
 */
package com.duowan.mcbox.zaltalix;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;
import android.view.InflateException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The test host's drawable inflater: a drawable that the framework names by class (such as the
 * Material spinner's AnimationScaleListDrawable) is loaded beside the framework's own classes.
 * Android's inflater asks the system class loader, which here holds the plain framework jar that
 * the build compiles against, so the class it finds is not the host's Drawable. Registered for
 * every test and the start in robolectric.properties.
 */
@Implements(value = DrawableInflater.class, isInAndroidSdk = false)
public class ShadowDrawableInflater {

    @Implementation
    protected Drawable inflateFromClass(String className) {
        try {
            // asSubclass throws ClassCastException for a class that is not a Drawable;
            // getConstructor works only when the class has a public no-argument constructor.
            return DrawableInflater.class.getClassLoader().loadClass(className).asSubclass(Drawable.class)
                    .getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            InflateException error = new InflateException("Cannot inflate drawable class " + className);
            // initCause attaches the reflective or cast error, so the stack trace shows why
            // inflation failed.
            error.initCause(e);
            throw error;
        }
    }
}
