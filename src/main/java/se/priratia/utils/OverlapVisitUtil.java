/*
 * Reports through a callback whether the cached "tasklist" data holds a task that was started but
 * not finished. The lazily created singleton keeps the MainApp instance and rereads the cache on
 * each check.
 */
package se.priratia.utils;

import java.util.Collections;

import se.priratia.MainApp;
import se.priratia.components.EntityCollection;
import se.priratia.entities.TaskEntity;
import se.priratia.storage.cache.CacheableData;

public class OverlapVisitUtil {

    private static OverlapVisitUtil instance;

    private MainApp app;

    private OverlapVisitUtil() {
        initApp();
    }

    public static OverlapVisitUtil getInstance() {
        if (instance == null) {
            instance = new OverlapVisitUtil();
        }
        return instance;
    }

    private void initApp() {
        app = MainApp.getInstance();
    }

    public void checkOverlap(OnOverlapVisitListener listener) {
        listener.onResult(hasOpenTask());
    }

    protected CacheableData getTaskListData() {
        return app.getCacheData("tasklist");
    }

    public boolean hasOpenTask() {
        final CacheableData taskListData = getTaskListData();
        // With no cached list there is no open task.
        if (taskListData != null) {
            final EntityCollection taskList = (EntityCollection) taskListData.getObject();
            // Sorts the cached collection in place, so its order changes for every other reader
            // too.
            Collections.sort(taskList);
            for (Object o : taskList) {
                final TaskEntity t = (TaskEntity) o;
                // A task is open when it has a start time but no length; the first such task ends
                // the scan.
                if (t.getDoneStart() != null && t.getDoneLength() == null) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface OnOverlapVisitListener {
        void onResult(boolean hasOpenTask);
    }
}
