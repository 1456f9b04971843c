/*
 * Runs the read requests the screens use and compares the IDs in each listener's cached_data with
 * the company data held by app.stub. read runs one request with a fresh StandIn.Result, waits for
 * its listener and requires status 200. ids collects getID of every returned entity into a sorted
 * set and set builds the expected one, so lists compare without regard to order or duplicates.
 */
package se.priratia.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import se.priratia.entities.ClientEntity;
import se.priratia.entities.DateSpanEntity;
import se.priratia.entities.ResourceStatusEntity;
import se.priratia.entities.UserStatsEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.JSONUtil;

/**
 * The reads the screens use hand the stand-in's data to their listener ("cached_data").
 */
@RunWith(RobolectricTestRunner.class)
public class RequestReadsTest
{
    private StandIn s;
    private final RequestUtil requests = RequestUtil.getInstance();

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

    private static StandIn.Result read(Consumer<StandIn.Result> request)
    {
        StandIn.Result result = new StandIn.Result();
        request.accept(result);
        StandIn.await(result::done);
        assertEquals(200, result.code);
        return result;
    }

    private static Set<Object> ids(Consumer<StandIn.Result> request)
    {
        Set<Object> ids = new TreeSet<>();
        // data waits again and casts cached_data to a collection; the TreeSet needs the IDs to be
        // comparable with one another, as Integer values are.
        for (IEntity entity : read(request).<Collection<IEntity>>data())
            ids.add(entity.getID());
        return ids;
    }

    private static Set<Object> set(Object... ids)
    {
        return new TreeSet<>(java.util.Arrays.asList(ids));
    }

    @Test
    public void taskLists()
    {
        // The client object is built from the company data's client 501 through the app's own Gson
        // before it is passed to requests.
        ClientEntity greta = JSONUtil.getInstance().getGson().fromJson(StandIn.find(s.company().getAsJsonArray("clients"), "ID", 501), ClientEntity.class);

        // 9005 appears in the user's lists only with previous visits, the group 1 lists add 9003
        // and 9004, and client 501's list holds 9001, 9003 and 9005.
        assertEquals(set(9001, 9002), ids(l -> requests.getMyTasks(true, l)));
        assertEquals(set(9001, 9002, 9005), ids(l -> requests.getMyTasksWithPrevious(true, l)));
        assertEquals(set(9001, 9002, 9003, 9004), ids(l -> requests.getGroupTasks(1, true, l)));
        assertEquals(set(9001, 9002, 9003, 9004, 9005), ids(l -> requests.getGroupTasksWithPrevious(1, true, l)));
        assertEquals(set(9001, 9003, 9005), ids(l -> requests.getClientTasks(greta, true, l)));
    }

    @Test
    public void clientsColleaguesAndNotes()
    {
        ClientEntity greta = JSONUtil.getInstance().getGson().fromJson(StandIn.find(s.company().getAsJsonArray("clients"), "ID", 501), ClientEntity.class);

        assertEquals(set(501, 502), ids(l -> requests.getClients(true, l)));
        assertEquals(set(1), ids(l -> requests.getGroups(true, l)));
        // Only a superset check: the keyword list may hold more than IDs 1 and 2.
        assertTrue(ids(l -> requests.requestKeywordsList(true, l)).containsAll(set(1, 2)));
        assertEquals(set(7001), ids(l -> requests.fetchNotes(greta, true, l)));
        assertEquals(set(101, 102, 103), ids(l -> requests.getColleagues(true, l)));
        // The last argument of requestColleagues comes back as the bundle's type: 2 in, 2 out.
        assertEquals(2, read(l -> requests.requestColleagues(false, l, 2)).bundle.getInt("type"));

        Collection<ResourceStatusEntity> status = read(l -> requests.requestCachedData(true, l)).data();
        // The first status in cached_data belongs to resource 102.
        assertEquals(102, status.iterator().next().getResourceID());
    }

    @Test
    public void myPageAndStatistics()
    {
        // Only hour and minute are zeroed, so seconds and milliseconds of the current time remain
        // and start lies in the first minute of today.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        long start = midnight.getTimeInMillis();
        // The span is parsed from JSON in the /Date(millis)/ form and runs from start to one day
        // later.
        DateSpanEntity today = JSONUtil.getInstance().getGson().fromJson("{\"StartDate\":\"/Date(" + start + ")/\",\"EndDate\":\"/Date("
                + CalendarUtil.addDays(1, new Date(start)).getTime() + ")/\"}", DateSpanEntity.class);
        // 8001 is the only registered time in that span.
        assertEquals(set(8001), ids(l -> requests.requestRegisteredTimes(today, "today", true, l)));

        UserStatsEntity stats = read(l -> requests.fetchUserStats(true, l)).data();
        assertEquals(480, stats.getScheduledTime());
        assertEquals(45, stats.getPlannedTime());
    }
}
