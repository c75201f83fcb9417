/*
 * Wraps an Array of Task goals. addProgress raises a goal's progress by id, and allDone and isDone
 * report completion. JSON stores the array under the key tasks.
 */
package com.braveno.candycrush.logic;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Array;

/*** 任务列表*/
public class TaskList implements Json.Serializable {
    public Array<Task> tasks;
    public TaskList() {
        tasks = new Array<Task>(4);
    }
    public boolean allDone() {
        Task t;
        // An empty list counts as all done.
        for(int i = tasks.size - 1; i >= 0; i--) {
            t = tasks.get(i);
            if(t.progress < t.goal) return false;
        }
        return true;
    }
    public boolean isDone(int id) {
        Task t = find(id);
        if (t == null)
            return false;
        return t.isComplete();
    }
    /**
     * Only the last task with a matching id is updated, and its progress is capped at the goal.
     * With goal 10 and progress 8, adding 5 gives 10. An unknown id changes nothing.
     */
    public void addProgress(int id, int value) {
        Task t;
        for(int i = tasks.size - 1; i >= 0; i--) {
            t = tasks.get(i);
            if(t.taskId != id) continue;

            t.progress += value;
            if(t.progress > t.goal)
                t.progress = t.goal;

            break;
        }
    }
    public void add(Task task) {
        tasks.add(task);
    }
    public int size() {
        return tasks.size;
    }
    public Task get(int idx) {
        return tasks.get(idx);
    }
    public void resetProgress() {
        for(int i = tasks.size - 1; i >= 0; --i)
            tasks.get(i).progress = 0;
    }
    public Task find(int id) {
        Task t;
        // Scans from the end, so with duplicate ids the last one is returned.
        for(int i = tasks.size - 1; i >= 0; --i) {
            t = tasks.get(i);
            if(t.taskId == id)
                return t;
        }
        return null;
    }
    @Override
    public void write(Json json) {
        json.writeValue("tasks", tasks);
    }
    @Override
    public void read(Json json, JsonValue jsonData) {
        tasks = json.readValue("tasks", Array.class, jsonData);
    }
}
