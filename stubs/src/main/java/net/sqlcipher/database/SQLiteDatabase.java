package net.sqlcipher.database;

import android.content.Context;

/**
 * Stand-in for SQLCipher's SQLiteDatabase (net.zetetic:android-database-sqlcipher), whose native
 * library cannot load on the JVM. It holds only the members the app calls and hands on to the
 * framework's plain SQLite: nothing is encrypted, and the passphrase is not checked.
 */
public class SQLiteDatabase
{
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

    private final android.database.sqlite.SQLiteDatabase database;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database)
    {
        this.database = database;
    }

    /**
     * The framework's SQLite needs no native library of its own.
     */
    public static void loadLibs(Context context)
    {
    }

    /**
     * Opens the file with the framework's SQLite: a missing or unreadable file throws, as
     * SQLCipher does.
     */
    public static SQLiteDatabase openDatabase(String path, String passphrase, Object cursorFactory, int flags)
    {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
    }

    public void close()
    {
        database.close();
    }

    /**
     * The passphrase as UTF-8 bytes, as SQLCipher hands it to its open helper.
     */
    public static byte[] getBytes(char[] chars)
    {
        return new String(chars).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
