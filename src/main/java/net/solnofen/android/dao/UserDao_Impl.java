/*
 * Stores UserResponse objects in the `user` table of a Room database and rebuilds them from it.
 * The constructor builds one adapter per kind of write: insert, delete by id, and full-row update.
 * It also builds a reusable statement that deletes the whole table. Each adapter pairs its SQL
 * text with a bind step that copies UserResponse fields into numbered placeholders, turning dates
 * into longs, booleans into 0/1, and gender, user type, answers and images into strings through
 * the converter objects. Write methods run their adapter inside a transaction on the shared
 * RoomDatabase. Read methods run a SELECT, resolve column indexes by name, apply the reverse
 * conversions, then close the cursor and release the query in finally.
 */
package net.solnofen.android.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.solnofen.android.rest.domain.response.AnaswerResponseConverter;
import net.solnofen.android.rest.domain.response.DateConverter;
import net.solnofen.android.rest.domain.response.ImageResponseConverter;
import net.solnofen.android.rest.domain.response.UserGenderConverter;
import net.solnofen.android.rest.domain.response.UserResponse;
import net.solnofen.android.rest.domain.response.UserTypeConverter;

/**
 * The adapter fields are declared with raw types, so calls such as insert(users) pass a generic
 * array unchecked; this annotation silences those warnings for the whole class.
 */
@SuppressWarnings("unchecked")
public class UserDao_Impl implements UserDao {
    /**
     * Every adapter and shared statement is created against this database, and every transaction
     * in the write methods is opened and ended on it, so all work here runs on one connection
     * scope.
     */
    private final RoomDatabase __db;
    /**
     * Writes one row per UserResponse with INSERT OR ABORT, so a constraint conflict aborts the
     * statement with an exception instead of replacing or skipping the row.
     */
    private final EntityInsertionAdapter __insertionAdapterOfUserResponse;

    /**
     * Deletes rows matched only by the `id` column; no other field of the passed object affects
     * which row goes.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUserResponse;

    /**
     * Rewrites all 25 columns of the row whose `id` matches, using OR ABORT so a constraint
     * conflict raises an exception.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfUserResponse;

    /**
     * Holds the table-wide delete statement; truncate borrows it with acquire and must hand it
     * back with release.
     */
    private final SharedSQLiteStatement __preparedStmtOfTruncate;

    /**
     * Converts Date fields to and from epoch-style longs; it is used for both cacheExpiry and
     * reactionDate, on writes and on reads.
     */
    private final DateConverter dateConverter = new DateConverter();

    /**
     * Turns the gender value into its stored string on writes (genderToString) and back on reads
     * (fromValue); the adapters and the three read methods all share this one instance.
     */
    private final UserGenderConverter genderConverter = new UserGenderConverter();

    /**
     * Same role as genderConverter, but for userType, with userTypeToString on writes and
     * fromValue on reads.
     */
    private final UserTypeConverter userTypeConverter = new UserTypeConverter();

    /**
     * Field initializers run before this body, so the converters already exist when the anonymous
     * adapters below capture them; the adapters only call them later, at bind time.
     */
    public UserDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUserResponse = new EntityInsertionAdapter<UserResponse>(__db) {
            public String createQuery() {
                // The column list fixes placeholder order: position 1 is cacheExpiry, up to 25 for
                // reactionDate. Adding a column means changing this list, the placeholder count,
                // both bind methods, the update SQL and every read method together.
                return "INSERT OR ABORT INTO `user`(`cacheExpiry`,`id`,`enabled`,`email`,`description`,`password`,`name`,`lastName`,`age`,`minAge`,`maxAge`,`searchDistance`,`location`,`occupation`,`notifEnabled`,`notifEnabledMessages`,`height`,`weight`,`goldMessageLimit`,`swipeLimit`,`gender`,`userType`,`answers`,`images`,`reactionDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills placeholders 1 to 25 in the same order as the column list. Each nullable value
            // gets a null branch so SQL NULL is stored instead of a converted default.
            public void bind(SupportSQLiteStatement stmt, UserResponse value) {
                final Long _tmp;
                // A null result from dateToTimestamp is bound as NULL; any other result is bound
                // as a long.
                _tmp = dateConverter.dateToTimestamp(value.cacheExpiry);
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, _tmp);
                }
                if (value.id == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.id);
                }
                // enabled is a boxed Boolean with three states: null is stored as NULL, true as 1,
                // and false as 0.
                final Integer _tmp_1;
                if (value.enabled == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.enabled ? 1 : 0;
                }
                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp_1);
                }
                if (value.email == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.email);
                }
                if (value.description == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.description);
                }
                if (value.password == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.password);
                }
                if (value.name == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.name);
                }
                if (value.lastName == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.lastName);
                }
                // age, minAge and maxAge are boxed, so an unset value is stored as NULL and not as
                // 0.
                if (value.age == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.age);
                }
                if (value.minAge == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.minAge);
                }
                if (value.maxAge == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, value.maxAge);
                }
                // searchDistance has no null branch, unlike the age fields, so its value is always
                // stored as a number.
                stmt.bindLong(12, value.searchDistance);
                if (value.location == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.location);
                }
                if (value.occupation == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.occupation);
                }
                final int _tmp_2;
                // notifEnabled and notifEnabledMessages have no null branch and are stored as 1
                // for true or 0 for false.
                _tmp_2 = value.notifEnabled ? 1 : 0;
                stmt.bindLong(15, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.notifEnabledMessages ? 1 : 0;
                stmt.bindLong(16, _tmp_3);
                // height, weight, goldMessageLimit and swipeLimit go straight to bindLong with no
                // null check, like searchDistance.
                stmt.bindLong(17, value.height);
                stmt.bindLong(18, value.weight);
                stmt.bindLong(19, value.goldMessageLimit);
                stmt.bindLong(20, value.swipeLimit);
                final String _tmp_4;
                // Whatever string genderToString returns is stored; a null return becomes NULL in
                // column 21.
                _tmp_4 = genderConverter.genderToString(value.gender);
                if (_tmp_4 == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, _tmp_4);
                }
                final String _tmp_5;
                _tmp_5 = userTypeConverter.userTypeToString(value.userType);
                if (_tmp_5 == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, _tmp_5);
                }
                final String _tmp_6;
                // answers and images are flattened to single strings by static converters. On
                // read, toAnswerResponseArray and toImageResponseArray must accept the same
                // format, or rows will not round-trip.
                _tmp_6 = AnaswerResponseConverter.toAnswerString(value.answers);
                if (_tmp_6 == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, _tmp_6);
                }
                final String _tmp_7;
                _tmp_7 = ImageResponseConverter.toImagesString(value.images);
                if (_tmp_7 == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, _tmp_7);
                }
                final Long _tmp_8;
                // reactionDate is read through its getter, while every other field is read
                // directly.
                _tmp_8 = dateConverter.dateToTimestamp(value.getReactionDate());
                if (_tmp_8 == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindLong(25, _tmp_8);
                }
            }
        };
        this.__deletionAdapterOfUserResponse = new EntityDeletionOrUpdateAdapter<UserResponse>(__db) {
            public String createQuery() {
                // Binding a null id makes the condition `id = NULL`, which is never true in SQL,
                // so that object deletes nothing.
                return "DELETE FROM `user` WHERE `id` = ?";
            }

            // Binds only the id into the single placeholder of the delete statement.
            public void bind(SupportSQLiteStatement stmt, UserResponse value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
            }
        };
        this.__updateAdapterOfUserResponse = new EntityDeletionOrUpdateAdapter<UserResponse>(__db) {
            public String createQuery() {
                // The SET list includes `id` itself, and the 26th placeholder in WHERE receives
                // the same id. The row's id is therefore rewritten to its current value, and an
                // object whose id matches no row changes nothing.
                return "UPDATE OR ABORT `user` SET `cacheExpiry` = ?,`id` = ?,`enabled` = ?,`email` = ?,`description` = ?,`password` = ?,`name` = ?,`lastName` = ?,`age` = ?,`minAge` = ?,`maxAge` = ?,`searchDistance` = ?,`location` = ?,`occupation` = ?,`notifEnabled` = ?,`notifEnabledMessages` = ?,`height` = ?,`weight` = ?,`goldMessageLimit` = ?,`swipeLimit` = ?,`gender` = ?,`userType` = ?,`answers` = ?,`images` = ?,`reactionDate` = ? WHERE `id` = ?";
            }

            // Placeholders 1 to 25 are bound exactly as in the insertion adapter; this copy must
            // stay in step with that one and with the SET list.
            public void bind(SupportSQLiteStatement stmt, UserResponse value) {
                final Long _tmp;
                _tmp = dateConverter.dateToTimestamp(value.cacheExpiry);
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, _tmp);
                }
                if (value.id == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.id);
                }
                final Integer _tmp_1;
                if (value.enabled == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.enabled ? 1 : 0;
                }
                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp_1);
                }
                if (value.email == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.email);
                }
                if (value.description == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.description);
                }
                if (value.password == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.password);
                }
                if (value.name == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.name);
                }
                if (value.lastName == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.lastName);
                }
                if (value.age == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.age);
                }
                if (value.minAge == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.minAge);
                }
                if (value.maxAge == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, value.maxAge);
                }
                stmt.bindLong(12, value.searchDistance);
                if (value.location == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.location);
                }
                if (value.occupation == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.occupation);
                }
                final int _tmp_2;
                _tmp_2 = value.notifEnabled ? 1 : 0;
                stmt.bindLong(15, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.notifEnabledMessages ? 1 : 0;
                stmt.bindLong(16, _tmp_3);
                stmt.bindLong(17, value.height);
                stmt.bindLong(18, value.weight);
                stmt.bindLong(19, value.goldMessageLimit);
                stmt.bindLong(20, value.swipeLimit);
                final String _tmp_4;
                _tmp_4 = genderConverter.genderToString(value.gender);
                if (_tmp_4 == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, _tmp_4);
                }
                final String _tmp_5;
                _tmp_5 = userTypeConverter.userTypeToString(value.userType);
                if (_tmp_5 == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, _tmp_5);
                }
                final String _tmp_6;
                _tmp_6 = AnaswerResponseConverter.toAnswerString(value.answers);
                if (_tmp_6 == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, _tmp_6);
                }
                final String _tmp_7;
                _tmp_7 = ImageResponseConverter.toImagesString(value.images);
                if (_tmp_7 == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, _tmp_7);
                }
                final Long _tmp_8;
                _tmp_8 = dateConverter.dateToTimestamp(value.getReactionDate());
                if (_tmp_8 == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindLong(25, _tmp_8);
                }
                // Placeholder 26 is the WHERE key. It comes from the same value.id as placeholder
                // 2, so the update never moves a row to a different id.
                if (value.id == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.id);
                }
            }
        };
        // Built once and reused through acquire and release.
        this.__preparedStmtOfTruncate = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // There is no WHERE clause, so every row of `user` is removed in one statement.
                final String _query = "DELETE FROM user";
                return _query;
            }
        };
    }

    /**
     * The adapter runs one INSERT per element inside a single transaction. If the third of five
     * users aborts, the exception skips setTransactionSuccessful and endTransaction rolls back the
     * first two as well. An empty array commits an empty transaction.
     */
    @Override
    public void insertAll(final UserResponse... users) {
        // beginTransaction comes before the try so that endTransaction in finally only runs for a
        // transaction that was actually opened.
        __db.beginTransaction();
        try {
            __insertionAdapterOfUserResponse.insert(users);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * handleMultiple binds and runs the delete once per element. Users whose id has no row just
     * affect zero rows, and any exception rolls back deletions already made in this call.
     */
    @Override
    public void deleteAll(final UserResponse... users) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfUserResponse.handleMultiple(users);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Applies the full-row update to each element in turn under one transaction, so either every
     * update is committed or, on an exception, none of them are.
     */
    @Override
    public void updateAll(final UserResponse... users) {
        __db.beginTransaction();
        try {
            __updateAdapterOfUserResponse.handleMultiple(users);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same transaction pattern as updateAll, for a single object.
     */
    @Override
    public void update(final UserResponse user) {
        __db.beginTransaction();
        try {
            __updateAdapterOfUserResponse.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes every user row inside a transaction, using the shared statement.
     */
    @Override
    public void truncate() {
        // The statement is acquired before the transaction opens. It is released in finally after
        // endTransaction, so it goes back to the shared slot even when the delete throws.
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

    /**
     * Returns every row as a new UserResponse, in whatever order SQLite yields because the query
     * has no ORDER BY. An empty table gives an empty list, not null.
     */
    @Override
    public List<UserResponse> getAll() {
        final String _sql = "SELECT * FROM user";
        // The query has no arguments, so the pooled RoomSQLiteQuery is acquired with a bind count
        // of 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws IllegalArgumentException if the table lacks one of these 25 columns, so a
            // schema without them fails here before any row is read.
            final int _cursorIndexOfCacheExpiry = _cursor.getColumnIndexOrThrow("cacheExpiry");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfEnabled = _cursor.getColumnIndexOrThrow("enabled");
            final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfMinAge = _cursor.getColumnIndexOrThrow("minAge");
            final int _cursorIndexOfMaxAge = _cursor.getColumnIndexOrThrow("maxAge");
            final int _cursorIndexOfSearchDistance = _cursor.getColumnIndexOrThrow("searchDistance");
            final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
            final int _cursorIndexOfOccupation = _cursor.getColumnIndexOrThrow("occupation");
            final int _cursorIndexOfNotifEnabled = _cursor.getColumnIndexOrThrow("notifEnabled");
            final int _cursorIndexOfNotifEnabledMessages = _cursor.getColumnIndexOrThrow("notifEnabledMessages");
            final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
            final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
            final int _cursorIndexOfGoldMessageLimit = _cursor.getColumnIndexOrThrow("goldMessageLimit");
            final int _cursorIndexOfSwipeLimit = _cursor.getColumnIndexOrThrow("swipeLimit");
            final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("userType");
            final int _cursorIndexOfAnswers = _cursor.getColumnIndexOrThrow("answers");
            final int _cursorIndexOfImages = _cursor.getColumnIndexOrThrow("images");
            final int _cursorIndexOfReactionDate = _cursor.getColumnIndexOrThrow("reactionDate");
            // getCount() only sizes the list up front; rows are still added one by one as the
            // cursor advances.
            final List<UserResponse> _result = new ArrayList<UserResponse>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final UserResponse _item;
                _item = new UserResponse();
                final Long _tmp;
                // The column is checked for NULL before getLong, so a missing expiry reaches
                // fromTimestamp as null instead of as whatever getLong yields for NULL.
                if (_cursor.isNull(_cursorIndexOfCacheExpiry)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCacheExpiry);
                }
                _item.cacheExpiry = dateConverter.fromTimestamp(_tmp);
                // The string columns are read with getString without a null check, so a NULL
                // column sets the field to null.
                _item.id = _cursor.getString(_cursorIndexOfId);
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfEnabled)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfEnabled);
                }
                // This reverses the write mapping. NULL gives null and 0 gives false; any other
                // number gives true, so a stored 2 would also read as true.
                _item.enabled = _tmp_1 == null ? null : _tmp_1 != 0;
                _item.email = _cursor.getString(_cursorIndexOfEmail);
                _item.description = _cursor.getString(_cursorIndexOfDescription);
                _item.password = _cursor.getString(_cursorIndexOfPassword);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.lastName = _cursor.getString(_cursorIndexOfLastName);
                // The boxed age, minAge and maxAge fields get an explicit NULL check, so an unset
                // value comes back as null and not as 0.
                if (_cursor.isNull(_cursorIndexOfAge)) {
                    _item.age = null;
                } else {
                    _item.age = _cursor.getInt(_cursorIndexOfAge);
                }
                if (_cursor.isNull(_cursorIndexOfMinAge)) {
                    _item.minAge = null;
                } else {
                    _item.minAge = _cursor.getInt(_cursorIndexOfMinAge);
                }
                if (_cursor.isNull(_cursorIndexOfMaxAge)) {
                    _item.maxAge = null;
                } else {
                    _item.maxAge = _cursor.getInt(_cursorIndexOfMaxAge);
                }
                // searchDistance and the four limit fields below are read with getInt without a
                // NULL check, matching how they are written.
                _item.searchDistance = _cursor.getInt(_cursorIndexOfSearchDistance);
                _item.location = _cursor.getString(_cursorIndexOfLocation);
                _item.occupation = _cursor.getString(_cursorIndexOfOccupation);
                final int _tmp_2;
                // There is no NULL branch here: the flag is whatever getInt returns for the
                // column, compared with 0.
                _tmp_2 = _cursor.getInt(_cursorIndexOfNotifEnabled);
                _item.notifEnabled = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfNotifEnabledMessages);
                _item.notifEnabledMessages = _tmp_3 != 0;
                _item.height = _cursor.getInt(_cursorIndexOfHeight);
                _item.weight = _cursor.getInt(_cursorIndexOfWeight);
                _item.goldMessageLimit = _cursor.getInt(_cursorIndexOfGoldMessageLimit);
                _item.swipeLimit = _cursor.getInt(_cursorIndexOfSwipeLimit);
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfGender);
                // The stored string, including a null from a NULL column, is handed to fromValue
                // unchanged; how a null or unknown string maps is up to that converter.
                _item.gender = genderConverter.fromValue(_tmp_4);
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_cursorIndexOfUserType);
                _item.userType = userTypeConverter.fromValue(_tmp_5);
                // The answers and images columns are parsed back into arrays by the static
                // converters that produced them on write.
                _item.answers = AnaswerResponseConverter.toAnswerResponseArray(_cursor.getString(_cursorIndexOfAnswers));
                _item.images = ImageResponseConverter.toImageResponseArray(_cursor.getString(_cursorIndexOfImages));
                final Long _tmp_6;
                if (_cursor.isNull(_cursorIndexOfReactionDate)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getLong(_cursorIndexOfReactionDate);
                }
                // reactionDate is assigned through its setter, mirroring the getter used when
                // binding.
                _item.setReactionDate(dateConverter.fromTimestamp(_tmp_6));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released in finally, even if a converter
            // throws partway through a row. _statement must not be used after release.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Builds an IN query with one placeholder per requested id. A null array throws
     * NullPointerException at id.length, before anything is acquired.
     */
    @Override
    public List<UserResponse> loadAllByIds(final int[] id) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM user WHERE id IN (");
        final int _inputSize = id.length;
        // For id = {4, 7, 9} this appends "?,?,?", giving "SELECT * FROM user WHERE id IN
        // (?,?,?)". An empty array appends no placeholders and binds no arguments.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the number of placeholders, since the IN list is the only
        // parameter in the query.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        // SQL arguments are numbered from 1, so for {4, 7, 9} the loop binds 4 to 1, 7 to 2 and 9
        // to 3.
        int _argIndex = 1;
        for (int _item : id) {
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        // The query runs only after all arguments are bound; the try that follows starts after it,
        // so the finally cleanup covers everything from here on.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Same column lookup as getAll. The loop below uses _item_1 because _item is already
            // taken by the binding loop variable above.
            final int _cursorIndexOfCacheExpiry = _cursor.getColumnIndexOrThrow("cacheExpiry");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfEnabled = _cursor.getColumnIndexOrThrow("enabled");
            final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfMinAge = _cursor.getColumnIndexOrThrow("minAge");
            final int _cursorIndexOfMaxAge = _cursor.getColumnIndexOrThrow("maxAge");
            final int _cursorIndexOfSearchDistance = _cursor.getColumnIndexOrThrow("searchDistance");
            final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
            final int _cursorIndexOfOccupation = _cursor.getColumnIndexOrThrow("occupation");
            final int _cursorIndexOfNotifEnabled = _cursor.getColumnIndexOrThrow("notifEnabled");
            final int _cursorIndexOfNotifEnabledMessages = _cursor.getColumnIndexOrThrow("notifEnabledMessages");
            final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
            final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
            final int _cursorIndexOfGoldMessageLimit = _cursor.getColumnIndexOrThrow("goldMessageLimit");
            final int _cursorIndexOfSwipeLimit = _cursor.getColumnIndexOrThrow("swipeLimit");
            final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("userType");
            final int _cursorIndexOfAnswers = _cursor.getColumnIndexOrThrow("answers");
            final int _cursorIndexOfImages = _cursor.getColumnIndexOrThrow("images");
            final int _cursorIndexOfReactionDate = _cursor.getColumnIndexOrThrow("reactionDate");
            // Matching rows are converted with the same rules as getAll; ids with no row simply
            // contribute nothing, and the list order follows the cursor, not the input array.
            final List<UserResponse> _result = new ArrayList<UserResponse>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final UserResponse _item_1;
                _item_1 = new UserResponse();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCacheExpiry)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCacheExpiry);
                }
                _item_1.cacheExpiry = dateConverter.fromTimestamp(_tmp);
                _item_1.id = _cursor.getString(_cursorIndexOfId);
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfEnabled)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfEnabled);
                }
                _item_1.enabled = _tmp_1 == null ? null : _tmp_1 != 0;
                _item_1.email = _cursor.getString(_cursorIndexOfEmail);
                _item_1.description = _cursor.getString(_cursorIndexOfDescription);
                _item_1.password = _cursor.getString(_cursorIndexOfPassword);
                _item_1.name = _cursor.getString(_cursorIndexOfName);
                _item_1.lastName = _cursor.getString(_cursorIndexOfLastName);
                if (_cursor.isNull(_cursorIndexOfAge)) {
                    _item_1.age = null;
                } else {
                    _item_1.age = _cursor.getInt(_cursorIndexOfAge);
                }
                if (_cursor.isNull(_cursorIndexOfMinAge)) {
                    _item_1.minAge = null;
                } else {
                    _item_1.minAge = _cursor.getInt(_cursorIndexOfMinAge);
                }
                if (_cursor.isNull(_cursorIndexOfMaxAge)) {
                    _item_1.maxAge = null;
                } else {
                    _item_1.maxAge = _cursor.getInt(_cursorIndexOfMaxAge);
                }
                _item_1.searchDistance = _cursor.getInt(_cursorIndexOfSearchDistance);
                _item_1.location = _cursor.getString(_cursorIndexOfLocation);
                _item_1.occupation = _cursor.getString(_cursorIndexOfOccupation);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfNotifEnabled);
                _item_1.notifEnabled = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfNotifEnabledMessages);
                _item_1.notifEnabledMessages = _tmp_3 != 0;
                _item_1.height = _cursor.getInt(_cursorIndexOfHeight);
                _item_1.weight = _cursor.getInt(_cursorIndexOfWeight);
                _item_1.goldMessageLimit = _cursor.getInt(_cursorIndexOfGoldMessageLimit);
                _item_1.swipeLimit = _cursor.getInt(_cursorIndexOfSwipeLimit);
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfGender);
                _item_1.gender = genderConverter.fromValue(_tmp_4);
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_cursorIndexOfUserType);
                _item_1.userType = userTypeConverter.fromValue(_tmp_5);
                _item_1.answers = AnaswerResponseConverter.toAnswerResponseArray(_cursor.getString(_cursorIndexOfAnswers));
                _item_1.images = ImageResponseConverter.toImageResponseArray(_cursor.getString(_cursorIndexOfImages));
                final Long _tmp_6;
                if (_cursor.isNull(_cursorIndexOfReactionDate)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getLong(_cursorIndexOfReactionDate);
                }
                _item_1.setReactionDate(dateConverter.fromTimestamp(_tmp_6));
                _result.add(_item_1);
            }
            // An empty result gives an empty list, not null.
            return _result;
        } finally {
            // Cleanup mirrors getAll: close the cursor, then return the query object to its pool.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the user whose id equals the argument, or null when no row matches.
     */
    @Override
    public UserResponse findById(final String id) {
        final String _sql = "SELECT * FROM user WHERE id = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null id is bound as NULL. Since `id = NULL` is never true in SQL, that call always
        // returns null.
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        // Cleanup is guaranteed only from the try below, which starts right after the query runs.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfCacheExpiry = _cursor.getColumnIndexOrThrow("cacheExpiry");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfEnabled = _cursor.getColumnIndexOrThrow("enabled");
            final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfMinAge = _cursor.getColumnIndexOrThrow("minAge");
            final int _cursorIndexOfMaxAge = _cursor.getColumnIndexOrThrow("maxAge");
            final int _cursorIndexOfSearchDistance = _cursor.getColumnIndexOrThrow("searchDistance");
            final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
            final int _cursorIndexOfOccupation = _cursor.getColumnIndexOrThrow("occupation");
            final int _cursorIndexOfNotifEnabled = _cursor.getColumnIndexOrThrow("notifEnabled");
            final int _cursorIndexOfNotifEnabledMessages = _cursor.getColumnIndexOrThrow("notifEnabledMessages");
            final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
            final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
            final int _cursorIndexOfGoldMessageLimit = _cursor.getColumnIndexOrThrow("goldMessageLimit");
            final int _cursorIndexOfSwipeLimit = _cursor.getColumnIndexOrThrow("swipeLimit");
            final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("userType");
            final int _cursorIndexOfAnswers = _cursor.getColumnIndexOrThrow("answers");
            final int _cursorIndexOfImages = _cursor.getColumnIndexOrThrow("images");
            final int _cursorIndexOfReactionDate = _cursor.getColumnIndexOrThrow("reactionDate");
            final UserResponse _result;
            // moveToFirst is false for an empty cursor, which leads to the null result. If several
            // rows matched, only the first would be converted and the rest ignored.
            if(_cursor.moveToFirst()) {
                _result = new UserResponse();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCacheExpiry)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCacheExpiry);
                }
                // Field-by-field conversion is the same as in getAll and loadAllByIds; a change to
                // the mapping has to be repeated in all three read methods.
                _result.cacheExpiry = dateConverter.fromTimestamp(_tmp);
                _result.id = _cursor.getString(_cursorIndexOfId);
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfEnabled)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfEnabled);
                }
                _result.enabled = _tmp_1 == null ? null : _tmp_1 != 0;
                _result.email = _cursor.getString(_cursorIndexOfEmail);
                _result.description = _cursor.getString(_cursorIndexOfDescription);
                _result.password = _cursor.getString(_cursorIndexOfPassword);
                _result.name = _cursor.getString(_cursorIndexOfName);
                _result.lastName = _cursor.getString(_cursorIndexOfLastName);
                if (_cursor.isNull(_cursorIndexOfAge)) {
                    _result.age = null;
                } else {
                    _result.age = _cursor.getInt(_cursorIndexOfAge);
                }
                if (_cursor.isNull(_cursorIndexOfMinAge)) {
                    _result.minAge = null;
                } else {
                    _result.minAge = _cursor.getInt(_cursorIndexOfMinAge);
                }
                if (_cursor.isNull(_cursorIndexOfMaxAge)) {
                    _result.maxAge = null;
                } else {
                    _result.maxAge = _cursor.getInt(_cursorIndexOfMaxAge);
                }
                _result.searchDistance = _cursor.getInt(_cursorIndexOfSearchDistance);
                _result.location = _cursor.getString(_cursorIndexOfLocation);
                _result.occupation = _cursor.getString(_cursorIndexOfOccupation);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfNotifEnabled);
                _result.notifEnabled = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfNotifEnabledMessages);
                _result.notifEnabledMessages = _tmp_3 != 0;
                _result.height = _cursor.getInt(_cursorIndexOfHeight);
                _result.weight = _cursor.getInt(_cursorIndexOfWeight);
                _result.goldMessageLimit = _cursor.getInt(_cursorIndexOfGoldMessageLimit);
                _result.swipeLimit = _cursor.getInt(_cursorIndexOfSwipeLimit);
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfGender);
                _result.gender = genderConverter.fromValue(_tmp_4);
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_cursorIndexOfUserType);
                _result.userType = userTypeConverter.fromValue(_tmp_5);
                _result.answers = AnaswerResponseConverter.toAnswerResponseArray(_cursor.getString(_cursorIndexOfAnswers));
                _result.images = ImageResponseConverter.toImageResponseArray(_cursor.getString(_cursorIndexOfImages));
                final Long _tmp_6;
                if (_cursor.isNull(_cursorIndexOfReactionDate)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getLong(_cursorIndexOfReactionDate);
                }
                _result.setReactionDate(dateConverter.fromTimestamp(_tmp_6));
            } else {
                // No matching row gives null, so callers must check for it before using the
                // result.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query released whether a row was found, none was found,
            // or a converter threw.
            _cursor.close();
            _statement.release();
        }
    }
}
