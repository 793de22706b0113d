/*
 * On container shutdown, stops each injected scheduler, then each executor, then each
 * scheduled-annotation post-processor, pausing one second after each. Schedulers and executors are
 * first told to let their tasks finish.
 */
package at.velrelia.gitechsuite.utils.spring;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.ScheduledAnnotationBeanPostProcessor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * Simple bean to handle destruction of scheduler objects
 * 
 * 
 */
public class SchedulerDestroyHandler implements DisposableBean {

    private static Logger log = Logger.getLogger(SchedulerDestroyHandler.class);

    /**
     * With required set to false, a field stays null when no bean of its type exists, so each list
     * is null-checked before use.
     */
    @Autowired(required = false)
    List<ScheduledAnnotationBeanPostProcessor> beanPostProcessors;

    @Autowired(required = false)
    List<ThreadPoolTaskExecutor> executors;

    @Autowired(required = false)
    List<ThreadPoolTaskScheduler> schedulers;

    @Override
    public void destroy() {
	if (schedulers != null && !schedulers.isEmpty()) {
	    for (ThreadPoolTaskScheduler scheduler : schedulers) {
		try {
		    log.info("Destroying Scheduler");
		    // This must be set before shutdown so the pool waits for running and queued tasks
		    // instead of interrupting them.
		    scheduler.setWaitForTasksToCompleteOnShutdown(true);
		    scheduler.shutdown();
		    // An interrupt during this pause is logged, and the loop moves on to the next
		    // scheduler.
		    Thread.sleep(1000);
		} catch (InterruptedException e) {
		    log.error("Scheduler failed to shutdown", e);
		}
	    }
	}
	if (executors != null && !executors.isEmpty()) {

	    for (ThreadPoolTaskExecutor executor : executors) {
		try {
		    log.info("Destroying Executor");
		    executor.setWaitForTasksToCompleteOnShutdown(true);
		    executor.shutdown();
		    Thread.sleep(1000);
		} catch (InterruptedException e) {
		    log.error("Executor failed to shutdown", e);
		}
	    }
	}
	// An empty list needs no separate check here, since the loop then does nothing.
	if (beanPostProcessors != null) {
	    for (ScheduledAnnotationBeanPostProcessor beanPostProcessor : beanPostProcessors) {
		try {
		    beanPostProcessor.destroy();
		    Thread.sleep(1000);
		} catch (Exception e) {
		    System.out.println("ScheduledAnnotationBeanPostProcessor failed to shutdown");
		}
	    }

	}

    }
}
