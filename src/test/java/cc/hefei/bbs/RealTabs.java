/*
 * The Manager shadow keeps one Robolectric ActivityController per tab id, the id of the tab on
 * show, and two flags that follow the parent screen's life cycle. startActivity builds a child on
 * its first request and reuses it afterwards, pausing the tab it replaces. The dispatch methods
 * pass the parent's calls on: pause and resume reach only the current child, while stop, restart
 * and destroy reach every child. The other three shadows declare no methods, so they take the
 * place of Robolectric's default shadows for those classes.
 */
package cc.hefei.bbs;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tab screens as on a device. Robolectric's own TabHost and TabActivity shadows only record tab
 * specs and never start a tab's activity, and the real LocalActivityManager needs system services
 * Robolectric lacks. Here the real TabHost and TabActivity run, and LocalActivityManager starts each
 * tab's activity through Robolectric with the tab screen as its parent (getParent()), moves it
 * along its parent's life cycle, and hands its window to the TabHost. Use with
 * {@code @Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class,
 * RealTabs.Manager.class})}.
 */
public class RealTabs {

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /**
     * Extending ShadowActivity keeps shadowOf on a tab screen working, so tests can still read the
     * screen's started intents and hand it results.
     */
    @Implements(TabActivity.class)
    public static class Group extends ShadowActivity {
    }

    @Implements(LocalActivityManager.class)
    public static class Manager {
        /**
         * The shadowed manager itself; its private mParent field names the tab screen that owns
         * it.
         */
        @RealObject
        private LocalActivityManager real;
        /**
         * Insertion order is the order tabs were first picked, which is also the order stop,
         * restart and destroy visit them.
         */
        private final Map<String, ActivityController<? extends Activity>> children =
                new LinkedHashMap<String, ActivityController<? extends Activity>>();
        /**
         * Null until the first startActivity, and getCurrentActivity answers null until then.
         */
        private String current;
        /**
         * resumed is true between dispatchResume and dispatchPause; stopped is set by dispatchStop
         * and cleared by the next dispatchResume once the children are restarted.
         */
        private boolean resumed, stopped;

        /**
         * A new child gets its parent before create, so getParent() already answers in its
         * onCreate; it is resumed here only if the parent is resumed, otherwise dispatchResume
         * resumes it later.
         */
        @Implementation
        protected Window startActivity(String id, Intent intent) {
            ActivityController<? extends Activity> c = children.get(id);
            // Picking the tab already shown pauses nothing, and nothing is paused while the parent
            // itself is paused.
            if (current != null && !current.equals(id) && resumed) {
                children.get(current).pause();
            }
            if (c == null) {
                Class<? extends Activity> cls;
                try {
                    // The intent must name an explicit component; a class that cannot be loaded
                    // becomes an IllegalArgumentException.
                    cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
                c = Robolectric.buildActivity(cls, intent);
                Activity parent = ReflectionHelpers.getField(real, "mParent");
                Shadow.<ShadowActivity>extract(c.get()).setParent(parent);
                c.create().start().postCreate(null);
                children.put(id, c);
            }
            current = id;
            if (resumed) {
                c.resume();
            }
            // The TabHost shows this window as the tab's content.
            return c.get().getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> c = children.get(id);
            return c == null ? null : c.get();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : getActivity(current);
        }

        @Implementation
        protected String getCurrentId() {
            return current;
        }

        /**
         * After a stop every child is restarted before the current one resumes, so tabs hidden
         * during the stop are restarted too.
         */
        @Implementation
        protected void dispatchResume() {
            resumed = true;
            if (stopped) {
                for (ActivityController<? extends Activity> c : children.values()) {
                    c.restart();
                }
                stopped = false;
            }
            if (current != null) {
                children.get(current).resume();
            }
        }

        /**
         * The finishing flag is ignored; the check on resumed keeps a second pause from reaching
         * an already paused child.
         */
        @Implementation
        protected void dispatchPause(boolean finishing) {
            if (resumed && current != null) {
                children.get(current).pause();
            }
            resumed = false;
        }

        @Implementation
        protected void dispatchStop() {
            stopped = true;
            for (ActivityController<? extends Activity> c : children.values()) {
                c.stop();
            }
        }

        /**
         * After the clear, getActivity and getCurrentActivity answer null for every id.
         */
        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> c : children.values()) {
                c.destroy();
            }
            children.clear();
        }
    }
}
