/*
 * Mutable result holder for a task: a success flag plus one integer, one string and one object
 * slot, whose meaning the task and its callback agree on.
 */
package belletec.frame.task;

/**
 * 任务结果
 */
public class TaskResult
{

    /**
     * Stays false until the task sets it.
     */
    public boolean success = false;

    private int integer = 0;
    private String string = null;
    private Object object = null;

    public int getInteger()
    {
        return integer;
    }

    public void setInteger(int integer)
    {
        this.integer = integer;
    }

    public String getString()
    {
        return string;
    }

    public void setString(String string)
    {
        this.string = string;
    }

    public Object getObject()
    {
        return object;
    }

    public void setObject(Object object)
    {
        this.object = object;
    }
}
