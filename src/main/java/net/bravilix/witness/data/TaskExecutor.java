/*
 * A shared thread pool for background Runnables, reached through getInstance().
 */
package net.bravilix.witness.data;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static TaskExecutor instance = new TaskExecutor();
    private BlockingDeque<Runnable> queue;
    private ThreadPoolExecutor executor;

    public TaskExecutor(){
        queue = new LinkedBlockingDeque<Runnable>(10);
        // Three core threads run tasks first, and up to 10 more wait in the queue. Only a full
        // queue grows the pool to 5 threads; beyond that, submit throws and execute prints the
        // exception, so the task is dropped.
        executor = new ThreadPoolExecutor(3, 5, 0
                , TimeUnit.MINUTES, queue);
    }

    public static TaskExecutor getInstance(){
        return instance;
    }

    public void execute(Runnable r){
        try {
            executor.submit(r);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
