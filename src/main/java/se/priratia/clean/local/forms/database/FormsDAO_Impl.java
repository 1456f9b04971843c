/*
 * Implements `FormsDAO` on a `RoomDatabase` for five tables: forms, questionnaire templates,
 * sections, section items and protocol data. The constructor builds one insertion adapter per
 * table; each binds an entity's fields in column order through shared converters for dates, UUIDs,
 * prerequisite lists, item objects, section-item data and maps, and the read paths use the same
 * converters in reverse. Writes return Completables that run their SQL inside a transaction only
 * when subscribed. Reads either return Observables that re-run their query when their table
 * changes, or, for sections and section items, query and return directly on the calling thread.
 * Every adapter uses INSERT OR REPLACE, so a conflicting row is overwritten instead of rejected.
 */
package se.priratia.clean.local.forms.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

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

/**
 * All fields are final and set at construction, so the same converter instances serve every write
 * and read on this DAO.
 */
public final class FormsDAO_Impl implements FormsDAO {
    /**
     * Package-visible because the single-form callable in this package queries through this handle
     * instead of holding its own.
     */
    final RoomDatabase __db;

    /**
     * Writes the thirteen form columns; used by both `insertForm` and `insertForms`.
     */
    private final EntityInsertionAdapter<LocalForm> __insertionAdapterOfLocalForm;

    /**
     * Package-visible for the same callable; turns date values into nullable Long timestamps for
     * `LocalForm` and `LocalProtocolData`, and back again on read.
     */
    final DateConverter __dateConverter = new DateConverter();

    /**
     * Every UUID column is stored as the text this converter produces, so lookups by UUID in
     * `getSections`, `getSectionItems`, `getTemplate` and `deleteTemplates` bind strings from the
     * same converter.
     */
    private final UUIDConverter uuidConverter = new UUIDConverter();

    /**
     * Serializes a section's or section item's prerequisite list into one text column and parses
     * it back on read.
     */
    private final DisplayPrerequisiteListConverter displayPrerequisiteConverter = new DisplayPrerequisiteListConverter();

    /**
     * Stores a section item's `item` object as text in the `item` column.
     */
    private final ItemDtoConverter itemDtoConverter = new ItemDtoConverter();

    /**
     * Stores a section item's data as text in the `Data` column.
     */
    private final SectionItemDataConverter sectionItemDataConverter = new SectionItemDataConverter();

    /**
     * Stores a protocol-data map as text in the `data` column.
     */
    private final MapConverter mapConverter = new MapConverter();

    private final EntityInsertionAdapter<LocalSection> __insertionAdapterOfLocalSection;

    private final EntityInsertionAdapter<LocalSectionItem> __insertionAdapterOfLocalSectionItem;

    private final EntityInsertionAdapter<LocalQuestionaireTemplate> __insertionAdapterOfLocalQuestionaireTemplate;

    private final EntityInsertionAdapter<LocalProtocolData> __insertionAdapterOfLocalProtocolData;



    /**
     * Only builds the adapters; no SQL runs here. In each adapter, `bind` numbers its placeholders
     * from 1 in the same order as the column list in `createQuery`, so adding or moving a column
     * means changing both together, along with the matching read code below.
     */
    public FormsDAO_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLocalForm = new EntityInsertionAdapter<LocalForm>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // Thirteen columns and thirteen placeholders; on a conflict the whole row is
                // replaced, so a field left null on the new object overwrites the stored value
                // with NULL.
                return "INSERT OR REPLACE INTO `LocalForm` (`id`,`clientId`,`title`,`createdDate`,`finalizedDate`,`createdResourceId`,`createdFirstName`,`createdLastName`,`createdSign`,`finalizedResourceId`,`finalizedFirstName`,`finalizedLastName`,`finalizedSign`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull SupportSQLiteStatement statement, LocalForm value) {
                // `id`, `clientId` and the two resource ids are bound directly with `bindLong` and
                // have no NULL path, unlike the text and date fields.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getClientId());
                if (value.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getTitle());
                }
                final Long _tmp;
                // A null date becomes a null timestamp and is stored as SQL NULL, not 0, which is
                // what the read side checks with `isNull`.
                _tmp = __dateConverter.dateToTimestamp(value.getCreatedDate());
                if (_tmp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, _tmp);
                }
                final Long _tmp_1;
                _tmp_1 = __dateConverter.dateToTimestamp(value.getFinalizedDate());
                if (_tmp_1 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, _tmp_1);
                }
                statement.bindLong(6, value.getCreatedResourceId());
                if (value.getCreatedFirstName() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getCreatedFirstName());
                }
                if (value.getCreatedLastName() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getCreatedLastName());
                }
                if (value.getCreatedSign() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getCreatedSign());
                }
                statement.bindLong(10, value.getFinalizedResourceId());
                if (value.getFinalizedFirstName() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getFinalizedFirstName());
                }
                if (value.getFinalizedLastName() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getFinalizedLastName());
                }
                if (value.getFinalizedSign() == null) {
                    statement.bindNull(13);
                }
                else {
                    statement.bindString(13, value.getFinalizedSign());
                }
            }
        };
        this.__insertionAdapterOfLocalSection = new EntityInsertionAdapter<LocalSection>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // `order` is back-quoted because ORDER is an SQL keyword; the read side looks it
                // up as a plain column name.
                return "INSERT OR REPLACE INTO `LocalSection` (`id`,`questionnaireId`,`name`,`description`,`order`,`displayPrerequisites`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull SupportSQLiteStatement statement, LocalSection value) {
                final String _tmp;
                // Both UUIDs are stored as converter text; if the converter returns null the
                // column gets NULL.
                _tmp = uuidConverter.uuidToString(value.getId());
                if (_tmp == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = uuidConverter.uuidToString(value.getQuestionnaireId());
                if (_tmp_1 == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp_1);
                }
                if (value.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getName());
                }
                if (value.getDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getDescription());
                }
                statement.bindLong(5, value.getOrder());
                final String _tmp_2;
                // The prerequisite list goes into a single text column; a null result from the
                // converter stores NULL.
                _tmp_2 = displayPrerequisiteConverter.listToString(value.getDisplayPrerequisites());
                if (_tmp_2 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp_2);
                }
            }
        };
        this.__insertionAdapterOfLocalSectionItem = new EntityInsertionAdapter<LocalSectionItem>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // The `Data` column name is capitalized and must match the `"Data"` lookup in
                // `getSectionItems`, which throws if the two differ.
                return "INSERT OR REPLACE INTO `LocalSectionItem` (`id`,`itemId`,`sectionId`,`item`,`required`,`order`,`displayPrerequisites`,`Data`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull SupportSQLiteStatement statement, LocalSectionItem value) {
                final String _tmp;
                _tmp = uuidConverter.uuidToString(value.getId());
                if (_tmp == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = uuidConverter.uuidToString(value.getItemId());
                if (_tmp_1 == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = uuidConverter.uuidToString(value.getSectionId());
                if (_tmp_2 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = itemDtoConverter.itemToString(value.getItem());
                if (_tmp_3 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _tmp_3);
                }
                final Integer _tmp_4;
                // `required` has three states: null binds NULL, true binds 1 and false binds 0; on
                // read any non-zero value becomes true again.
                if (value.getRequired() == null) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = value.getRequired() ? 1 : 0;
                }
                if (_tmp_4 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, _tmp_4);
                }
                statement.bindLong(6, value.getOrder());
                final String _tmp_5;
                _tmp_5 = displayPrerequisiteConverter.listToString(value.getDisplayPrerequisites());
                if (_tmp_5 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp_5);
                }
                final String _tmp_6;
                _tmp_6 = sectionItemDataConverter.dataToString(value.getData());
                if (_tmp_6 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _tmp_6);
                }
            }
        };
        this.__insertionAdapterOfLocalQuestionaireTemplate = new EntityInsertionAdapter<LocalQuestionaireTemplate>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // `Description` is capitalized here and in both template readers; changing one
                // without the others makes `getColumnIndexOrThrow` throw.
                return "INSERT OR REPLACE INTO `LocalQuestionaireTemplate` (`id`,`category`,`name`,`Description`) VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull SupportSQLiteStatement statement, LocalQuestionaireTemplate value) {
                final String _tmp;
                _tmp = uuidConverter.uuidToString(value.getId());
                if (_tmp == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, _tmp);
                }
                if (value.getCategory() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getCategory());
                }
                if (value.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getName());
                }
                if (value.getDescription() == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindString(4, value.getDescription());
                }
            }
        };
        this.__insertionAdapterOfLocalProtocolData = new EntityInsertionAdapter<LocalProtocolData>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // Fourteen columns: the key and client id, the questionnaire reference, the
                // serialized map, then a created group and a finalized group of id, names,
                // signature and timestamp.
                return "INSERT OR REPLACE INTO `LocalProtocolData` (`id`,`questionnaireId`,`clientId`,`data`,`createdId`,`createdFirstName`,`createdLastName`,`createdSignature`,`createdTimestamp`,`finalizedId`,`finalizedFirstName`,`finalizedLastName`,`finalizedSignature`,`finalizedTimestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull SupportSQLiteStatement statement, LocalProtocolData value) {
                // The id and client id are bound as plain longs, the pair that `getProtocolData`
                // filters on.
                statement.bindLong(1, value.getId());
                final String _tmp;
                _tmp = uuidConverter.uuidToString(value.getQuestionnaireId());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
                statement.bindLong(3, value.getClientId());
                final String _tmp_1;
                // The whole data map is flattened to text by `mapConverter` and parsed back by
                // `stringToMap` on read.
                _tmp_1 = mapConverter.mapToString(value.getData());
                if (_tmp_1 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _tmp_1);
                }
                statement.bindLong(5, value.getCreatedId());
                if (value.getCreatedFirstName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getCreatedFirstName());
                }
                if (value.getCreatedLastName() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getCreatedLastName());
                }
                if (value.getCreatedSignature() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getCreatedSignature());
                }
                final Long _tmp_2;
                // Both timestamps go through the same date converter as the form dates, so null
                // dates are stored as NULL.
                _tmp_2 = __dateConverter.dateToTimestamp(value.getCreatedTimestamp());
                if (_tmp_2 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, _tmp_2);
                }
                statement.bindLong(10, value.getFinalizedId());
                if (value.getFinalizedFirstName() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getFinalizedFirstName());
                }
                if (value.getFinalizedLastName() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getFinalizedLastName());
                }
                if (value.getFinalizedSignature() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getFinalizedSignature());
                }
                final Long _tmp_3;
                _tmp_3 = __dateConverter.dateToTimestamp(value.getFinalizedTimestamp());
                if (_tmp_3 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, _tmp_3);
                }
            }
        };
    }

    /**
     * Empty, since every converter this class uses is created in its own field initializers.
     */
    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }


	@Override
	public Observable<LocalProtocolData> getProtocolData(final int clientId, final int protocolDataId) {
		// Both conditions must hold, so an existing id under a different client returns no row.
		final String _sql = "SELECT * FROM LocalProtocolData WHERE id = ? AND clientId = ?";
		// Acquired and bound once here, outside the callable, so every re-run triggered by a table
		// change reuses the same two arguments.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
		// Placeholder 1 takes `protocolDataId` and placeholder 2 takes `clientId`, the reverse of
		// the parameter order.
		_statement.bindLong(1, protocolDataId);
		_statement.bindLong(2, clientId);

		// false means `call` is not wrapped in a transaction; the table array lists which table's
		// changes make the Observable run `call` again.
		return RxRoom.createObservable(__db
				, false
				, new String[] {"LocalProtocolData"}
				, new Callable<LocalProtocolData>() {
					@Override
					public LocalProtocolData call() {
						final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
						try {
							final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
							final int _cursorIndexOfQuestionnaireId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionnaireId");
							final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
							final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
							final int _cursorIndexOfCreatedId = CursorUtil.getColumnIndexOrThrow(_cursor, "createdId");
							final int _cursorIndexOfCreatedFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "createdFirstName");
							final int _cursorIndexOfCreatedLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "createdLastName");
							final int _cursorIndexOfCreatedSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "createdSignature");
							final int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTimestamp");
							final int _cursorIndexOfFinalizedId = CursorUtil.getColumnIndexOrThrow(_cursor, "finalizedId");
							final int _cursorIndexOfFinalizedFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "finalizedFirstName");
							final int _cursorIndexOfFinalizedLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "finalizedLastName");
							final int _cursorIndexOfFinalizedSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "finalizedSignature");
							final int _cursorIndexOfFinalizedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "finalizedTimestamp");
							final LocalProtocolData _result;
							// Only the first row is mapped; with `id` and `clientId` both fixed,
							// at most one row is expected.
							if (_cursor.moveToFirst()) {
								_result = new LocalProtocolData();
								_result.setId(_cursor.getInt(_cursorIndexOfId));
								final String _tmpQuestionnaireId;
								if (_cursor.isNull(_cursorIndexOfQuestionnaireId)) {
									_tmpQuestionnaireId = null;
								} else {
									_tmpQuestionnaireId = _cursor.getString(_cursorIndexOfQuestionnaireId);
								}
								// The text is turned back into a UUID with the same converter the
								// insertion adapter used to write it.
								_result.setQuestionnaireId(uuidConverter.stringToUuid(_tmpQuestionnaireId));
								_result.setClientId(_cursor.getInt(_cursorIndexOfClientId));
								final String _tmpData;
								if (_cursor.isNull(_cursorIndexOfData)) {
									_tmpData = null;
								} else {
									_tmpData = _cursor.getString(_cursorIndexOfData);
								}
								_result.setData(mapConverter.stringToMap(_tmpData));
								// `createdId` and `finalizedId` are read with `getInt` and no
								// `isNull` check, matching how they are written without a NULL
								// path.
								_result.setCreatedId(_cursor.getInt(_cursorIndexOfCreatedId));
								final String _tmpCreatedFirstName;
								if (_cursor.isNull(_cursorIndexOfCreatedFirstName)) {
									_tmpCreatedFirstName = null;
								} else {
									_tmpCreatedFirstName = _cursor.getString(_cursorIndexOfCreatedFirstName);
								}
								_result.setCreatedFirstName(_tmpCreatedFirstName);
								final String _tmpCreatedLastName;
								if (_cursor.isNull(_cursorIndexOfCreatedLastName)) {
									_tmpCreatedLastName = null;
								} else {
									_tmpCreatedLastName = _cursor.getString(_cursorIndexOfCreatedLastName);
								}
								_result.setCreatedLastName(_tmpCreatedLastName);
								final String _tmpCreatedSignature;
								if (_cursor.isNull(_cursorIndexOfCreatedSignature)) {
									_tmpCreatedSignature = null;
								} else {
									_tmpCreatedSignature = _cursor.getString(_cursorIndexOfCreatedSignature);
								}
								_result.setCreatedSignature(_tmpCreatedSignature);
								final Long _tmp;
								if (_cursor.isNull(_cursorIndexOfCreatedTimestamp)) {
									_tmp = null;
								} else {
									_tmp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
								}
								// A NULL timestamp stays null on the way to the converter,
								// mirroring how a null date was stored.
								_result.setCreatedTimestamp(__dateConverter.fromTimestamp(_tmp));
								_result.setFinalizedId(_cursor.getInt(_cursorIndexOfFinalizedId));
								final String _tmpFinalizedFirstName;
								if (_cursor.isNull(_cursorIndexOfFinalizedFirstName)) {
									_tmpFinalizedFirstName = null;
								} else {
									_tmpFinalizedFirstName = _cursor.getString(_cursorIndexOfFinalizedFirstName);
								}
								_result.setFinalizedFirstName(_tmpFinalizedFirstName);
								final String _tmpFinalizedLastName;
								if (_cursor.isNull(_cursorIndexOfFinalizedLastName)) {
									_tmpFinalizedLastName = null;
								} else {
									_tmpFinalizedLastName = _cursor.getString(_cursorIndexOfFinalizedLastName);
								}
								_result.setFinalizedLastName(_tmpFinalizedLastName);
								final String _tmpFinalizedSignature;
								if (_cursor.isNull(_cursorIndexOfFinalizedSignature)) {
									_tmpFinalizedSignature = null;
								} else {
									_tmpFinalizedSignature = _cursor.getString(_cursorIndexOfFinalizedSignature);
								}
								_result.setFinalizedSignature(_tmpFinalizedSignature);
								final Long _tmp_1;
								if (_cursor.isNull(_cursorIndexOfFinalizedTimestamp)) {
									_tmp_1 = null;
								} else {
									_tmp_1 = _cursor.getLong(_cursorIndexOfFinalizedTimestamp);
								}
								_result.setFinalizedTimestamp(__dateConverter.fromTimestamp(_tmp_1));
							} else {
								// With no matching row, `call` returns null.
								_result = null;
							}
							return _result;
						} finally {
							_cursor.close();
						}
					}

					@Override
					protected void finalize() {
						// Released only when the callable is collected, because every re-query
						// after a table change reuses this statement.
						_statement.release();
					}
				});
	}

	@Override
	public Completable insertTemplates(final List<LocalQuestionaireTemplate> templates) {
		// `fromCallable` defers the work until subscription, so nothing is written if the
		// Completable is never subscribed, and each subscription inserts again.
		return Completable.fromCallable(new Callable<Void>() {
			@Override
			@Nullable
			public Void call() {
				// The transaction makes a list insert all-or-nothing: if any row throws,
				// `endTransaction` runs without the success mark and the rows already written roll
				// back.
				__db.beginTransaction();
				try {
					__insertionAdapterOfLocalQuestionaireTemplate.insert(templates);
					// Reached only when every insert has returned; it marks the transaction so
					// that `endTransaction` commits instead of rolling back.
					__db.setTransactionSuccessful();
					return null;
				} finally {
					__db.endTransaction();
				}
			}
		});
	}

	@Override
	public Completable insertSections(final List<LocalSection> sections) {
		// Same transactional pattern as `insertTemplates`; all sections in the list are written or
		// none are.
		return Completable.fromCallable(new Callable<Void>() {
			@Override
			@Nullable
			public Void call() {
				__db.beginTransaction();
				try {
					__insertionAdapterOfLocalSection.insert(sections);
					__db.setTransactionSuccessful();
					return null;
				} finally {
					__db.endTransaction();
				}
			}
		});
	}

	@Override
	public Completable insertForm(final LocalForm form) {
		// A single row still runs inside a transaction, so a failed bind or insert leaves nothing
		// written.
		return Completable.fromCallable(new Callable<Void>() {
			@Override
			@Nullable
			public Void call() {
				__db.beginTransaction();
				try {
					__insertionAdapterOfLocalForm.insert(form);
					__db.setTransactionSuccessful();
					return null;
				} finally {
					__db.endTransaction();
				}
			}
		});
	}

    @Override
    public Completable insertProtocolData(final LocalProtocolData data) {
        // Writes one protocol-data row; because of INSERT OR REPLACE, saving an object with an
        // existing id replaces the stored row.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            @Nullable
            public Void call() {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfLocalProtocolData.insert(data);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

	@Override
	public Completable deleteForms(final List<Integer> _formIds) {
		return Completable.fromCallable(new Callable<Void>() {
			@Override
			@Nullable
			public Void call() {
				final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
				_stringBuilder.append("DELETE FROM LocalForm WHERE id IN (");
				// A null list still gets one placeholder, bound to NULL below
				final int _inputSize = _formIds == null ? 1 : _formIds.size();
				// Appends `_inputSize` placeholders separated by commas; a size of 0 gives `IN
				// ()`, which SQLite accepts and which matches no row.
				StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
				_stringBuilder.append(")");
				final String _sql = _stringBuilder.toString();
				// The statement is compiled and bound before the transaction begins; only the
				// execution runs inside it.
				final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
				int _argIndex = 1;
				if (_formIds == null) {
					_stmt.bindNull(_argIndex);
				} else {
					for (Integer _item : _formIds) {
						// A null element is bound as NULL, and `id IN (NULL)` matches no row, so
						// that entry deletes nothing.
						if (_item == null) {
							_stmt.bindNull(_argIndex);
						} else {
							_stmt.bindLong(_argIndex, _item);
						}
						// The index moves once per element, keeping each value on its own
						// placeholder.
						_argIndex ++;
					}
				}
				__db.beginTransaction();
				try {
					// The count of deleted rows is discarded; the Completable completes normally
					// even when nothing matched.
					_stmt.executeUpdateDelete();
					__db.setTransactionSuccessful();
					return null;
				} finally {
					__db.endTransaction();
				}
			}
		});
	}

	@Override
	public Observable<List<LocalForm>> getForms(final int clientId) {
		// Returns every form for one client in the order SQLite yields them, since the query has
		// no ORDER BY.
		final String _sql = "SELECT * FROM LocalForm WHERE clientId = ?";
		// Bound once outside the callable, so each re-run after a form table change uses the same
		// client id.
		final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		query.bindLong(_argIndex, clientId);

		return RxRoom.createObservable(__db
			, false
			, new String[] {"LocalForm"}
			, new Callable<List<LocalForm>>() {
			@Override
			public List<LocalForm> call() {
				final Cursor _cursor = DBUtil.query(__db, query, false, null);
				try {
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
					// Sized to the row count up front; no rows gives an empty list rather than
					// null.
					final List<LocalForm> _result = new ArrayList<LocalForm>(_cursor.getCount());
					// The cursor starts before the first row, so `moveToNext` visits each row
					// exactly once.
					while (_cursor.moveToNext()) {
						final LocalForm _item;
						_item = new LocalForm();
						final int _tmpId;
						_tmpId = _cursor.getInt(_cursorIndexOfId);
						_item.setId(_tmpId);
						final int _tmpClientId;
						_tmpClientId = _cursor.getInt(_cursorIndexOfClientId);
						_item.setClientId(_tmpClientId);
						final String _tmpTitle;
						if (_cursor.isNull(_cursorIndexOfTitle)) {
							_tmpTitle = null;
						} else {
							_tmpTitle = _cursor.getString(_cursorIndexOfTitle);
						}
						_item.setTitle(_tmpTitle);
						final Long _tmp;
						if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
							_tmp = null;
						} else {
							_tmp = _cursor.getLong(_cursorIndexOfCreatedDate);
						}

						// Converted through the shared date converter, so a stored NULL comes back
						// as whatever `fromTimestamp` returns for null.
						_item.setCreatedDate(__dateConverter.fromTimestamp(_tmp));

						final Long _tmp_1;
						if (_cursor.isNull(_cursorIndexOfFinalizedDate)) {
							_tmp_1 = null;
						} else {
							_tmp_1 = _cursor.getLong(_cursorIndexOfFinalizedDate);
						}
						_item.setFinalizedDate(__dateConverter.fromTimestamp(_tmp_1));
						final int _tmpCreatedResourceId;
						_tmpCreatedResourceId = _cursor.getInt(_cursorIndexOfCreatedResourceId);
						_item.setCreatedResourceId(_tmpCreatedResourceId);
						final String _tmpCreatedFirstName;
						if (_cursor.isNull(_cursorIndexOfCreatedFirstName)) {
							_tmpCreatedFirstName = null;
						} else {
							_tmpCreatedFirstName = _cursor.getString(_cursorIndexOfCreatedFirstName);
						}
						_item.setCreatedFirstName(_tmpCreatedFirstName);
						final String _tmpCreatedLastName;
						if (_cursor.isNull(_cursorIndexOfCreatedLastName)) {
							_tmpCreatedLastName = null;
						} else {
							_tmpCreatedLastName = _cursor.getString(_cursorIndexOfCreatedLastName);
						}
						_item.setCreatedLastName(_tmpCreatedLastName);
						final String _tmpCreatedSign;
						if (_cursor.isNull(_cursorIndexOfCreatedSign)) {
							_tmpCreatedSign = null;
						} else {
							_tmpCreatedSign = _cursor.getString(_cursorIndexOfCreatedSign);
						}
						_item.setCreatedSign(_tmpCreatedSign);
						final int _tmpFinalizedResourceId;
						_tmpFinalizedResourceId = _cursor.getInt(_cursorIndexOfFinalizedResourceId);
						_item.setFinalizedResourceId(_tmpFinalizedResourceId);
						final String _tmpFinalizedFirstName;
						if (_cursor.isNull(_cursorIndexOfFinalizedFirstName)) {
							_tmpFinalizedFirstName = null;
						} else {
							_tmpFinalizedFirstName = _cursor.getString(_cursorIndexOfFinalizedFirstName);
						}
						_item.setFinalizedFirstName(_tmpFinalizedFirstName);
						final String _tmpFinalizedLastName;
						if (_cursor.isNull(_cursorIndexOfFinalizedLastName)) {
							_tmpFinalizedLastName = null;
						} else {
							_tmpFinalizedLastName = _cursor.getString(_cursorIndexOfFinalizedLastName);
						}
						_item.setFinalizedLastName(_tmpFinalizedLastName);
						final String _tmpFinalizedSign;
						if (_cursor.isNull(_cursorIndexOfFinalizedSign)) {
							_tmpFinalizedSign = null;
						} else {
							_tmpFinalizedSign = _cursor.getString(_cursorIndexOfFinalizedSign);
						}
						_item.setFinalizedSign(_tmpFinalizedSign);
						// Each row becomes a new `LocalForm`; none is reused across rows.
						_result.add(_item);
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			@Override
			protected void finalize() {
				// Released when the callable is collected, since each re-query reuses the
				// statement.
				query.release();
			}
		});
	}

	@Override
	public Completable insertForms(final List<LocalForm> forms) {
		// Writes the whole list in one transaction; if one form fails, none of them are kept.
		return Completable.fromCallable(new Callable<Void>() {
			@Override
			@Nullable
			public Void call() {
				__db.beginTransaction();
				try {
					__insertionAdapterOfLocalForm.insert(forms);
					__db.setTransactionSuccessful();
					return null;
				} finally {
					__db.endTransaction();
				}
			}
		});
	}

	@Override
	public Completable deleteTemplates(final List<UUID> _templateIds) {
		return Completable.fromCallable(new Callable<Void>() {
			@Override
			@Nullable
			public Void call() {
				final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
				_stringBuilder.append("DELETE FROM LocalQuestionaireTemplate WHERE id IN (");
				// A null list still gets one placeholder, bound to NULL below
				final int _inputSize = _templateIds == null ? 1 : _templateIds.size();
				StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
				_stringBuilder.append(")");
				final String _sql = _stringBuilder.toString();
				final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
				int _argIndex = 1;
				if (_templateIds == null) {
					_stmt.bindNull(_argIndex);
				} else {
					for (UUID _item : _templateIds) {
						final String _tmp;
						// Converting through `uuidConverter` gives the same text the template
						// adapter stored, so the string comparison in `id IN (...)` can match.
						_tmp = uuidConverter.uuidToString(_item);
						if (_tmp == null) {
							_stmt.bindNull(_argIndex);
						} else {
							_stmt.bindString(_argIndex, _tmp);
						}
						_argIndex ++;
					}
				}
				// The delete runs in its own transaction; a failure rolls it back and the
				// Completable completes with that error.
				__db.beginTransaction();
				try {
					_stmt.executeUpdateDelete();
					__db.setTransactionSuccessful();
					return null;
				} finally {
					__db.endTransaction();
				}
			}
		});
	}

	@Override
	public Completable insertSectionItems(final List<LocalSectionItem> items) {
		// All section items are written together; one failing row rolls back the whole list.
		return Completable.fromCallable(new Callable<Void>() {
			@Override
			@Nullable
			public Void call() {
				__db.beginTransaction();
				try {
					__insertionAdapterOfLocalSectionItem.insert(items);
					__db.setTransactionSuccessful();
					return null;
				} finally {
					__db.endTransaction();
				}
			}
		});
	}

	@Override
	public Observable<List<LocalQuestionaireTemplate>> getTemplates() {
		// Reads every template with no filter and no ordering.
		final String _sql = "SELECT * FROM LocalQuestionaireTemplate";
		// No arguments, so the query is acquired with zero bind slots.
		final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(_sql, 0);

		return RxRoom.createObservable(__db
			, false
			, new String[] {"LocalQuestionaireTemplate"}
			, new Callable<List<LocalQuestionaireTemplate>>() {
			@Override
			public List<LocalQuestionaireTemplate> call() {
				final Cursor _cursor = DBUtil.query(__db, query, false, null);
				try {
					final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
					final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
					final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
					final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
					// No templates gives an empty list.
					final List<LocalQuestionaireTemplate> _result = new ArrayList<LocalQuestionaireTemplate>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						final LocalQuestionaireTemplate _item;
						_item = new LocalQuestionaireTemplate();
						final String _tmpId;
						if (_cursor.isNull(_cursorIndexOfId)) {
							_tmpId = null;
						} else {
							_tmpId = _cursor.getString(_cursorIndexOfId);
						}
						// Template ids go from text back to UUID through the same converter used
						// on write.
						_item.setId(uuidConverter.stringToUuid(_tmpId));
						final String _tmpCategory;
						if (_cursor.isNull(_cursorIndexOfCategory)) {
							_tmpCategory = null;
						} else {
							_tmpCategory = _cursor.getString(_cursorIndexOfCategory);
						}
						_item.setCategory(_tmpCategory);
						final String _tmpName;
						if (_cursor.isNull(_cursorIndexOfName)) {
							_tmpName = null;
						} else {
							_tmpName = _cursor.getString(_cursorIndexOfName);
						}
						_item.setName(_tmpName);
						final String _tmpDescription;
						if (_cursor.isNull(_cursorIndexOfDescription)) {
							_tmpDescription = null;
						} else {
							_tmpDescription = _cursor.getString(_cursorIndexOfDescription);
						}
						_item.setDescription(_tmpDescription);
						_result.add(_item);
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			@Override
			protected void finalize() {
				query.release();
			}
		});
	}

	@Override
	public List<LocalSection> getSections(final UUID questionaireId) {
		final String _sql = "SELECT * FROM LocalSection WHERE questionnaireId = ?";
		// The query is used once here, so it is released in `finally` right after the cursor
		// closes.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		final String _tmp;
		// The UUID is bound as converter text to match how section rows store `questionnaireId`;
		// if the converter returns null, NULL is bound and `questionnaireId = NULL` matches no
		// row.
		_tmp = uuidConverter.uuidToString(questionaireId);
		if (_tmp == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, _tmp);
		}
		// Throws if the calling thread is inside a suspending transaction, before any query runs.
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfQuestionnaireId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionnaireId");
			final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
			final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
			// The `order` value is read with `getInt` and no null check and copied as stored; the
			// list itself is not sorted by it.
			final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
			final int _cursorIndexOfDisplayPrerequisites = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPrerequisites");
			// No sections for the questionnaire gives an empty list.
			final List<LocalSection> _result = new ArrayList<LocalSection>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final LocalSection _item;
				_item = new LocalSection();
				final String _tmpId;
				if (_cursor.isNull(_cursorIndexOfId)) {
					_tmpId = null;
				} else {
					_tmpId = _cursor.getString(_cursorIndexOfId);
				}
				_item.setId(uuidConverter.stringToUuid(_tmpId));
				final String _tmpQuestionnaireId;
				if (_cursor.isNull(_cursorIndexOfQuestionnaireId)) {
					_tmpQuestionnaireId = null;
				} else {
					_tmpQuestionnaireId = _cursor.getString(_cursorIndexOfQuestionnaireId);
				}
				_item.setQuestionnaireId(uuidConverter.stringToUuid(_tmpQuestionnaireId));
				final String _tmpName;
				if (_cursor.isNull(_cursorIndexOfName)) {
					_tmpName = null;
				} else {
					_tmpName = _cursor.getString(_cursorIndexOfName);
				}
				_item.setName(_tmpName);
				final String _tmpDescription;
				if (_cursor.isNull(_cursorIndexOfDescription)) {
					_tmpDescription = null;
				} else {
					_tmpDescription = _cursor.getString(_cursorIndexOfDescription);
				}
				_item.setDescription(_tmpDescription);
				final int _tmpOrder;
				_tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
				_item.setOrder(_tmpOrder);
				final String _tmpDisplayPrerequisites;
				if (_cursor.isNull(_cursorIndexOfDisplayPrerequisites)) {
					_tmpDisplayPrerequisites = null;
				} else {
					_tmpDisplayPrerequisites = _cursor.getString(_cursorIndexOfDisplayPrerequisites);
				}
				// The prerequisite text is parsed back into a list by the same converter that
				// serialized it.
				_item.setDisplayPrerequisites(displayPrerequisiteConverter.stringToList(_tmpDisplayPrerequisites));
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			// Released immediately because this statement is never reused, unlike the ones held by
			// the Observable callables.
			_statement.release();
		}
	}

	@Override
	public List<LocalSectionItem> getSectionItems(final UUID sectionId) {
		final String _sql = "SELECT * FROM LocalSectionItem WHERE sectionId = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		final String _tmp;
		_tmp = uuidConverter.uuidToString(sectionId);
		if (_tmp == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, _tmp);
		}
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
			final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
			final int _cursorIndexOfItem = CursorUtil.getColumnIndexOrThrow(_cursor, "item");
			final int _cursorIndexOfRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "required");
			final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
			final int _cursorIndexOfDisplayPrerequisites = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPrerequisites");
			// Capitalized to match the column name written by the section-item adapter.
			final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "Data");
			final List<LocalSectionItem> _result = new ArrayList<LocalSectionItem>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final LocalSectionItem _item;
				_item = new LocalSectionItem();
				final String _tmpId;
				if (_cursor.isNull(_cursorIndexOfId)) {
					_tmpId = null;
				} else {
					_tmpId = _cursor.getString(_cursorIndexOfId);
				}
				_item.setId(uuidConverter.stringToUuid(_tmpId));
				final String _tmpItemId;
				if (_cursor.isNull(_cursorIndexOfItemId)) {
					_tmpItemId = null;
				} else {
					_tmpItemId = _cursor.getString(_cursorIndexOfItemId);
				}
				_item.setItemId(uuidConverter.stringToUuid(_tmpItemId));
				final String _tmpSectionId;
				if (_cursor.isNull(_cursorIndexOfSectionId)) {
					_tmpSectionId = null;
				} else {
					_tmpSectionId = _cursor.getString(_cursorIndexOfSectionId);
				}
				_item.setSectionId(uuidConverter.stringToUuid(_tmpSectionId));
				final String _tmpItem;
				if (_cursor.isNull(_cursorIndexOfItem)) {
					_tmpItem = null;
				} else {
					_tmpItem = _cursor.getString(_cursorIndexOfItem);
				}
				// The stored text is turned back into the item object by the converter that wrote
				// it.
				_item.setItem(itemDtoConverter.stringToItem(_tmpItem));
				final Integer _tmpRequired;
				if (_cursor.isNull(_cursorIndexOfRequired)) {
					_tmpRequired = null;
				} else {
					_tmpRequired = _cursor.getInt(_cursorIndexOfRequired);
				}
				// Restores the three states: NULL gives null, 0 gives false and any other value
				// gives true, so a stored 1 reads back as true.
				_item.setRequired(_tmpRequired == null ? null : _tmpRequired != 0);
				final int _tmpOrder;
				_tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
				_item.setOrder(_tmpOrder);
				final String _tmpDisplayPrerequisites;
				if (_cursor.isNull(_cursorIndexOfDisplayPrerequisites)) {
					_tmpDisplayPrerequisites = null;
				} else {
					_tmpDisplayPrerequisites = _cursor.getString(_cursorIndexOfDisplayPrerequisites);
				}
				_item.setDisplayPrerequisites(displayPrerequisiteConverter.stringToList(_tmpDisplayPrerequisites));
				final String _tmpData;
				if (_cursor.isNull(_cursorIndexOfData)) {
					_tmpData = null;
				} else {
					_tmpData = _cursor.getString(_cursorIndexOfData);
				}
				// The `Data` text is parsed back through `sectionItemDataConverter`, the
				// counterpart of `dataToString`.
				_item.setData(sectionItemDataConverter.stringToData(_tmpData));
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			// Released in `finally` after the cursor is closed, so it is freed even if a lookup or
			// conversion throws.
			_statement.release();
		}
	}

	@Override
	public Observable<LocalQuestionaireTemplate> getTemplate(final UUID templateId) {
		final String _sql = "SELECT * FROM LocalQuestionaireTemplate WHERE id = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		final String _tmp;
		// Bound as converter text so it compares equal to the stored id string.
		_tmp = uuidConverter.uuidToString(templateId);
		if (_tmp == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, _tmp);
		}

		return RxRoom.createObservable(__db
				, false
				, new String[] {"LocalQuestionaireTemplate"}
				, new Callable<LocalQuestionaireTemplate>() {
					@Override
					public LocalQuestionaireTemplate call() {
						final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
						try {
							final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
							final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
							final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
							final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
							final LocalQuestionaireTemplate _result;
							// Only the first row is mapped; the id filter should leave at most
							// one.
							if (_cursor.moveToFirst()) {
								_result = new LocalQuestionaireTemplate();
								final String _tmpId;
								if (_cursor.isNull(_cursorIndexOfId)) {
									_tmpId = null;
								} else {
									_tmpId = _cursor.getString(_cursorIndexOfId);
								}
								_result.setId(uuidConverter.stringToUuid(_tmpId));
								final String _tmpCategory;
								if (_cursor.isNull(_cursorIndexOfCategory)) {
									_tmpCategory = null;
								} else {
									_tmpCategory = _cursor.getString(_cursorIndexOfCategory);
								}
								_result.setCategory(_tmpCategory);
								final String _tmpName;
								if (_cursor.isNull(_cursorIndexOfName)) {
									_tmpName = null;
								} else {
									_tmpName = _cursor.getString(_cursorIndexOfName);
								}
								_result.setName(_tmpName);
								final String _tmpDescription;
								if (_cursor.isNull(_cursorIndexOfDescription)) {
									_tmpDescription = null;
								} else {
									_tmpDescription = _cursor.getString(_cursorIndexOfDescription);
								}
								_result.setDescription(_tmpDescription);
							} else {
								// An unknown id makes `call` return null instead of throwing.
								_result = null;
							}
							return _result;
						} finally {
							_cursor.close();
						}
					}

					@Override
					protected void finalize() {
						// Released only when the callable is collected, because each re-query
						// after a template change reuses this statement.
						_statement.release();
					}
				});
	}
}
