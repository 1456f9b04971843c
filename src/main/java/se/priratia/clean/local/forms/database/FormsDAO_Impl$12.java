/*
 * Runs one stored query against the database held by `dao` and turns the first result row into a
 * `LocalForm`, or returns null when no row comes back. Both fields must be set before `call` runs,
 * because `call` dereferences them without checks. `call` reads the database handle and the shared
 * date converter from that DAO, so dates are decoded the same way they were written. The cursor is
 * closed on each run, but the query is released only at finalization, so `call` can run many times
 * against the same bound arguments.
 */
package se.priratia.clean.local.forms.database;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

import se.priratia.clean.local.forms.database.model.LocalForm;

/**
 * Holds no state besides the two references below, so every invocation of `call` runs the query
 * again and builds a fresh object.
 */
class FormsDAO_Impl$12 implements Callable<LocalForm> {
    /**
     * Supplies both `__db` and `__dateConverter`; each `call` reads them anew, so it always uses
     * this DAO's database and converter.
     */
    FormsDAO_Impl dao;
    /**
     * Arguments are already bound when `call` runs; `call` binds nothing itself, so whoever fills
     * this field decides which row is selected.
     */
    RoomSQLiteQuery statement;

    @Override
    public LocalForm call() {
        // The false flag and null argument pass no copy request and no cancellation signal, so the
        // query runs to completion once started.
        final Cursor _cursor = DBUtil.query(this.dao.__db, this.statement, false, null);
        try {
            // All thirteen column positions are looked up by name before any row is read;
            // `getColumnIndexOrThrow` throws if one is missing, so a renamed column fails here
            // instead of being read from the wrong position.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createdDate");
            final int _cursorIndexOfFinalizedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "finalizedDate");
            final int _cursorIndexOfCreatedResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "createdResourceId");
            final int _cursorIndexOfCreatedFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "createdFirstName");
            final int _cursorIndexOfCreatedLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "createdLastName");
            final int _cursorIndexOfCreatedSign = CursorUtil.getColumnIndexOrThrow(_cursor, "createdSign");
            final int _cursorIndexOfFinalizedResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "finalizedResourceId");
            final int _cursorIndexOfFinalizedFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "finalizedFirstName");
            final int _cursorIndexOfFinalizedLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "finalizedLastName");
            final int _cursorIndexOfFinalizedSign = CursorUtil.getColumnIndexOrThrow(_cursor, "finalizedSign");
            final LocalForm _result;
            // Only the first row is mapped; any further rows the statement returns are skipped.
            if (_cursor.moveToFirst()) {
                _result = new LocalForm();
                final int _tmpId;
                // The int columns are read with `getInt` and no `isNull` check, unlike the text
                // and date columns, which keep NULL as null.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final int _tmpClientId;
                _tmpClientId = _cursor.getInt(_cursorIndexOfClientId);
                _result.setClientId(_tmpClientId);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                }
                else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                _result.setTitle(_tmpTitle);
                final Long _tmp;
                // A NULL date column stays a null Long and is passed to `fromTimestamp` as null,
                // rather than being read as 0 by `getLong`.
                if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
                    _tmp = null;
                }
                else {
                    _tmp = _cursor.getLong(_cursorIndexOfCreatedDate);
                }

                _result.setCreatedDate(this.dao.__dateConverter.fromTimestamp(_tmp));

                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfFinalizedDate)) {
                    _tmp_1 = null;
                }
                else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfFinalizedDate);
                }
                _result.setFinalizedDate(this.dao.__dateConverter.fromTimestamp(_tmp_1));
                final int _tmpCreatedResourceId;
                _tmpCreatedResourceId = _cursor.getInt(_cursorIndexOfCreatedResourceId);
                _result.setCreatedResourceId(_tmpCreatedResourceId);
                final String _tmpCreatedFirstName;
                if (_cursor.isNull(_cursorIndexOfCreatedFirstName)) {
                    _tmpCreatedFirstName = null;
                }
                else {
                    _tmpCreatedFirstName = _cursor.getString(_cursorIndexOfCreatedFirstName);
                }
                _result.setCreatedFirstName(_tmpCreatedFirstName);
                final String _tmpCreatedLastName;
                if (_cursor.isNull(_cursorIndexOfCreatedLastName)) {
                    _tmpCreatedLastName = null;
                }
                else {
                    _tmpCreatedLastName = _cursor.getString(_cursorIndexOfCreatedLastName);
                }
                _result.setCreatedLastName(_tmpCreatedLastName);
                final String _tmpCreatedSign;
                if (_cursor.isNull(_cursorIndexOfCreatedSign)) {
                    _tmpCreatedSign = null;
                }
                else {
                    _tmpCreatedSign = _cursor.getString(_cursorIndexOfCreatedSign);
                }
                _result.setCreatedSign(_tmpCreatedSign);
                final int _tmpFinalizedResourceId;
                _tmpFinalizedResourceId = _cursor.getInt(_cursorIndexOfFinalizedResourceId);
                _result.setFinalizedResourceId(_tmpFinalizedResourceId);
                final String _tmpFinalizedFirstName;
                if (_cursor.isNull(_cursorIndexOfFinalizedFirstName)) {
                    _tmpFinalizedFirstName = null;
                }
                else {
                    _tmpFinalizedFirstName = _cursor.getString(_cursorIndexOfFinalizedFirstName);
                }
                _result.setFinalizedFirstName(_tmpFinalizedFirstName);
                final String _tmpFinalizedLastName;
                if (_cursor.isNull(_cursorIndexOfFinalizedLastName)) {
                    _tmpFinalizedLastName = null;
                }
                else {
                    _tmpFinalizedLastName = _cursor.getString(_cursorIndexOfFinalizedLastName);
                }
                _result.setFinalizedLastName(_tmpFinalizedLastName);
                final String _tmpFinalizedSign;
                if (_cursor.isNull(_cursorIndexOfFinalizedSign)) {
                    _tmpFinalizedSign = null;
                }
                else {
                    _tmpFinalizedSign = _cursor.getString(_cursorIndexOfFinalizedSign);
                }
                _result.setFinalizedSign(_tmpFinalizedSign);
            }
            else {
                // No matching row gives null, not an exception, so callers must handle a missing
                // form.
                _result = null;
            }
            return _result;
        }
        finally {
            // Closing in `finally` frees the cursor even when a column lookup throws; the query
            // itself stays acquired for the next `call`.
            _cursor.close();
        }
    }

    @Override
    protected void finalize() {
        // The pooled query is handed back only when this object is collected, since `call` may
        // still run again while it is reachable.
        this.statement.release();
    }
}
