/*
 * Stand-in for xUtils 2's ViewUtils (com.lidroid.xutils), which no registry serves. It does the
 * injection by reflection: the @ContentView layout becomes the activity's content view, each
 * @ViewInject field gets the view of its id, and each @OnClick / @OnTouch method (private ones
 * too) is bound to the views of its ids. Superclass members are injected as well.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    private interface Finder {
        View find(int id);
    }

    public static void inject(final Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        inject(activity, new Finder() {
            @Override
            public View find(int id) {
                return activity.findViewById(id);
            }
        });
    }

    public static void inject(Object handler, final View root) {
        inject(handler, new Finder() {
            @Override
            public View find(int id) {
                return root.findViewById(id);
            }
        });
    }

    private static void inject(final Object handler, Finder finder) {
        for (Class<?> type = handler.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            if (type.getName().startsWith("android.")) {
                break;
            }
            for (Field field : type.getDeclaredFields()) {
                // Only ViewInject fields are filled here, unlike xUtils 2, which also fills fields
                // marked with its ResInject annotation from the app's resources.
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = finder.find(inject.value());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (final Method method : type.getDeclaredMethods()) {
                // Only OnClick and OnTouch methods are bound here, unlike xUtils 2, whose inject
                // also binds its other event annotations, such as OnLongClick and OnItemClick.
                OnClick onClick = method.getAnnotation(OnClick.class);
                OnTouch onTouch = method.getAnnotation(OnTouch.class);
                if (onClick == null && onTouch == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : onClick != null ? onClick.value() : onTouch.value()) {
                    View view = finder.find(id);
                    if (view == null) {
                        continue;
                    }
                    if (onClick != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                invoke(method, handler, v);
                            }
                        });
                    } else {
                        view.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                Object result = invoke(method, handler, v, event);
                                return result instanceof Boolean && (Boolean) result;
                            }
                        });
                    }
                }
            }
        }
    }

    private static Object invoke(Method method, Object handler, Object... args) {
        try {
            return method.invoke(handler, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
