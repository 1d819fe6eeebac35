// Stands in for the device under Robolectric (its host here): Android resolves bindService to the app's own services
// and creates them; Robolectric binds nothing by itself. Used by the tests and by the start runner.
package device;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Robolectric is reached by reflection, because stubs/java is compiled with the app, without the test libraries. */
public final class Device {
    private static final List<Object> created = new ArrayList<>(); // the ServiceControllers of the services created so far
    private static final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(); // and what ActivityManager reports of them
    private static Application process; // the Application they belong to

    /**
     * Call once the Application exists. bindService to the app's two IM services (MCRPStudentService by the action and
     * class ConnectKMsgObject names; the core cn.zenlatra.kmsg.BaseService by class) then gets a binder whose first use
     * creates the service through Robolectric's ServiceController and hands over its onBind binder, as BIND_AUTO_CREATE.
     * bindService to ExamRemindService (by class, as the reminder screens bind it) gets its own binder, which they cast
     * to ExamRemindService.ExamRemindBinder, so that service is created at once.
     */
    public static void bindAppServices(Application app) {
        if (app != process) { // a new Application is a new process: the services of the last one are gone with it
            created.clear();
            running.clear();
            process = app;
        }
        serve(app, new Intent("com.message.service.KMsgService").setClassName(app, "com.dorbelor.pm.main.MCRPStudentService"));
        serve(app, new Intent().setClassName(app, "cn.zenlatra.kmsg.BaseService"));
        Intent remind = new Intent().setClassName(app, "com.dorbelor.pm.service.ExamRemindService");
        register(app, remind, create(app, remind));
    }

    /** Destroys the services created so far, as the end of the app's process does (a test ends its process with this). */
    public static void stopAppServices() {
        try {
            for (Object c : created) c.getClass().getMethod("destroy").invoke(c);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            created.clear();
            running.clear();
        }
    }

    private static void serve(Application app, Intent intent) {
        IBinder[] real = {null};
        IBinder binder = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[] {IBinder.class}, (p, m, a) -> {
            synchronized (real) {
                if (real[0] == null) real[0] = create(app, intent);
            }
            try {
                return m.invoke(real[0], a);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
        register(app, intent, binder);
    }

    /** Creates the service through Robolectric's ServiceController and returns its onBind binder. */
    private static IBinder create(Application app, Intent intent) {
        try {
            Object c = Class.forName("org.robolectric.Robolectric").getMethod("buildService", Class.class, Intent.class)
                    .invoke(null, Class.forName(intent.getComponent().getClassName()), intent);
            c = c.getClass().getMethod("create").invoke(c);
            created.add(c);
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = intent.getComponent();
            running.add(info); // a bound service runs: ActivityManager.getRunningServices lists it
            Object am = Class.forName("org.robolectric.Shadows").getMethod("shadowOf", ActivityManager.class).invoke(null, app.getSystemService(ActivityManager.class));
            am.getClass().getMethod("setServices", List.class).invoke(am, running);
            return ((Service) c.getClass().getMethod("get").invoke(c)).onBind(intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void register(Application app, Intent intent, IBinder binder) {
        try {
            Object shadow = Class.forName("org.robolectric.Shadows").getMethod("shadowOf", Application.class).invoke(null, app);
            shadow.getClass().getMethod("setComponentNameAndServiceForBindServiceForIntent", Intent.class, ComponentName.class, IBinder.class)
                    .invoke(shadow, intent, intent.getComponent(), binder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the device stand-in needs Robolectric", e);
        }
    }
}
