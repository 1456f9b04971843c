/*
 * Runs the app's local Room-style database under Robolectric after a full login through AppDriver.
 * One test writes a protocol row through the forms DAO and reads it back through a second
 * getDatabase call. The other writes a file that is not a database at the database path before
 * opening it, and expects empty, working tables. The @Before login must reach the navigation
 * screen before any test touches the database, and @After stops the driver.
 */
package se.priratia.forms;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import se.priratia.AppDriver;
import se.priratia.clean.local.forms.database.model.LocalProtocolData;
import se.priratia.clean.local.general.database.MODatabase;
import se.priratia.mobilomsorg.R;

/**
 * The local database after a login: it opens with the stored credentials, keeps what is written,
 * and a file that does not open is deleted and built again.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest
{
    private AppDriver app;

    @Before
    public void logIn() throws Exception
    {
        app = new AppDriver();
        app.logIn("demo", "anna", "anna123");
        // Polls until the navigation screen is the destination, so the tests run only once the
        // login has completed.
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
    }

    @After
    public void tearDown()
    {
        // app is null only when the AppDriver constructor threw, and then there is nothing to
        // stop.
        if (app != null)
            app.stop();
    }

    @Test
    public void savedAnswersReadBack()
    {
        UUID item = UUID.randomUUID();
        JsonObject answer = new JsonObject();
        answer.addProperty("Number", 42);
        LocalProtocolData data = new LocalProtocolData();
        data.setId(7);
        data.setClientId(501);
        data.setQuestionnaireId(UUID.randomUUID());
        // The map holds one answer under a random item key, and the read-back assertion looks up
        // that same key.
        data.setData(Collections.singletonMap(item, answer));
        data.setCreatedTimestamp(new Date(1000));

        MODatabase database = MODatabase.getDatabase(app.activity);
        database.getFormsDao().insertProtocolData(data).blockingAwait();
        // A second getDatabase call and blockingFirst on the query for client 501 and id 7 read
        // the row back. This means the assertions check what was stored and converted, including
        // the JSON answer map and the Date.
        LocalProtocolData read = MODatabase.getDatabase(app.activity).getFormsDao().getProtocolData(501, 7).blockingFirst();

        assertEquals(data.getQuestionnaireId(), read.getQuestionnaireId());
        assertEquals(42, read.getData().get(item).get("Number").getAsInt());
        assertEquals(new Date(1000), read.getCreatedTimestamp());
    }

    @Test
    public void aFileThatDoesNotOpenIsRebuilt() throws Exception
    {
        File file = app.activity.getDatabasePath("MODatabase.db");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // The repeated text gives a file of several kilobytes whose start is not the SQLite
            // header.
            out.write("not a database, just some bytes that fill a page or two".repeat(100).getBytes());
        }

        MODatabase database = MODatabase.getDatabase(app.activity);

        // Both DAOs answer with empty results rather than failing, so the file that did not open
        // was replaced by a fresh database.
        assertEquals(0, database.getMegafonDao().getCount());
        assertEquals(0, database.getFormsDao().getForms(501).blockingFirst().size());
    }
}
