/*
 * Calls RequestUtil directly through StandIn, with app.stub made to fail chosen paths, and checks
 * what the listeners get and what is left in the WorkManager queues. StandIn.Result records the
 * status each listener was given, and queued counts unfinished work under StandIn.QUEUES.
 */
package se.priratia.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import se.priratia.entities.TaskEntity;
import se.priratia.utils.JSONUtil;

/**
 * A server error reaches the caller's listener as the HTTP status; a 409 for a tag in use too.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestErrorsTest
{
    private StandIn s;

    @Before
    public void start() throws Exception
    {
        s = new StandIn("anna", "anna123");
    }

    @After
    public void stop()
    {
        s.stop();
    }

    @Test
    public void serverErrorsReachTheListener() throws Exception
    {
        // This single failure setting is the only one here; the bind, the visit registration and
        // the colleague read below must each report 500.
        s.stub.failWith("resource/", 500);
        RequestUtil requests = RequestUtil.getInstance();
        // The task object is built from the company data's task 9004 through the app's own Gson.
        TaskEntity task = JSONUtil.getInstance().getGson().fromJson(s.task(9004), TaskEntity.class);

        StandIn.Result bind = new StandIn.Result();
        task.setResourceID(102);
        requests.bindResource(task, bind);
        StandIn.await(bind::done);
        assertEquals(500, bind.code);

        StandIn.Result visit = new StandIn.Result();
        task.setDoneStart(new Date());
        requests.registerVisit(task, visit);
        StandIn.await(visit::done);
        assertEquals(500, visit.code);

        StandIn.Result read = new StandIn.Result();
        requests.getColleagues(true, read);
        StandIn.await(read::done);
        assertEquals(500, read.code);
        // A failed read hands its listener no cached_data.
        assertNull(read.bundle.getSerializable("cached_data"));

        // None of the failed calls left work waiting in any queue for a later retry.
        assertEquals(0, s.queued());
    }

    /**
     * A direct send that gets no answer (408) is queued once, not retried directly, and sent when
     * the server is reached again.
     */
    @Test
    public void unansweredWriteIsQueued() throws Exception
    {
        s.stub.failWith("resource/tasks", 408);
        TaskEntity task = JSONUtil.getInstance().getGson().fromJson(s.task(9001), TaskEntity.class);
        task.setTitle("Queued title");
        RequestUtil.getInstance().updateTaskTitle(task, null);
        // Exactly one unfinished job, which shows the unanswered write was queued once.
        StandIn.await(() -> queued() == 1);

        // The failure is cleared before online marks the queued job's constraints met, so the job
        // reaches the server and the stored title changes.
        s.stub.failWith(null, 0);
        s.online();
        StandIn.await(() -> s.task(9001).get("Title").getAsString().equals("Queued title"));
    }

    /**
     * Wraps the checked exception of StandIn.queued so it can be used inside a BooleanSupplier;
     * any error ends the test as an AssertionError.
     */
    private int queued()
    {
        try
        {
            return s.queued();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tagInUseGives409()
    {
        StandIn.Result result = new StandIn.Result();
        // No failure is set for this call: the 409 is the server's answer for a tag already in
        // use.
        RequestUtil.getInstance().registerPincode("04A1B2C3D4", "1111", result);
        StandIn.await(result::done);
        assertEquals(409, result.code);
    }
}
