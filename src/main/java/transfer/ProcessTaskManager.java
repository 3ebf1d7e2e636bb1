/*
 * Keeps one process-wide queue of tasks in which only the head is executed. addTask starts a task
 * when it is the only one queued, and removing the head starts the next one. Each task carries a
 * flag bitmask: getTaskFlag ORs them together and hasBackgroundFlag tests bit 4. After each add or
 * removal, observers of ProcessFlagProvider's URI are notified unless tablet layout is allowed.
 * Changes to the list are guarded by synchronizing on this instance.
 */
package transfer;

import android.content.ContentResolver;
import android.content.Context;

import app.log.Logger;

import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.oplus.cloud.ProcessFlagProvider;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ProcessTaskManager {

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	public static volatile ProcessTaskManager instance;
	public volatile List<ProcessTask> tasks = new Vector<>();

	public static ProcessTaskManager getInstance() {
		if (null == instance) {
			synchronized (ProcessTaskManager.class) {
				if (null == instance) {
					instance = new ProcessTaskManager();
				}
			}
		}
		return instance;
	}

	public void addTask(Context context, ProcessTask processTask) {
		Logger.info("ProcessTaskManager", "addProcessTask");

		synchronized (this) {
			if (null != processTask) {
				tasks.add(processTask);
				// The task is executed only if the list was empty before this add; execute then
				// runs while this lock is held.
				runNextTask(false);
			}
		}
		notifyTaskChange(context);
	}

	/**
	 * Returns the combined flags of all queued tasks.
	 */
	public int getTaskFlag() {
		synchronized (this) {
			int flag = 0;
			if (null != tasks && tasks.size() > 0) {
				for (ProcessTask task : tasks) {
					if (null != task) {
						// Example: tasks with flags 1 and 4 give 1 | 4 = 5.
						flag |= task.flag;
					}
				}
			}
			Logger.info("ProcessTaskManager", "getTaskFlag return " + flag);
			return flag;
		}
	}

	public final void notifyTaskChange(Context context) {
		if (context != null && !DeviceUtilCompat.getInstance().isTabletLayoutAllowed()) {
			ContentResolver contentResolver = context.getContentResolver();
			if (contentResolver != null) {
				Logger.info("ProcessTaskManager", "notifyUriChange");
				contentResolver.notifyChange(ProcessFlagProvider.processFlagUri, null);
			}
		}
	}

	public void removeTasksByType(Context context, int flag) {
		Logger.info("ProcessTaskManager", "removeAllTaskByType " + flag);
		synchronized (this) {
			if (null != tasks && tasks.size() > 0) {
				Iterator<ProcessTask> iterator = tasks.iterator();
				while(iterator.hasNext()) {
					ProcessTask task = iterator.next();
					// Removal needs exact equality, not a shared bit: a task with flag 5 is kept
					// when type 4 is removed. No next task is started here.
					if (task != null && task.flag == flag) {
						iterator.remove();
					}
				}
			}
		}
		notifyTaskChange(context);
	}

	public void removeTask(Context context, ProcessTask processTask) {
		Logger.info("ProcessTaskManager", "removeProcessTask");
		synchronized (this) {
			if (null != processTask && null != tasks && tasks.size() > 0) {
				// The index is taken before removal; an index of 0 means the running head was
				// removed, so the new head is started.
				int index = tasks.indexOf(processTask);
				if (-1 != index) {
					tasks.remove(processTask);
				}
				if (0 == index) {
					runNextTask(true);
				}
			}
		}
		notifyTaskChange(context);
	}


	public final void runNextTask(boolean sign) {
		int count = tasks.size();
		// With sign true the head runs if any task remains; with sign false it runs only when
		// exactly one task is queued.
		if ((sign && count > 0) || 1 == count) {
			// Take the current task and execute
			tasks.get(0).execute();
		}
	}

	public boolean hasBackgroundFlag() {
		// Example: a combined flag of 5 gives 5 & 4 = 4, so the result is true.
		return (getTaskFlag() & 4) == 4;
	}


	public static abstract class ProcessTask {
		public int flag;

		public ProcessTask() {
		}

		public ProcessTask(int flag) {
			this.flag = flag;
		}

		public abstract void execute();
	}


}
