/*
 * Runs queued downloads one at a time. addTask appends to list and indexes the task by url in map,
 * and startLoad takes the head and hands it to a DownloadTask. Each 1000 callback forwards a
 * message to the task's handler and starts the next task. Message 1001 is passed straight through,
 * and 1002 is sent once list is empty.
 */
package com.renribex.jzsj.gamehk;

import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

class QueueLoader implements ICallBack{

    /**
     * list keeps first-in, first-out order; map holds only tasks still waiting, keyed by url, for
     * duplicate checks and removal.
     */
    private ArrayList list = new ArrayList();
    private HashMap map = new HashMap();
    public QueueLoader() {

    }

    public void startLoad(){
        if (list.isEmpty()) {
            return;
        }

        TaskData taskData = (TaskData) list.remove(0);
        if(taskData!=null) {
            map.remove(taskData.url);
            DownloadTask task = DownloadTask.fetchOne();
            task.setTask(taskData);
            task.execute(taskData.url);
        }
    }


    public void addTask(TaskData taskData){
        // A url still waiting is ignored, but one already taken by startLoad can be queued again
        // because startLoad removed it from map.
        if(map.containsKey(taskData.url)) {
            return;
        }
        map.put(taskData.url,taskData);
        list.add(taskData);
    }

    public void removeTask(String url) {
        TaskData taskData = (TaskData) map.get(url);
        if(taskData != null) {
            map.remove(url);
            list.remove(taskData);
        }
    }

    @Override
    public void onCallBack(Message msg, TaskData taskData) {
        switch (msg.what) {
            case 1001:
                taskData.handler.sendMessage(msg);
                break;
            case 1000:
                handleDownload(msg, taskData);
                Log.d("ccccccccccc: ",taskData.url);
                break;
        }
    }

    private void handleDownload(Message msg, TaskData taskData) {
        Message message = Message.obtain();
        message.what = msg.what;
        message.obj = taskData;
        taskData.handler.sendMessage(message);

        // Checked before startLoad takes the next task from list, so 1002 comes only after the last
        // queued task has finished.
        if (list.isEmpty()) {
            // all queued downloads finished
            Message msgAll = Message.obtain();
            msgAll.what = 1002;
            taskData.handler.sendMessage(msgAll);
        }
        startLoad();
    }

}
