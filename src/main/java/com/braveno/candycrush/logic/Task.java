/*
 * Holds one goal: an id, a target value and progress, which isComplete compares. JSON writes and
 * reads only id and goal, under the keys id and value, so progress is not stored. Ordering is by
 * taskId.
 */
package com.braveno.candycrush.logic;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class Task implements Json.Serializable, Comparable {

    public int taskId;

    public int goal;

    public int progress;

    @Override

    public int compareTo(Object o) {

        return compareById((Task) o);

    }

    public Task() {
    }

    public Task(int id, int goal) {

        this.taskId = id;

        this.goal = goal;

    }

    public boolean isComplete() {

        return progress >= goal;

    }

    public int compareById(Task o) {

        // Subtraction gives ascending id order; ids 2 and 5 give -3.
        return this.taskId - o.taskId;

    }

    @Override

    public void write(Json json) {

        json.writeValue("id", taskId);

        json.writeValue("value", goal);

    }

    @Override

    public void read(Json json, JsonValue jsonData) {

        taskId = json.readValue("id", int.class, jsonData);

        goal = json.readValue("value", int.class, jsonData);

    }

}
