/*
 * Defines the app's Room database over SQLCipher, holding the forms, to-do and Megafon tables, and
 * hands out one shared instance. getDatabase builds a passphrase from two stored preferences.
 * Under a lock, openEncryptedDatabase test-opens the existing file with that passphrase, deletes
 * the file if the open fails, and always builds a new Room instance through createDatabase.
 * createDatabase then probes the Megafon tables through verifyDatabase, which deletes the file and
 * builds again on a corruption error. Since the passphrase comes from the stored credentials, a
 * changed username or password makes the old file unopenable, and it is replaced by a new, empty
 * database.
 */
package se.priratia.clean.local.general.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseCorruptException;
import net.sqlcipher.database.SupportFactory;

import se.priratia.MainApp;
import se.priratia.clean.local.forms.database.FormsDAO;
import se.priratia.clean.local.forms.database.model.LocalForm;
import se.priratia.clean.local.forms.database.model.LocalProtocolData;
import se.priratia.clean.local.forms.database.model.LocalQuestionaireTemplate;
import se.priratia.clean.local.forms.database.model.LocalSection;
import se.priratia.clean.local.forms.database.model.LocalSectionItem;
import se.priratia.clean.local.general.database.converters.DateConverter;
import se.priratia.clean.local.general.database.converters.DisplayPrerequisiteListConverter;
import se.priratia.clean.local.general.database.converters.ItemDtoConverter;
import se.priratia.clean.local.general.database.converters.MapConverter;
import se.priratia.clean.local.general.database.converters.SectionItemDataConverter;
import se.priratia.clean.local.general.database.converters.UUIDConverter;
import se.priratia.clean.local.megafon.database.MegafonDAO;
import se.priratia.clean.local.megafon.database.model.LocalMegafonChat;
import se.priratia.clean.local.megafon.database.model.LocalMegafonContact;
import se.priratia.clean.local.megafon.database.model.LocalMegafonConversation;
import se.priratia.clean.local.todolist.database.TodoListDao;
import se.priratia.clean.local.todolist.database.model.LocalTodoEntity;
import se.priratia.logging.Logger;
import se.priratia.utils.Utils;

@Database(entities = {LocalForm.class, LocalSection.class, LocalSectionItem.class, LocalQuestionaireTemplate.class, LocalProtocolData.class, LocalTodoEntity.class, LocalMegafonChat.class, LocalMegafonContact.class, LocalMegafonConversation.class}, version = 1, exportSchema = false)
@TypeConverters({DateConverter.class, UUIDConverter.class, DisplayPrerequisiteListConverter.class, ItemDtoConverter.class, SectionItemDataConverter.class, MapConverter.class})
public abstract class MODatabase extends RoomDatabase {
    public abstract FormsDAO getFormsDao();
    public abstract MegafonDAO getMegafonDao();
    public abstract TodoListDao getTodoListDao();

    // This is replaced on every getDatabase call; volatile so any thread reading it sees the most
    // recently built instance.
    private static volatile MODatabase INSTANCE;
    // Serializes the test-open, delete and rebuild, so one caller cannot delete the file while
    // another builds on it.
    private static final Object LOCK = new Object();

    public static MODatabase getDatabase(@NonNull Context pContext){
        MainApp app = MainApp.getInstance();
        // Both preference keys are hashed with the device id. The passphrase is the username
        // followed by the password, e.g. "user" and "pw1" give "userpw1".
        String password = app.getPreferenceString(Utils.deviceIdHash("offline_password"));
        String username = app.getPreferenceString(Utils.deviceIdHash("offline_username"));
        String passphrase = username + password;

        synchronized (LOCK) {
            openEncryptedDatabase(pContext, passphrase);
        }
        // This is read outside the lock, so it may be an instance built by a later concurrent
        // call.
        return INSTANCE;
    }

    // Tries the passphrase on the existing file; a file that cannot be opened is deleted before Room recreates it
    private static void openEncryptedDatabase(Context pContext, String passphrase) {
        String dataBaseName = "MODatabase.db";
        // This is the app's databases directory plus the same name that is given to Room in
        // createDatabase.
        String databasePath = Utils.join("/", pContext.getFilesDir().getParent(), "databases", dataBaseName);

        try {
            // The native SQLCipher libraries must be loaded before openDatabase can run.
            SQLiteDatabase.loadLibs(pContext);

            // A read-only open with the passphrase that is closed at once; it only shows whether
            // the key opens the existing file.
            SQLiteDatabase.openDatabase(databasePath, passphrase, null, SQLiteDatabase.OPEN_READONLY).close();
        } catch (Exception e) {
            // Any exception, such as a wrong key, drops the file; when no file exists, File.delete
            // returns false and nothing is logged.
            deleteDatabaseFile(databasePath);
        } finally {
            // This runs in finally, so a Room instance is built on both the success and the
            // failure path.
            createDatabase(pContext, passphrase, databasePath);
        }
    }
    private static void createDatabase(Context pContext, String passphrase, String databasePath) {
        // SQLCipher key bytes are derived from the passphrase characters, and the factory makes
        // Room open the file with them.
        byte[] dp = SQLiteDatabase.getBytes(passphrase.toCharArray());
        SupportFactory debugFactory = new SupportFactory(dp);

        // allowMainThreadQueries lets verifyDatabase and other callers run queries on the calling
        // thread, including the main thread.
        INSTANCE = Room.databaseBuilder(pContext, MODatabase.class, "MODatabase.db")
                .openHelperFactory(debugFactory)
                .allowMainThreadQueries()
                .build();
        verifyDatabase(pContext, passphrase, databasePath);
    }

    // Reads from the database; a corrupt file is deleted and the database created again
    private static void verifyDatabase(Context pContext, String passphrase, String databasePath) {
        try {
            // A real query forces Room to use the file, so corruption shows up here rather than in
            // later callers; the results are discarded.
            INSTANCE.getMegafonDao().getAll();
            INSTANCE.getMegafonDao().getCount();

        } catch (SQLiteDatabaseCorruptException ignored) {
            // Only corruption is caught here. After the delete, createDatabase runs again and
            // verifies the fresh file in turn.
            deleteDatabaseFile(databasePath);
            createDatabase(pContext, passphrase, databasePath);
        }
    }

    private static void deleteDatabaseFile(String databasePath) {
        File databaseFile = new File(databasePath);
        // delete returns false when no file exists, so the log line records only an actual
        // removal.
        if (databaseFile.delete()) {
            Logger.logInfoDefault("Database deleted");
        }
    }
}
