// Stand-in for the map SDK (com.renvinor): the renderer's task pool. The stand-in has no renderer and holds none.
package com.renvinor.tasks;

import java.util.List;

public interface CancelableThreadPool {
    void execute(Runnable task, int priority);

    void cancelAll();

    void cancelWithTags(List<?> tags);
}
