package net.sqlcipher.database;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

/**
 * Stand-in for SQLCipher's SupportFactory (see SQLiteDatabase in this package): Room's open
 * helper factory over the framework's plain SQLite (androidx.sqlite). The passphrase is not used:
 * nothing is encrypted.
 */
public class SupportFactory implements SupportSQLiteOpenHelper.Factory
{
    private final FrameworkSQLiteOpenHelperFactory factory = new FrameworkSQLiteOpenHelperFactory();

    /**
     * The passphrase array is left as given; SQLCipher's factory zeroes it after opening by
     * default.
     */
    public SupportFactory(byte[] passphrase)
    {
    }

    @NonNull
    @Override
    public SupportSQLiteOpenHelper create(@NonNull SupportSQLiteOpenHelper.Configuration configuration)
    {
        return factory.create(configuration);
    }
}
