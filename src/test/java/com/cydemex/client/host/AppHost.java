package com.cydemex.client.host;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cydemex.client.WCApplication;
import com.cydemex.client.bean.FilterInfo;
import com.cydemex.client.database.WCDatabaseHelper;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.stub.server.BackendServer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, shared by the tests and the start command: the backend stand-in on this
 * machine with BaseUrl pointed at it, and the two mends that let an ActivityGroup's Intent tabs
 * run under Robolectric (the pass-through TabHost shadows and the package manager's answer for
 * getSdkSandboxPackageName).
 */
public final class AppHost {
    private static BackendServer sServer;

    private AppHost() {
    }

    /**
     * Starts the backend once per JVM and points BaseUrl and the WeChat sign-in at it; call before
     * BaseUrl is loaded.
     */
    public static synchronized BackendServer server() {
        if (sServer == null) {
            sServer = startOn(0);
            System.setProperty("cydemex.base_url", sServer.baseUrl());
            System.setProperty("cydemex.weixin_url", sServer.baseUrl());
        }
        return sServer;
    }

    /** A backend in its starting state, on the port BaseUrl already names. */
    public static synchronized BackendServer freshServer() {
        if (sServer != null) {
            int port = sServer.port();
            sServer.stop();
            sServer = startOn(port);
        }
        return server();
    }

    private static BackendServer startOn(int port) {
        try {
            return BackendServer.start(port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets LocalActivityManager ask the package manager for the SDK sandbox package: the answer
     * is given in the application's package manager and in the system context's, which
     * ActivityThread asks when it starts a tab's activity.
     */
    public static void install(Application app) {
        try {
            Class<?> threadType = Class.forName("android.app.ActivityThread");
            Object thread = threadType.getMethod("currentActivityThread").invoke(null);
            Context system = (Context) threadType.getMethod("getSystemContext").invoke(thread);
            wrap(app.getBaseContext().getPackageManager());
            wrap(system.getPackageManager());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void wrap(PackageManager pm) throws ReflectiveOperationException {
        Field field = findField(pm.getClass(), "mPM");
        field.setAccessible(true);
        final Object original = field.get(pm);
        if (Proxy.isProxyClass(original.getClass())
                && Proxy.getInvocationHandler(original) instanceof SandboxAnswer) {
            return;
        }
        Class<?> type = Class.forName("android.content.pm.IPackageManager");
        field.set(pm, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                new SandboxAnswer(original)));
    }

    private static class SandboxAnswer implements InvocationHandler {
        private final Object mOriginal;

        SandboxAnswer(Object original) {
            mOriginal = original;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getName().equals("getSdkSandboxPackageName")) {
                return "com.android.sdksandbox";
            }
            try {
                return method.invoke(mOriginal, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    /**
     * The app's database helper is a static singleton made once per process; the host starts a
     * new application for each test, so it gets a helper on that application, as a new install.
     */
    public static void freshDatabase(Application app) {
        try {
            Field helper = WCDatabaseHelper.class.getDeclaredField("gDatabaseHelper");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        WCDatabaseHelper.init(app);
    }

    /**
     * The application's static fields outlive each test's application under the host; a test
     * starts from what a new process holds.
     */
    public static void freshStatics() {
        WCApplication.mUserinfo = null;
        WCApplication.mShowGyinfo = 0;
        WCApplication.gfilterInfo = new ArrayList<FilterInfo>();
        WCApplication.hfilterInfo = new ArrayList<FilterInfo>();
        WCApplication.gxmjdInfo = new ArrayList<FilterInfo>();
        WCApplication.hxmjdInfo = new ArrayList<FilterInfo>();
        WCApplication.flowtypeInfo = new ArrayList<FilterInfo>();
        WCApplication.gmjsjList = new ArrayList<FilterInfo>();
        WCApplication.hmjsjList = new ArrayList<FilterInfo>();
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Runs the main looper until the app's requests (RequestManager's AsyncTasks, on real threads)
     * are all answered and handed back, or 10 s have passed.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pendingRequests() == 0 || System.currentTimeMillis() > end) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static int pendingRequests() {
        int count = 0;
        for (List<?> list : requestLists()) {
            count += list.size();
        }
        return count;
    }

    /**
     * Forgets the requests a previous test left in flight: their answers went to a main looper
     * that has since been reset, so they would never leave RequestManager's lists.
     */
    public static void dropPendingRequests() {
        for (List<?> list : requestLists()) {
            list.clear();
        }
    }

    private static List<List<?>> requestLists() {
        RequestManager manager = RequestManager.getInstance();
        try {
            List<List<?>> lists = new ArrayList<List<?>>();
            for (String name : new String[]{"mRequests", "mWorkRequests"}) {
                Field field = RequestManager.class.getDeclaredField(name);
                field.setAccessible(true);
                lists.add((List<?>) field.get(manager));
            }
            return lists;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
