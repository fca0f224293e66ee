/*
 * Mirrors the download service's task list for the UI. Command methods forward to the download
 * service from DownloadManager, while handlers registered through observeAction keep a list and a
 * URL-keyed map of DownloadTask wrappers in step with service events. Changes are published with
 * setValue, mostly under SELECTION_KEY as a ListEvent for one task or as the whole list.
 * updateProgress rebuilds each task's display texts from its byte counts and speed before a change
 * is published. Selection is kept both as a flag on each task and as a set of selected tasks.
 */
package io.belnetia.mvvm.viewmodel;

import cn.uc.android.lib.valuebinding.event.ListEvent;
import cn.uc.android.lib.valuebinding.model.ValueModel;
import cn.uc.android.library.easydownload.event.TaskCreatedEvent;
import cn.uc.android.library.easydownload.event.TaskFinishedEvent;
import cn.uc.android.library.easydownload.event.TaskPausedEvent;
import cn.uc.android.library.easydownload.event.TaskProgressEvent;
import cn.uc.android.library.easydownload.event.TaskStatusChangedEvent;
import cn.uc.android.library.easydownload.event.TaskUpdatedEvent;
import cn.uc.android.library.easydownload.model.TaskInfo;
import cn.uc.android.library.easylog.Logger;
import cn.uc.library.easydownload.util.FormatUtils;
import io.belnetia.download.DownloadManager;
import io.belnetia.pojo.DownloadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadViewModel extends ValueModel {

  /**
   * Keys for values published with setValue; LIST_KEY is written only when the whole list is
   * loaded, and every other change goes under SELECTION_KEY.
   */
  public static final String LIST_KEY = com.a_2.a(new byte[]{}, "");
  public static final String SELECTION_KEY = com.a_2.a(new byte[]{}, "");

  /**
   * tasks and tasksByUrl hold the same DownloadTask objects: the list gives display order, with
   * added tasks at index 0, and the map gives event handlers lookup by URL.
   */
  private List<DownloadTask> tasks = new ArrayList<>();
  private Map<String, DownloadTask> tasksByUrl = new HashMap<>();
  /**
   * Holds only tasks whose selected flag is set through toggleSelection; clearSelection and
   * deleteSelected empty it.
   */
  private Set<DownloadTask> selectedTasks = new androidx.collection.ArraySet<>();

  public void pauseAll() {
    DownloadManager.getDownloadService().pauseAll();
  }

  public void startTask(String url) {
    // URLs not in the map are ignored, so only tasks already shown can be started.
    if (tasksByUrl.containsKey(url)) {
      DownloadManager.getDownloadService().start(url, 6, false);
    }
  }

  public void pauseTask(String url) {
    DownloadManager.getDownloadService().pause(url);
  }

  public void cancelTask(String url) {
    DownloadManager.getDownloadService().cancel(url);
  }

  public void deleteAll() {
    DownloadManager.getDownloadService().cancelAll();
  }

  public void toggleSelection(DownloadTask task) {
    // Swaps the argument for the stored instance with the same URL, so the flag flips on the
    // object in the list and in selectedTasks; an unknown URL changes nothing.
    task = tasksByUrl.get(task.task.url);
    if (task == null) {
      return;
    }
    task.selected = !task.selected;
    if (task.selected) {
      selectedTasks.add(task);
    } else {
      selectedTasks.remove(task);
    }
    setValue(SELECTION_KEY, ListEvent.of(ListEvent.CHANGED, task));
  }

  public void clearSelection() {
    for (DownloadTask task : selectedTasks) {
      task.selected = false;
    }
    selectedTasks.clear();
    // The whole list is published rather than one event so that every row with a cleared flag is
    // redrawn.
    setValue(SELECTION_KEY, tasks);
  }

  public int getTaskCount() {
    return tasks.size();
  }

  public int getSelectedCount() {
    return selectedTasks.size();
  }

  // Asks the download service to publish its task list again (answered as the list-loaded event).
  public void refresh() {
    DownloadManager.getDownloadService().loadTasks();
  }

  /**
   * Cancels each selected task's download through cancelTask, then empties the selection set.
   */
  public void deleteSelected() {
    for (DownloadTask task : selectedTasks) {
      cancelTask(task.task.url);
    }
    selectedTasks.clear();
  }

  /**
   * Compares action against a fixed set of names, each bound to one handler. An unmatched action
   * returns null, so callers must check for null before keeping or disposing the result.
   */
  public io.reactivex.disposables.Disposable observeAction(String action) {
    if (action.equals(com.a_2.a(new byte[]{}, ""))) {
      return DownloadManager.subscribe(action, this::onTaskProgress);
    }
    if (action.equals(com.a_2.a(new byte[]{}, ""))) {
      return DownloadManager.subscribe(action, this::onTaskAdded);
    }
    if (action.equals(com.a_2.a(new byte[]{}, ""))) {
      return DownloadManager.subscribe(action, this::onTasksLoaded);
    }
    if (action.equals(com.a_2.a(new byte[]{}, ""))) {
      return DownloadManager.subscribe(action, this::onTaskFinished);
    }
    if (action.equals(com.a_2.a(new byte[]{}, ""))) {
      return DownloadManager.subscribe(action, this::onTaskUpdated);
    }
    if (action.equals(com.a_2.a(new byte[]{}, ""))) {
      return DownloadManager.subscribe(action, this::onTaskStatusChanged);
    }
    if (action.equals(com.a_2.a(new byte[]{}, ""))) {
      return DownloadManager.subscribe(action, this::onTaskPaused);
    }
    if (action.equals(com.a_2.a(new byte[]{}, ""))) {
      return DownloadManager.subscribe(action, this::clearAllTasks);
    }
    if (action.equals(com.a_2.a(new byte[]{}, ""))) {
      return DownloadManager.subscribe(action, this::onTaskCreated);
    }
    if (action.equals(com.a_2.a(new byte[]{}, ""))) {
      return DownloadManager.subscribe(action, this::removeTask);
    }
    return null;
  }

  /**
   * Drops the task from both the map and the list and publishes a REMOVED event; an unknown URL
   * publishes nothing.
   */
  private void removeTask(String url) {
    Logger.debug(com.a_2.a(new byte[]{}, ""), url);
    DownloadTask task = tasksByUrl.remove(url);
    if (task != null) {
      tasks.remove(task);
      setValue(SELECTION_KEY, ListEvent.of(ListEvent.REMOVED, task));
    }
  }

  /**
   * Empties both collections and publishes null under SELECTION_KEY.
   */
  private void clearAllTasks(Void event) {
    Logger.debug(com.a_2.a(new byte[]{}, ""));
    tasksByUrl.clear();
    tasks.clear();
    setValue(SELECTION_KEY, (Object) null);
  }

  /**
   * Replaces the list with new wrappers in the service's order. Passing -1 to updateProgress
   * leaves the speed and remaining-time texts null. The list is then published under both keys.
   */
  private void onTasksLoaded(List<TaskInfo> taskList) {
    tasks = new ArrayList<>();
    DownloadTask task;
    for (TaskInfo info : taskList) {
      task = new DownloadTask(info);
      updateProgress(task, -1L);
      tasksByUrl.put(info.url, task);
      tasks.add(task);
    }
    Logger.info(com.a_2.a(new byte[]{}, ""), tasks.size());
    setValue(LIST_KEY, tasks);
    setValue(SELECTION_KEY, tasks);
  }

  private void onTaskAdded(TaskInfo info) {
    Logger.debug(com.a_2.a(new byte[]{}, ""), info);
    DownloadTask task = new DownloadTask(info);
    tasksByUrl.put(info.url, task);
    // New tasks go to the top, matching the INSERT_TOP event published below.
    tasks.add(0, task);
    updateProgress(task, -1L);
    setValue(SELECTION_KEY, ListEvent.of(ListEvent.INSERT_TOP, task));
  }

  /**
   * Marks a known task as waiting; passing 0 to setStatus leaves its byte count unchanged.
   */
  private void onTaskCreated(TaskCreatedEvent event) {
    Logger.debug(com.a_2.a(new byte[]{}, ""), event);
    DownloadTask task = tasksByUrl.get(event.url);
    if (task != null) {
      updateProgress(task, -1L);
      setStatus(task, TaskInfo.STATUS_WAITING, 0L);
    }
  }

  private void onTaskUpdated(TaskUpdatedEvent event) {
    Logger.debug(com.a_2.a(new byte[]{}, ""), event);
    DownloadTask task = tasksByUrl.get(event.url);
    if (task != null) {
      task.task.fileName = event.fileName;
      task.task.totalBytes = event.totalBytes;
      // Speed 0 rather than -1, so the speed and remaining-time texts are formatted instead of
      // cleared.
      updateProgress(task, 0L);
      setStatus(task, TaskInfo.STATUS_DOWNLOADING, 0L);
    }
  }

  /**
   * Updates only the byte count and display texts; the status is not touched.
   */
  private void onTaskProgress(TaskProgressEvent event) {
    DownloadTask task = tasksByUrl.get(event.url);
    if (task != null) {
      task.task.downloadedBytes = event.downloadedBytes;
      updateProgress(task, event.speed);
      setValue(SELECTION_KEY, ListEvent.of(ListEvent.CHANGED, task));
    }
  }

  private void onTaskStatusChanged(TaskStatusChangedEvent event) {
    Logger.debug(com.a_2.a(new byte[]{}, ""), event);
    DownloadTask task = tasksByUrl.get(event.url);
    if (task != null) {
      task.task.filePath = event.filePath;
      task.task.downloadedBytes = event.downloadedBytes;
      updateProgress(task, -1L);
      // Marks the task finished. The byte count is passed again, so setStatus rewrites it when it
      // is positive.
      setStatus(task, TaskInfo.STATUS_FINISHED, event.downloadedBytes);
    }
  }

  private void onTaskPaused(TaskPausedEvent event) {
    Logger.debug(com.a_2.a(new byte[]{}, ""), event);
    DownloadTask task = tasksByUrl.get(event.url);
    if (task != null) {
      updateProgress(task, -1L);
      setStatus(task, TaskInfo.STATUS_PAUSED, 0L);
    }
  }

  private void onTaskFinished(TaskFinishedEvent event) {
    Logger.debug(com.a_2.a(new byte[]{}, ""), event);
    DownloadTask task = tasksByUrl.get(event.url);
    if (task != null) {
      updateProgress(task, -1L);
      setStatus(task, TaskInfo.STATUS_PAUSED, 0L);
    }
  }

  // A negative speed clears the speed and remaining-time texts.
  private void updateProgress(DownloadTask task, long speed) {
    if (speed >= 0) {
      task.speedText = FormatUtils.formatSpeed(speed);
      task.remainingTimeText = FormatUtils.formatRemainingTime(speed, task.task.totalBytes - task.task.downloadedBytes);
    } else {
      task.speedText = null;
      task.remainingTimeText = null;
    }
    task.progress = computeRatio(task);
    task.progressText = task.progress > 0 ? FormatUtils.formatPercent(task.progress) : FormatUtils.formatSize(task.task.downloadedBytes);
    task.sizeText = FormatUtils.formatSize(task.task.downloadedBytes);
    if (task.task.totalBytes > 0) {
      task.sizeText += com.a_2.a(new byte[]{}, "") + FormatUtils.formatSize(task.task.totalBytes);
    }
  }

  /**
   * A total of 0 or less means the size is unknown; returning 0.0 avoids dividing by zero.
   */
  private double computeRatio(DownloadTask task) {
    if (task.task.totalBytes > 0) {
      return (double) task.task.downloadedBytes / task.task.totalBytes;
    }
    return 0.0;
  }

  /**
   * A progress of 0 or less keeps the current byte count. A CHANGED event is published for the
   * task in every case.
   */
  private void setStatus(DownloadTask task, int status, long progress) {
    task.task.status = status;
    if (progress > 0) {
      task.task.downloadedBytes = progress;
    }
    setValue(SELECTION_KEY, ListEvent.of(ListEvent.CHANGED, task));
  }

}
