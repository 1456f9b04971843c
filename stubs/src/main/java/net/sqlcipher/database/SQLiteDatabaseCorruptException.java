package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's SQLiteDatabaseCorruptException (see SQLiteDatabase in this package):
 * the framework's exception for a corrupt file.
 */
public class SQLiteDatabaseCorruptException extends android.database.sqlite.SQLiteDatabaseCorruptException
{
    public SQLiteDatabaseCorruptException(String message)
    {
        super(message);
    }
}
