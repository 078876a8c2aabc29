/*
 * Maps MessageResponse objects to and from rows of the `messages` table through a RoomDatabase.
 * The constructor builds four statements: an insert adapter, a delete-by-id adapter, an
 * update-by-id adapter and a shared truncate statement. The write methods run these inside a
 * database transaction. The read methods bind their arguments, walk a cursor and build a new
 * MessageResponse for each row. Every writer and reader sends cacheExpiry and updated through the
 * one DateConverter field and stores st as 1 or 0. The bind positions and the read mapping must
 * therefore stay in step with the column lists in the SQL strings.
 */
package net.solnofen.android.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.solnofen.android.rest.domain.response.DateConverter;
import net.solnofen.android.rest.domain.response.MessageResponse;

@SuppressWarnings({"unchecked", "deprecation"})
public class MessageDao_Impl implements MessageDao {
    // Database that every adapter and query runs against. The write methods open and close their
    // transactions on it, and the read methods query it directly.
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfMessageResponse;

    // Single converter instance shared by the three bind methods and the three read loops, so both
    // directions of the date mapping go through the same object.
    private final DateConverter __dateConverter = new DateConverter();

    // Deletes rows matched only by id. No other field of the passed object affects which row goes.
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMessageResponse;

    // Rewrites every column of the row whose id equals the object's id, so fields left null in the
    // object are written as NULL.
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfMessageResponse;

    // Holds the truncate SQL and hands out a reusable compiled statement. Each acquire in truncate
    // must be paired with a release.
    private final SharedSQLiteStatement __preparedStmtOfTruncate;

    public MessageDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMessageResponse = new EntityInsertionAdapter<MessageResponse>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict stop the statement and throw. insertAll
                // then never reaches setTransactionSuccessful, so the whole batch rolls back. The
                // column order here fixes the placeholder positions 1 to 9 that bind fills.
                return "INSERT OR ABORT INTO `messages`(`cacheExpiry`,`id`,`msgFrom`,`msgTo`,`st`,`content`,`communicationId`,`created`,`updated`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageResponse value) {
                Long _tmp;
                // cacheExpiry is stored as the Long the converter returns. A null result is bound
                // as SQL NULL instead of being unboxed.
                _tmp = __dateConverter.dateToTimestamp(value.cacheExpiry);
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, _tmp);
                }

                // The boxed fields are checked before bindLong because bindLong takes a primitive
                // long. Unboxing a null id would throw NullPointerException.
                if (value.id == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.id);
                }

                if (value.msgFrom == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.msgFrom);
                }

                if (value.msgTo == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.msgTo);
                }

                final int _tmp_1;
                // st is a primitive boolean, so it has no null case and always lands in the column
                // as 1 or 0.
                _tmp_1 = value.st ? 1 : 0;
                stmt.bindLong(5, _tmp_1);

                if (value.content == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.content);
                }

                if (value.communicationId == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.communicationId);
                }

                if (value.created == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.created);
                }

                Long _tmp_2;
                _tmp_2 = __dateConverter.dateToTimestamp(value.updated);
                if (_tmp_2 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, _tmp_2);
                }
            }
        };
        this.__deletionAdapterOfMessageResponse = new EntityDeletionOrUpdateAdapter<MessageResponse>(__db) {
            @Override
            public String createQuery() {
                // A null id binds NULL, and `id = NULL` is never true in SQL. Such an object
                // deletes nothing and raises no error.
                return "DELETE FROM `messages` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageResponse value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
            }
        };
        this.__updateAdapterOfMessageResponse = new EntityDeletionOrUpdateAdapter<MessageResponse>(__db) {
            @Override
            public String createQuery() {
                // id appears twice: once in SET at position 2 and once in WHERE at position 10.
                // Both get the same value, so the update rewrites the matched row in place and
                // cannot move it to a different id.
                return "UPDATE OR ABORT `messages` SET `cacheExpiry` = ?,`id` = ?,`msgFrom` = ?,`msgTo` = ?,`st` = ?,`content` = ?,`communicationId` = ?,`created` = ?,`updated` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageResponse value) {
                // Positions 1 to 9 repeat the insert adapter's mapping exactly, so a stored row
                // and an updated row hold the same encoding.
                Long _tmp;
                _tmp = __dateConverter.dateToTimestamp(value.cacheExpiry);
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, _tmp);
                }

                if (value.id == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.id);
                }

                if (value.msgFrom == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.msgFrom);
                }

                if (value.msgTo == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.msgTo);
                }

                final int _tmp_1;
                _tmp_1 = value.st ? 1 : 0;
                stmt.bindLong(5, _tmp_1);

                if (value.content == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.content);
                }

                if (value.communicationId == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.communicationId);
                }

                if (value.created == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.created);
                }

                Long _tmp_2;
                _tmp_2 = __dateConverter.dateToTimestamp(value.updated);
                if (_tmp_2 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, _tmp_2);
                }

                // Position 10 selects the row to update. A null id matches no row, so the call
                // changes nothing.
                if (value.id == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.id);
                }
            }
        };
        this.__preparedStmtOfTruncate = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row in the table is removed.
                return "DELETE FROM messages";
            }
        };
    }

    @Override
    public void insertAll(MessageResponse... responses) {
        // Wrapping the batch in one transaction makes it all-or-nothing. For example, if
        // insertAll(a, b, c) fails on b, the already-inserted a is rolled back as well.
        __db.beginTransaction();
        try {
            __insertionAdapterOfMessageResponse.insert(responses);
            // This is reached only when insert returned without throwing. endTransaction in
            // finally then commits, or it rolls back if this line was skipped.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll(MessageResponse... responses) {
        __db.beginTransaction();
        try {
            // handleMultiple binds and runs the delete once per element. The affected-row count it
            // returns is dropped, so elements with no matching row are passed over silently.
            __deletionAdapterOfMessageResponse.handleMultiple(responses);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(MessageResponse response) {
        __db.beginTransaction();
        try {
            // The single update runs in its own transaction. It has no effect if response.id
            // matches no row.
            __updateAdapterOfMessageResponse.handle(response);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateAll(MessageResponse... responses) {
        __db.beginTransaction();
        try {
            // Each element is updated by its own id within one transaction. If any element throws,
            // all earlier updates in the call roll back.
            __updateAdapterOfMessageResponse.handleMultiple(responses);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void truncate() {
        // The statement is acquired before the transaction opens. It is released in finally after
        // endTransaction, so it goes back to the shared holder even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfTruncate.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfTruncate.release(_stmt);
        }
    }

    @Override
    public List<MessageResponse> getAll() {
        final String _sql = "SELECT * FROM messages";
        // Takes a pooled query object sized for zero arguments. It must be released after the
        // cursor is closed, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up by name once, before the loop, so the per-row reads use
            // plain ints. getColumnIndexOrThrow throws IllegalArgumentException if the table lacks
            // a column.
            final int _cursorIndexOfCacheExpiry = _cursor.getColumnIndexOrThrow("cacheExpiry");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfMsgFrom = _cursor.getColumnIndexOrThrow("msgFrom");
            final int _cursorIndexOfMsgTo = _cursor.getColumnIndexOrThrow("msgTo");
            final int _cursorIndexOfSt = _cursor.getColumnIndexOrThrow("st");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            final int _cursorIndexOfCommunicationId = _cursor.getColumnIndexOrThrow("communicationId");
            final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
            final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
            // The list is presized to the row count, so adding the rows does not grow the backing
            // array.
            final List<MessageResponse> _result = new ArrayList<MessageResponse>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final MessageResponse _item;
                _item = new MessageResponse();
                final Long _tmp;
                // isNull is tested before getLong because getLong yields 0 for a NULL column.
                // Without the test, a stored NULL would read back as a timestamp of 0 and not as
                // null.
                if (_cursor.isNull(_cursorIndexOfCacheExpiry)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCacheExpiry);
                }
                _item.cacheExpiry = __dateConverter.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                // Text columns need no null test, because getString returns null for a NULL
                // column.
                _item.msgFrom = _cursor.getString(_cursorIndexOfMsgFrom);
                _item.msgTo = _cursor.getString(_cursorIndexOfMsgTo);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfSt);
                // Any nonzero stored value reads as true, so 2 would become true just as 1 does.
                _item.st = _tmp_1 != 0;
                _item.content = _cursor.getString(_cursorIndexOfContent);
                if (_cursor.isNull(_cursorIndexOfCommunicationId)) {
                    _item.communicationId = null;
                } else {
                    _item.communicationId = _cursor.getLong(_cursorIndexOfCommunicationId);
                }
                // created stays a boxed Long, so rows stored with a NULL created come back with
                // created == null and not 0.
                if (_cursor.isNull(_cursorIndexOfCreated)) {
                    _item.created = null;
                } else {
                    _item.created = _cursor.getLong(_cursorIndexOfCreated);
                }
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUpdated)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfUpdated);
                }
                _item.updated = __dateConverter.fromTimestamp(_tmp_2);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed first and the statement is released second. This happens on the
            // normal return and on any exception from the mapping.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<MessageResponse> loadAllMessagesBetweenUser(String user) {
        // The same user string fills both placeholders, so a row matches when the user is either
        // the recipient or the sender. There is no ORDER BY, so the order of the list is whatever
        // SQLite yields.
        final String _sql = "SELECT * FROM messages WHERE msgTo = (?) or msgFrom = (?) ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // A null user binds NULL to both sides. `msgTo = NULL` and `msgFrom = NULL` are never
        // true, so the result is an empty list.
        if (user == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, user);
        }
        if (user == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, user);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfCacheExpiry = _cursor.getColumnIndexOrThrow("cacheExpiry");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfMsgFrom = _cursor.getColumnIndexOrThrow("msgFrom");
            final int _cursorIndexOfMsgTo = _cursor.getColumnIndexOrThrow("msgTo");
            final int _cursorIndexOfSt = _cursor.getColumnIndexOrThrow("st");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            final int _cursorIndexOfCommunicationId = _cursor.getColumnIndexOrThrow("communicationId");
            final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
            final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
            final List<MessageResponse> _result = new ArrayList<MessageResponse>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final MessageResponse _item;
                _item = new MessageResponse();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCacheExpiry)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCacheExpiry);
                }
                _item.cacheExpiry = __dateConverter.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                _item.msgFrom = _cursor.getString(_cursorIndexOfMsgFrom);
                _item.msgTo = _cursor.getString(_cursorIndexOfMsgTo);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfSt);
                _item.st = _tmp_1 != 0;
                _item.content = _cursor.getString(_cursorIndexOfContent);
                if (_cursor.isNull(_cursorIndexOfCommunicationId)) {
                    _item.communicationId = null;
                } else {
                    _item.communicationId = _cursor.getLong(_cursorIndexOfCommunicationId);
                }
                if (_cursor.isNull(_cursorIndexOfCreated)) {
                    _item.created = null;
                } else {
                    _item.created = _cursor.getLong(_cursorIndexOfCreated);
                }
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUpdated)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfUpdated);
                }
                _item.updated = __dateConverter.fromTimestamp(_tmp_2);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<MessageResponse> getByCommunicationID(Long communicationId, int count) {
        // Returns the newest rows first, at most `count` of them. count is a row count, not a page
        // index: count = 20 returns up to 20 rows.
        final String _sql = "SELECT * FROM messages WHERE communicationId = (?) ORDER BY created DESC LIMIT (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // A null communicationId binds NULL, so the equality matches nothing and an empty list
        // comes back.
        if (communicationId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, communicationId);
        }
        // SQLite treats a negative LIMIT as no limit, so a negative count returns every matching
        // row. A count of 0 returns none. In DESC order, rows whose created is NULL sort after all
        // dated rows.
        _statement.bindLong(2, count);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfCacheExpiry = _cursor.getColumnIndexOrThrow("cacheExpiry");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfMsgFrom = _cursor.getColumnIndexOrThrow("msgFrom");
            final int _cursorIndexOfMsgTo = _cursor.getColumnIndexOrThrow("msgTo");
            final int _cursorIndexOfSt = _cursor.getColumnIndexOrThrow("st");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            final int _cursorIndexOfCommunicationId = _cursor.getColumnIndexOrThrow("communicationId");
            final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
            final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
            final List<MessageResponse> _result = new ArrayList<MessageResponse>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final MessageResponse _item;
                _item = new MessageResponse();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCacheExpiry)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCacheExpiry);
                }
                _item.cacheExpiry = __dateConverter.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                _item.msgFrom = _cursor.getString(_cursorIndexOfMsgFrom);
                _item.msgTo = _cursor.getString(_cursorIndexOfMsgTo);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfSt);
                _item.st = _tmp_1 != 0;
                _item.content = _cursor.getString(_cursorIndexOfContent);
                if (_cursor.isNull(_cursorIndexOfCommunicationId)) {
                    _item.communicationId = null;
                } else {
                    _item.communicationId = _cursor.getLong(_cursorIndexOfCommunicationId);
                }
                if (_cursor.isNull(_cursorIndexOfCreated)) {
                    _item.created = null;
                } else {
                    _item.created = _cursor.getLong(_cursorIndexOfCreated);
                }
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUpdated)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfUpdated);
                }
                _item.updated = __dateConverter.fromTimestamp(_tmp_2);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<MessageResponse> getByCommunicationID(Long communicationId, Long created, int count) {
        // The strict `<` makes this the next-page query. Pass the created value of the oldest row
        // already shown. For example, if a page ends at created = 1000, the next call with created
        // = 1000 returns rows from 999 downward, newest first. Any other rows sharing exactly 1000
        // are skipped.
        final String _sql = "SELECT * FROM messages WHERE communicationId = (?) AND created < (?) ORDER BY created DESC LIMIT (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        if (communicationId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, communicationId);
        }
        // A null created makes `created < NULL` unknown for every row, so the result is empty. It
        // does not mean the first page.
        if (created == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindLong(2, created);
        }
        // count sets the page size as in the two-argument overload, so zero gives an empty page
        // and a negative value removes the limit.
        _statement.bindLong(3, count);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfCacheExpiry = _cursor.getColumnIndexOrThrow("cacheExpiry");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfMsgFrom = _cursor.getColumnIndexOrThrow("msgFrom");
            final int _cursorIndexOfMsgTo = _cursor.getColumnIndexOrThrow("msgTo");
            final int _cursorIndexOfSt = _cursor.getColumnIndexOrThrow("st");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            final int _cursorIndexOfCommunicationId = _cursor.getColumnIndexOrThrow("communicationId");
            final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
            final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
            final List<MessageResponse> _result = new ArrayList<MessageResponse>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final MessageResponse _item;
                _item = new MessageResponse();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCacheExpiry)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCacheExpiry);
                }
                // The same converter call as in the other readers, so paged rows decode
                // cacheExpiry and updated identically to getAll.
                _item.cacheExpiry = __dateConverter.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                _item.msgFrom = _cursor.getString(_cursorIndexOfMsgFrom);
                _item.msgTo = _cursor.getString(_cursorIndexOfMsgTo);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfSt);
                _item.st = _tmp_1 != 0;
                _item.content = _cursor.getString(_cursorIndexOfContent);
                if (_cursor.isNull(_cursorIndexOfCommunicationId)) {
                    _item.communicationId = null;
                } else {
                    _item.communicationId = _cursor.getLong(_cursorIndexOfCommunicationId);
                }
                if (_cursor.isNull(_cursorIndexOfCreated)) {
                    _item.created = null;
                } else {
                    _item.created = _cursor.getLong(_cursorIndexOfCreated);
                }
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUpdated)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfUpdated);
                }
                _item.updated = __dateConverter.fromTimestamp(_tmp_2);
                _result.add(_item);
            }
            // The list holds at most count rows, already in descending created order, and its last
            // element supplies the created value for the following page.
            return _result;
        } finally {
            // Cleanup matches the other readers: the cursor is closed, then the pooled statement
            // is released, whether or not the mapping threw.
            _cursor.close();
            _statement.release();
        }
    }
}
