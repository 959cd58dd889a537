/*
 * Creates task ids and reads and writes aicc_task rows, one row per task id; LocalClient saves a
 * row when a task starts, after each streamed line and when it ends.
 */
package kd.ai.aicc.core.dao;

import java.util.ArrayList;
import java.util.List;

import kd.ai.aicc.core.TaskResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 任务数据, the aicc_task rows
 */
public class TaskDao {

    public static long genTaskID() {
        return ID.genLongId();
    }

    /**
     * The tasks' results; ids with no task are left out.
     */
    public static List<TaskResult> queryTaskResult(long[] taskIds) {
        // One query per id, results in the order of the ids given; e.g. {id, -1} yields one entry
        // when -1 has no row.
        List<TaskResult> results = new ArrayList<>(taskIds.length);
        for (long taskId : taskIds) {
            DynamicObject task = QueryServiceHelper.queryOne("aicc_task", "id,status,result,errcode,errmsg",
                    new QFilter[] {new QFilter("id", QCP.equals, taskId)});
            if (task != null) {
                TaskResult result = new TaskResult();
                result.setId(taskId);
                result.setStatus(task.getString("status"));
                result.setResult(task.getString("result"));
                result.setErrCode(task.getString("errcode"));
                result.setErrMsg(task.getString("errmsg"));
                results.add(result);
            }
        }
        return results;
    }

    /**
     * Records the task as it stands, on the instance it runs on.
     */
    public static void save(TaskResult result, Object instanceId) {
        // A fresh object carrying only the given id, so each save writes the whole current state
        // and sets every field from result, nulls included, e.g. the RUNNING save carries no
        // result.
        DynamicObject task = BusinessDataServiceHelper.newDynamicObject("aicc_task");
        task.set("id", result.getId());
        task.set("instance", instanceId);
        task.set("status", result.getStatus());
        task.set("result", result.getResult());
        task.set("errcode", result.getErrCode());
        task.set("errmsg", result.getErrMsg());
        SaveServiceHelper.save(new DynamicObject[] {task});
    }
}
