// Stand-in for the voice SDK's signal handler base (com.zalvinor.base.YYHandler), which no
// registry serves: a Handler on the given looper that passes each message's byte[] to the
// subclass methods annotated @MessageHandler(message = what).
package com.zalvinor.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class YYHandler extends Handler {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface MessageHandler {
        int message();
    }

    public YYHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        for (Method m : getClass().getMethods()) {
            MessageHandler h = m.getAnnotation(MessageHandler.class);
            if (h != null && h.message() == msg.what) {
                try {
                    m.setAccessible(true);
                    m.invoke(this, msg.obj);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
    }
}
