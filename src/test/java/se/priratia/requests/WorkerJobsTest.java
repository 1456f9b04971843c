/*
 * Drives each background write the app offers, through RequestUtil, ChatRequestUtil or
 * WorkManagerUtils.runWorker, and checks the result in the JSON the StandIn returns. Most tests go
 * through sendsOnlineAndQueuesOffline, which runs a job twice, first with the mode "online" and
 * then with "offline", and polls a predicate over the StandIn's data. The job and the predicate
 * get the same mode string, so each round writes, and looks for, its own value. A new StandIn is
 * built before every test and stopped after it.
 */
package se.priratia.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import se.priratia.clean.remote.todolist.TodoDto;
import se.priratia.components.KeyValuePair;
import se.priratia.entities.ChatMessageRecipientsEntity;
import se.priratia.entities.ChatUserEntity;
import se.priratia.entities.ClientNoteEntity;
import se.priratia.entities.TaskEntity;
import se.priratia.entities.TaskEntityDto;
import se.priratia.entities.TaskStepEntity;
import se.priratia.listeners.WorkCompletionListener;
import se.priratia.requests.workers.ConnectClientRFIDWorker;
import se.priratia.requests.workers.todolist.DeleteTodoWorker;
import se.priratia.requests.workers.todolist.UpdateTodoWorker;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.WorkManagerUtils;

/**
 * Each background write, started as its callers start it, reaches the stand-in at once when online;
 * offline it waits in WorkManager's queue and is sent when the network returns.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkerJobsTest
{
    private StandIn s;
    /**
     * Taken from the singleton accessor, so the tests send through the same instance as any other
     * caller of getInstance().
     */
    private final RequestUtil requests = RequestUtil.getInstance();

    @Before
    public void start() throws Exception
    {
        // Built anew before each test with the login it accepts; stop() in the @After method ends
        // it.
        s = new StandIn("anna", "anna123");
    }

    @After
    public void stop()
    {
        s.stop();
    }

    /**
     * Runs the job with "online", then offline with "offline": queued and not sent until the
     * network is back.
     */
    private void sendsOnlineAndQueuesOffline(Consumer<String> job, Predicate<String> arrived) throws Exception
    {
        // The online round must arrive before the network goes off; otherwise the offline round
        // could not tell its own queued write from an online one still running.
        job.accept("online");
        StandIn.await(() -> arrived.test("online"));

        s.offline();
        job.accept("offline");
        // Waiting for queued work first gives the assertFalse below its meaning: the write has
        // been handed to the queue, yet its value has not arrived. Without this wait the check
        // could pass only because the job had not run yet.
        StandIn.await(() -> queued() > 0);
        assertFalse(arrived.test("offline"));

        // The queued write may run only from here on, and the last await passes once the queue has
        // delivered it.
        s.online();
        StandIn.await(() -> arrived.test("offline"));
    }

    private int queued()
    {
        try
        {
            // queued() on the StandIn declares a checked exception; rethrowing it as an
            // AssertionError lets the count be polled inside the await lambdas and fails the test
            // if the count cannot be read.
            return s.queued();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    private TaskEntity task(int id)
    {
        // Parses the StandIn's JSON for the task with the app's own Gson, giving a fresh
        // TaskEntity that a job can change before it sends it.
        return JSONUtil.getInstance().getGson().fromJson(s.task(id), TaskEntity.class);
    }

    private static int taskId(String mode)
    {
        // Example: "online" gives 9001 and "offline" gives 9002, so the two rounds change
        // different tasks and the second round's check cannot be met by the first round's write.
        return mode.equals("online") ? 9001 : 9002;
    }

    private boolean anyWith(String list, String key, String value)
    {
        // A JSON string's toString() keeps its quotes, so contains is used rather than equals:
        // "\"Note online\"" contains Note online. Elements without the key are skipped, and the
        // result is false when none matches.
        for (JsonElement element : s.company().getAsJsonArray(list))
            if (element.getAsJsonObject().has(key) && element.getAsJsonObject().get(key).toString().contains(value))
                return true;
        return false;
    }

    @Test
    public void addNote() throws Exception
    {
        sendsOnlineAndQueuesOffline(v -> requests.addClientNote(new ClientNoteEntity(0, 501, 101, 1, 1, false, "Note " + v)),
                v -> anyWith("notes", "Text", "Note " + v));
    }

    @Test
    public void bindAndUnbindTask() throws Exception
    {
        sendsOnlineAndQueuesOffline(v -> {
            TaskEntity task = task(9004);
            // Each round binds to a different resource, 102 online and 103 offline, so the
            // predicate can see which round has landed.
            task.setResourceID(v.equals("online") ? 102 : 103);
            requests.bindResource(task, null);
        }, v -> s.task(9004).get("ResourceID").toString().equals(v.equals("online") ? "102" : "103"));

        // Unbinds task 9001 and then task 9002; the predicate expects ResourceID to be a JSON null
        // rather than missing.
        sendsOnlineAndQueuesOffline(v -> requests.unbindResource(task(taskId(v)), null),
                v -> s.task(taskId(v)).get("ResourceID").isJsonNull());

        // An unbind takes the task only from the resource it names: a move's unbind that comes
        // after its bind leaves the task with the colleague (the queue runs the bind after it).
        TaskEntity moved = task(9003);
        moved.setResourceID(101);
        requests.unbindResource(moved, null);
        TaskEntity next = task(9006);
        next.setResourceID(103);
        requests.bindResource(next, null);
        // Waiting for the later bind of task 9006 also waits for the earlier unbind, which the
        // queue runs first, so the check on task 9003 is not made too early.
        StandIn.await(() -> s.task(9006).get("ResourceID").toString().equals("103"));
        assertEquals(102, s.task(9003).get("ResourceID").getAsInt());
    }

    @Test
    public void unbookTask() throws Exception
    {
        // The second argument is the same in both rounds; only the task ID differs, 9001 and then
        // 9002.
        sendsOnlineAndQueuesOffline(v -> requests.unbookTask(taskId(v), 3),
                v -> s.task(taskId(v)).has("Unbooked") && s.task(taskId(v)).get("Unbooked").getAsBoolean());
    }

    @Test
    public void planTask() throws Exception
    {
        sendsOnlineAndQueuesOffline(v -> {
            TaskEntity task = task(9001);
            // A copy of task 9001 with ID -1 and a new title goes through createTask. The
            // predicate looks for the title anywhere in the tasks list, because the test does not
            // know the created task's ID.
            task.setID(-1);
            task.setTitle("Planned " + v);
            requests.createTask(task);
        }, v -> anyWith("tasks", "Title", "Planned " + v));
    }

    @Test
    public void taskTitleParticipantsAndSteps() throws Exception
    {
        // Four edits of task 9001 follow, each a full online and offline round, and each predicate
        // reads only the field its edit sends: title, participants or steps.
        sendsOnlineAndQueuesOffline(v -> {
            TaskEntity task = task(9001);
            task.setTitle("Title " + v);
            requests.updateTaskTitle(task, null);
        }, v -> s.task(9001).get("Title").getAsString().equals("Title " + v));

        sendsOnlineAndQueuesOffline(v -> {
            TaskEntity task = task(9001);
            task.setParticipants(new ArrayList<>(Collections.singletonList(new KeyValuePair<>("103", "Cecilia " + v))));
            requests.updateParticipants(task, null);
        }, v -> s.task(9001).get("Participants").toString().contains("Cecilia " + v));

        sendsOnlineAndQueuesOffline(v -> {
            TaskEntity task = task(9001);
            task.setTaskSteps(new ArrayList<>(Collections.singletonList(JSONUtil.getInstance().getGson().fromJson("{\"Name\":\"Step " + v + "\"}", TaskStepEntity.class))));
            requests.updateTaskSteps(task, null);
        }, v -> s.task(9001).get("TaskSteps").toString().contains("Step " + v));

        sendsOnlineAndQueuesOffline(v -> {
            TaskEntity task = task(9001);
            // Unlike the step above, this one carries IsSigned 1 and goes through
            // updateSignedTaskSteps.
            task.setTaskSteps(new ArrayList<>(Collections.singletonList(JSONUtil.getInstance().getGson().fromJson("{\"Name\":\"Signed " + v + "\",\"IsSigned\":1}", TaskStepEntity.class))));
            requests.updateSignedTaskSteps(task, null);
        }, v -> s.task(9001).get("TaskSteps").toString().contains("Signed " + v));
    }

    /**
     * Starting a visit saves the whole task; the listener gets the server's task back, online and
     * when the queued update has run.
     */
    @Test
    public void registerVisit() throws Exception
    {
        // Both modes share one loop body. Only the offline pass turns the network off before the
        // call, and turns it back on once the queue holds the update.
        for (String mode : new String[]{"online", "offline"})
        {
            if (mode.equals("offline"))
                s.offline();
            StandIn.Result result = new StandIn.Result();
            TaskEntity task = task(taskId(mode));
            task.setDoneStart(new Date());
            requests.registerVisit(task, result);
            if (mode.equals("offline"))
            {
                StandIn.await(() -> queued() > 0);
                // While the update waits in the queue the server task must still lack DoneStart,
                // so the listener result below can only come from the queued update.
                assertFalse(s.task(taskId(mode)).has("DoneStart"));
                s.online();
            }
            // result.done is polled because offline the listener is called only after the network
            // returns. Code 200 and the bundle's "id" show that the result answers for the same
            // task.
            StandIn.await(result::done);
            assertEquals(200, result.code);
            assertEquals(taskId(mode), result.bundle.getInt("id"));
            assertTrue(s.task(taskId(mode)).has("DoneStart"));
        }
    }

    @Test
    public void createAndUpdateActivity() throws Exception
    {
        sendsOnlineAndQueuesOffline(v -> {
            TaskEntityDto dto = new TaskEntityDto();
            dto.setTaskType("Utbildning");
            dto.setGroupID(1);
            dto.setDescription("Activity " + v);
            requests.createTask(dto, null);
        }, v -> anyWith("tasks", "Description", "Activity " + v));

        // Both rounds edit the same task 20000, so only the description text tells them apart; id
        // is a local constant that the lambdas capture.
        int id = 20000;
        sendsOnlineAndQueuesOffline(v -> {
            TaskEntityDto dto = new TaskEntityDto();
            dto.setTaskID(id);
            dto.setTaskType("Utbildning");
            dto.setDescription("Edited " + v);
            requests.updateTask(dto, null);
        }, v -> s.task(id).get("Description").getAsString().equals("Edited " + v));
    }

    @Test
    public void connectTags() throws Exception
    {
        // The tag passed to registerPincode is looked for in the text of the stub's user list.
        sendsOnlineAndQueuesOffline(v -> requests.registerPincode("TAG-" + v, "4321", null),
                v -> s.stub.getUsers().toString().contains("TAG-" + v));

        // The worker is run directly through WorkManagerUtils with a listener that ignores its
        // callbacks, and success is judged from client 501's RFIDTag. If the tag is absent, get
        // returns null and String.valueOf turns it into "null", so the check is false instead of
        // throwing.
        sendsOnlineAndQueuesOffline(v -> WorkManagerUtils.runWorker(new ConnectClientRFIDWorker(501, "CLIENT-" + v), new Ignore()),
                v -> String.valueOf(StandIn.find(s.company().getAsJsonArray("clients"), "ID", 501).get("RFIDTag")).contains("CLIENT-" + v));
    }

    @Test
    public void logMobileEvent() throws Exception
    {
        sendsOnlineAndQueuesOffline(v -> requests.sendLog(2, "Event " + v),
                v -> s.stub.getLogs().toString().contains("Event " + v));
    }

    @Test
    public void chatMessageSentAndRead() throws Exception
    {
        // onErrorComplete turns a failed send into completion, so nothing is thrown from the
        // subscription and the test relies only on the message showing up in chatMessages. Each
        // message goes to a new random recipient ID.
        sendsOnlineAndQueuesOffline(v -> ChatRequestUtil.getInstance().sendChatMessage(new ChatMessageRecipientsEntity("Hej " + v,
                Collections.singletonList(new ChatUserEntity(UUID.randomUUID())))).onErrorComplete().subscribe(),
                v -> anyWith("chatMessages", "Text", "Hej " + v));

        // Relies on the first round having finished: the message ID is read from the chatMessages
        // entry with this mode's text, so "Hej offline" must already have arrived when this round
        // starts.
        sendsOnlineAndQueuesOffline(v -> ChatRequestUtil.getInstance().sendReadChatMessage(UUID.fromString(message("Hej " + v).get("ID").getAsString()))
                        .onErrorComplete().subscribe(),
                v -> message("Hej " + v).get("Read").getAsBoolean());
    }

    private JsonObject message(String text)
    {
        // Returns the first chat message whose Text equals the given text exactly, or null when
        // none does.
        for (JsonElement element : s.company().getAsJsonArray("chatMessages"))
            if (element.getAsJsonObject().get("Text").getAsString().equals(text))
                return element.getAsJsonObject();
        return null;
    }

    @Test
    public void updateAndDeleteTodo() throws Exception
    {
        sendsOnlineAndQueuesOffline(v -> {
            TodoDto todo = new TodoDto();
            // nameUUIDFromBytes is deterministic, so the predicate rebuilds the same ID from the
            // mode string: the ID differs between rounds but is the same for job and check.
            todo.setID(UUID.nameUUIDFromBytes(v.getBytes()));
            WorkManagerUtils.runWorker(new UpdateTodoWorker(todo), new Ignore());
        }, v -> anyWith("todos", "ID", UUID.nameUUIDFromBytes(v.getBytes()).toString()));

        sendsOnlineAndQueuesOffline(v -> WorkManagerUtils.runWorker(new DeleteTodoWorker(todo(v)), new Ignore()),
                v -> !anyWith("todos", "ID", todo(v).toString()));
    }

    private static UUID todo(String mode)
    {
        // Example: "online" yields 6f1c2d3e-0000-4000-8000-000000000001, and "offline" yields the
        // same ID ending in 2.
        return UUID.fromString("6f1c2d3e-0000-4000-8000-00000000000" + (mode.equals("online") ? 1 : 2));
    }

    /**
     * Settings' "clear queue" drops queued work: it is never sent.
     */
    @Test
    public void clearQueues() throws Exception
    {
        s.offline();
        requests.addClientNote(new ClientNoteEntity(0, 501, 101, 1, 1, false, "Dropped"));
        StandIn.await(() -> queued() > 0);

        // The queues are cleared while still offline, so the queued note is dropped before it can
        // run. Going online afterwards and waiting for an empty queue gives any surviving work the
        // chance to run before the final check.
        WorkManagerUtils.clearAllQueues();
        s.online();
        StandIn.await(() -> queued() == 0);
        assertFalse(anyWith("notes", "Text", "Dropped"));
    }

    /**
     * Listener with empty callbacks, for runWorker calls whose outcome is checked in the StandIn's
     * data rather than through the listener.
     */
    private static class Ignore implements WorkCompletionListener
    {
        @Override
        public void onEnqueued(UUID uuid)
        {
        }

        @Override
        public void onSucceeded(Data data, UUID uuid)
        {
        }

        @Override
        public void onFailed(Data data)
        {
        }
    }
}
