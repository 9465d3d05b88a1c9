/*
 * Mutable progress pair: work done so far out of max.
 */
package belletec.frame.task;

/**
 * 任务进度
 */
public class TaskProgress
{

    public long progress = 0;
    public long max = 0;
}
