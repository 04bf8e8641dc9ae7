package com.cybezo.taskpoll;

/**
 * Handed to a Task while it runs; the tasks of this version need nothing from it.
 */
public class TaskController {
}
