/*
 * Keeps CommunicationResponse objects in the SQLite table `communication` through Room and reads
 * them back. The constructor builds three adapters for insert, delete and update, plus a shared
 * truncate statement, from the RoomDatabase it is given. Every write method runs inside a
 * transaction that is marked successful only after the adapter call returns, so a failure rolls
 * back the whole batch. Every read method acquires a RoomSQLiteQuery, binds its arguments in
 * placeholder order, maps each cursor row column by column through DateConverter and
 * UserReactionConverter, and closes the cursor and releases the query in a finally block. The bind
 * indexes in the adapters must follow the column order written in their SQL.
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

import net.solnofen.android.rest.domain.response.CommunicationResponse;
import net.solnofen.android.rest.domain.response.DateConverter;
import net.solnofen.android.rest.domain.response.UserReactionConverter;

/**
 * The adapter fields are declared with raw types, so calls such as insert(responses) and
 * handleMultiple(responses) are unchecked; this annotation silences those warnings for the whole
 * class.
 */
@SuppressWarnings("unchecked")
public class CommunicationDao_Impl implements CommunicationDao {
  /**
   * Database that owns every statement here; all transactions begin and end on it, and all reads
   * run through its query method.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT statement; the adapter compiles it once and reuses it, calling bind for each
   * entity it writes.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCommunicationResponse;

  /**
   * Deletes one row per entity, matched only on its id.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCommunicationResponse;

  /**
   * Rewrites all fourteen columns of the row whose id equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCommunicationResponse;

  /**
   * Shared DELETE with no WHERE clause, acquired and released around each truncate call.
   */
  private final SharedSQLiteStatement __preparedStmtOfTruncate;

  /**
   * The anonymous adapters use __dateConverter and __userReactionConverter, which are declared
   * below; Java runs instance field initializers before the constructor body, and the adapters
   * only touch them at bind time, so both are already set.
   */
  public CommunicationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommunicationResponse = new EntityInsertionAdapter<CommunicationResponse>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes any constraint conflict, such as a duplicate key, throw out of insert;
        // the fourteen placeholders take bind indexes 1 to 14 in exactly this column order.
        return "INSERT OR ABORT INTO `communication`(`cacheExpiry`,`id`,`starter`,`counter`,`isMatch`,`lastMessage`,`lastMessager`,`starterReaction`,`counterReaction`,`isReadByUser`,`updated`,`created`,`lastFetched`,`isMessagingUnlocked`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommunicationResponse value) {
        final Long _tmp;
        // cacheExpiry is read as a field rather than through a getter; a null result from the
        // converter is stored as NULL, not as 0.
        _tmp = __dateConverter.dateToTimestamp(value.cacheExpiry);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        // id is a boxed Long, so it is checked for null before bindLong, which takes a primitive
        // and would fail on unboxing.
        if (value.id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.id);
        }
        if (value.getStarter() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStarter());
        }
        if (value.getCounter() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCounter());
        }
        final int _tmp_1;
        // Booleans are stored as 1 or 0, and the read methods turn any non-zero integer back into
        // true.
        _tmp_1 = value.isMatch() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        if (value.getLastMessage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastMessage());
        }
        if (value.getLastMessager() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLastMessager());
        }
        final String _tmp_2;
        // A reaction that converts to null is stored as NULL; the queries below depend on this
        // through their "is NULL or ... != 'REPORT'" checks.
        _tmp_2 = __userReactionConverter.reactionToString(value.getStarterReaction());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __userReactionConverter.reactionToString(value.getCounterReaction());
        if (_tmp_3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_3);
        }
        final int _tmp_4;
        _tmp_4 = value.isReadByUser() ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
        final Long _tmp_5;
        _tmp_5 = __dateConverter.dateToTimestamp(value.getUpdated());
        if (_tmp_5 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_5);
        }
        final Long _tmp_6;
        _tmp_6 = __dateConverter.dateToTimestamp(value.getCreated());
        if (_tmp_6 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_6);
        }
        final Long _tmp_7;
        _tmp_7 = __dateConverter.dateToTimestamp(value.getLastFetched());
        if (_tmp_7 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_7);
        }
        final int _tmp_8;
        // isMessagingUnlocked is a plain field, read directly like cacheExpiry and id.
        _tmp_8 = value.isMessagingUnlocked ? 1 : 0;
        stmt.bindLong(14, _tmp_8);
      }
    };
    // Only the id is bound; with a null id the clause becomes id = NULL, which SQL never counts as
    // true, so nothing is deleted.
    this.__deletionAdapterOfCommunicationResponse = new EntityDeletionOrUpdateAdapter<CommunicationResponse>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `communication` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommunicationResponse value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    this.__updateAdapterOfCommunicationResponse = new EntityDeletionOrUpdateAdapter<CommunicationResponse>(__db) {
      @Override
      public String createQuery() {
        // The SET list also writes id, but bind sets it to the same value that the WHERE clause at
        // index 15 matches, so the key never changes through this statement.
        return "UPDATE OR ABORT `communication` SET `cacheExpiry` = ?,`id` = ?,`starter` = ?,`counter` = ?,`isMatch` = ?,`lastMessage` = ?,`lastMessager` = ?,`starterReaction` = ?,`counterReaction` = ?,`isReadByUser` = ?,`updated` = ?,`created` = ?,`lastFetched` = ?,`isMessagingUnlocked` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommunicationResponse value) {
        // Indexes 1 to 14 follow the same mapping as the insert adapter's bind; any column added
        // to one adapter has to be added to both, at matching positions.
        final Long _tmp;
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
        if (value.getStarter() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStarter());
        }
        if (value.getCounter() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCounter());
        }
        final int _tmp_1;
        // Stored as 1 or 0 again, so rows that get updated stay readable by the != 0 checks in the
        // read methods.
        _tmp_1 = value.isMatch() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        if (value.getLastMessage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastMessage());
        }
        if (value.getLastMessager() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLastMessager());
        }
        final String _tmp_2;
        // A reaction converting to null keeps the column NULL, so this row can still pass the NULL
        // branch of the REPORT filters.
        _tmp_2 = __userReactionConverter.reactionToString(value.getStarterReaction());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __userReactionConverter.reactionToString(value.getCounterReaction());
        if (_tmp_3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_3);
        }
        final int _tmp_4;
        _tmp_4 = value.isReadByUser() ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
        final Long _tmp_5;
        _tmp_5 = __dateConverter.dateToTimestamp(value.getUpdated());
        if (_tmp_5 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_5);
        }
        final Long _tmp_6;
        _tmp_6 = __dateConverter.dateToTimestamp(value.getCreated());
        if (_tmp_6 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_6);
        }
        final Long _tmp_7;
        _tmp_7 = __dateConverter.dateToTimestamp(value.getLastFetched());
        if (_tmp_7 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_7);
        }
        final int _tmp_8;
        _tmp_8 = value.isMessagingUnlocked ? 1 : 0;
        stmt.bindLong(14, _tmp_8);
        // Index 15 is the WHERE key; a null id matches no row, so updating such an entity changes
        // nothing and raises no error.
        if (value.id == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.id);
        }
      }
    };
    this.__preparedStmtOfTruncate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row in the table is removed in one statement.
        final String _query = "DELETE FROM communication";
        return _query;
      }
    };
  }

  /**
   * Shared by all three adapters and every read method; the same instance converts dates both
   * ways.
   */
  private final DateConverter __dateConverter = new DateConverter();

  /**
   * Turns reactions into Strings for storage and back through fromValue when rows are read.
   */
  private final UserReactionConverter __userReactionConverter = new UserReactionConverter();

  /**
   * All responses are inserted in one transaction. If the second of three fails, the exception
   * skips setTransactionSuccessful and endTransaction rolls back the first, so none of the three
   * is kept.
   */
  @Override
  public void insertAll(CommunicationResponse... responses) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCommunicationResponse.insert(responses);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Each entity is deleted by its id within one transaction; an entity whose id matches no row
   * simply affects no rows and does not stop the batch.
   */
  @Override
  public void deleteAll(CommunicationResponse... responses) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfCommunicationResponse.handleMultiple(responses);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Single-entity form of updateAll; it uses the same adapter and statement and the same rollback
   * on failure.
   */
  @Override
  public void update(CommunicationResponse response) {
    __db.beginTransaction();
    try {
      __updateAdapterOfCommunicationResponse.handle(response);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the UPDATE once per entity inside a single transaction, so either every
   * row is rewritten or, on an exception, none is.
   */
  @Override
  public void updateAll(CommunicationResponse... responses) {
    __db.beginTransaction();
    try {
      __updateAdapterOfCommunicationResponse.handleMultiple(responses);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void truncate() {
    // The statement is acquired before the transaction starts and released only after
    // endTransaction, in the finally block, so it returns to the shared pool even when the delete
    // throws.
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
  public CommunicationResponse findById(Long id) {
    final String _sql = "SELECT * FROM communication WHERE id = (?)";
    // The 1 is the number of placeholders; acquire hands out a pooled query object, which must be
    // given back with release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, id);
    }
    // The query runs outside any explicit transaction; the cursor must be closed in the finally
    // block below.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once before reading any row; getColumnIndexOrThrow
      // throws if a column is missing from the result set.
      final int _cursorIndexOfCacheExpiry = _cursor.getColumnIndexOrThrow("cacheExpiry");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStarter = _cursor.getColumnIndexOrThrow("starter");
      final int _cursorIndexOfCounter = _cursor.getColumnIndexOrThrow("counter");
      final int _cursorIndexOfIsMatch = _cursor.getColumnIndexOrThrow("isMatch");
      final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
      final int _cursorIndexOfLastMessager = _cursor.getColumnIndexOrThrow("lastMessager");
      final int _cursorIndexOfStarterReaction = _cursor.getColumnIndexOrThrow("starterReaction");
      final int _cursorIndexOfCounterReaction = _cursor.getColumnIndexOrThrow("counterReaction");
      final int _cursorIndexOfIsReadByUser = _cursor.getColumnIndexOrThrow("isReadByUser");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfLastFetched = _cursor.getColumnIndexOrThrow("lastFetched");
      final int _cursorIndexOfIsMessagingUnlocked = _cursor.getColumnIndexOrThrow("isMessagingUnlocked");
      final CommunicationResponse _result;
      // An empty result leaves moveToFirst false, which leads to the null return below.
      if(_cursor.moveToFirst()) {
        _result = new CommunicationResponse();
        final Long _tmp;
        // isNull is checked before getLong because a NULL column read with getLong gives 0, and
        // this keeps a missing date distinct from a timestamp of 0.
        if (_cursor.isNull(_cursorIndexOfCacheExpiry)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCacheExpiry);
        }
        _result.cacheExpiry = __dateConverter.fromTimestamp(_tmp);
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        // getString returns null for a NULL column, so text columns need no isNull check.
        _result.setStarter(_cursor.getString(_cursorIndexOfStarter));
        _result.setCounter(_cursor.getString(_cursorIndexOfCounter));
        final int _tmp_1;
        // A NULL here would read as 0 and so become false.
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMatch);
        _result.setMatch(_tmp_1 != 0);
        _result.setLastMessage(_cursor.getString(_cursorIndexOfLastMessage));
        _result.setLastMessager(_cursor.getString(_cursorIndexOfLastMessager));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfStarterReaction);
        // The stored String goes back through the converter; a NULL column hands null to
        // fromValue.
        _result.setStarterReaction(__userReactionConverter.fromValue(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCounterReaction);
        _result.setCounterReaction(__userReactionConverter.fromValue(_tmp_3));
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsReadByUser);
        _result.setReadByUser(_tmp_4 != 0);
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfUpdated)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfUpdated);
        }
        _result.setUpdated(__dateConverter.fromTimestamp(_tmp_5));
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfCreated);
        }
        _result.setCreated(__dateConverter.fromTimestamp(_tmp_6));
        final Long _tmp_7;
        if (_cursor.isNull(_cursorIndexOfLastFetched)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getLong(_cursorIndexOfLastFetched);
        }
        _result.setLastFetched(__dateConverter.fromTimestamp(_tmp_7));
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsMessagingUnlocked);
        // Assigned directly to the field, in the same way the adapters read it.
        _result.isMessagingUnlocked = _tmp_8 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query both happen even if mapping a column
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CommunicationResponse> getAll() {
    final String _sql = "SELECT * FROM communication ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCacheExpiry = _cursor.getColumnIndexOrThrow("cacheExpiry");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStarter = _cursor.getColumnIndexOrThrow("starter");
      final int _cursorIndexOfCounter = _cursor.getColumnIndexOrThrow("counter");
      final int _cursorIndexOfIsMatch = _cursor.getColumnIndexOrThrow("isMatch");
      final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
      final int _cursorIndexOfLastMessager = _cursor.getColumnIndexOrThrow("lastMessager");
      final int _cursorIndexOfStarterReaction = _cursor.getColumnIndexOrThrow("starterReaction");
      final int _cursorIndexOfCounterReaction = _cursor.getColumnIndexOrThrow("counterReaction");
      final int _cursorIndexOfIsReadByUser = _cursor.getColumnIndexOrThrow("isReadByUser");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfLastFetched = _cursor.getColumnIndexOrThrow("lastFetched");
      final int _cursorIndexOfIsMessagingUnlocked = _cursor.getColumnIndexOrThrow("isMessagingUnlocked");
      // The list is sized from the row count so it does not grow while rows are being added.
      final List<CommunicationResponse> _result = new ArrayList<CommunicationResponse>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext both advances it and ends the loop
      // after the last row.
      while(_cursor.moveToNext()) {
        final CommunicationResponse _item;
        _item = new CommunicationResponse();
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCacheExpiry)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCacheExpiry);
        }
        // Same null-preserving date mapping as in findById; every read method repeats this
        // row-to-object mapping.
        _item.cacheExpiry = __dateConverter.fromTimestamp(_tmp);
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setStarter(_cursor.getString(_cursorIndexOfStarter));
        _item.setCounter(_cursor.getString(_cursorIndexOfCounter));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMatch);
        _item.setMatch(_tmp_1 != 0);
        _item.setLastMessage(_cursor.getString(_cursorIndexOfLastMessage));
        _item.setLastMessager(_cursor.getString(_cursorIndexOfLastMessager));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfStarterReaction);
        _item.setStarterReaction(__userReactionConverter.fromValue(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCounterReaction);
        _item.setCounterReaction(__userReactionConverter.fromValue(_tmp_3));
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsReadByUser);
        _item.setReadByUser(_tmp_4 != 0);
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfUpdated)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfUpdated);
        }
        _item.setUpdated(__dateConverter.fromTimestamp(_tmp_5));
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfCreated);
        }
        _item.setCreated(__dateConverter.fromTimestamp(_tmp_6));
        final Long _tmp_7;
        if (_cursor.isNull(_cursorIndexOfLastFetched)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getLong(_cursorIndexOfLastFetched);
        }
        _item.setLastFetched(__dateConverter.fromTimestamp(_tmp_7));
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsMessagingUnlocked);
        _item.isMessagingUnlocked = _tmp_8 != 0;
        // Each row becomes a new object, so the returned items share no state with one another.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CommunicationResponse> getConversationsWithMatches() {
    final String _sql = "SELECT * FROM communication WHERE (starterReaction is NULL or starterReaction!='REPORT') and (counterReaction is NULL or counterReaction!='REPORT') and (lastMessager is not NULL or isMatch = 1) order by updated ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCacheExpiry = _cursor.getColumnIndexOrThrow("cacheExpiry");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStarter = _cursor.getColumnIndexOrThrow("starter");
      final int _cursorIndexOfCounter = _cursor.getColumnIndexOrThrow("counter");
      final int _cursorIndexOfIsMatch = _cursor.getColumnIndexOrThrow("isMatch");
      final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
      final int _cursorIndexOfLastMessager = _cursor.getColumnIndexOrThrow("lastMessager");
      final int _cursorIndexOfStarterReaction = _cursor.getColumnIndexOrThrow("starterReaction");
      final int _cursorIndexOfCounterReaction = _cursor.getColumnIndexOrThrow("counterReaction");
      final int _cursorIndexOfIsReadByUser = _cursor.getColumnIndexOrThrow("isReadByUser");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfLastFetched = _cursor.getColumnIndexOrThrow("lastFetched");
      final int _cursorIndexOfIsMessagingUnlocked = _cursor.getColumnIndexOrThrow("isMessagingUnlocked");
      // The capacity is only a hint; rows are still appended one by one as the cursor advances.
      final List<CommunicationResponse> _result = new ArrayList<CommunicationResponse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CommunicationResponse _item;
        _item = new CommunicationResponse();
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
        _item.setStarter(_cursor.getString(_cursorIndexOfStarter));
        _item.setCounter(_cursor.getString(_cursorIndexOfCounter));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMatch);
        _item.setMatch(_tmp_1 != 0);
        _item.setLastMessage(_cursor.getString(_cursorIndexOfLastMessage));
        _item.setLastMessager(_cursor.getString(_cursorIndexOfLastMessager));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfStarterReaction);
        _item.setStarterReaction(__userReactionConverter.fromValue(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCounterReaction);
        _item.setCounterReaction(__userReactionConverter.fromValue(_tmp_3));
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsReadByUser);
        _item.setReadByUser(_tmp_4 != 0);
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfUpdated)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfUpdated);
        }
        // A NULL updated column becomes null here; those rows are the ones the query sorted to the
        // front.
        _item.setUpdated(__dateConverter.fromTimestamp(_tmp_5));
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfCreated);
        }
        _item.setCreated(__dateConverter.fromTimestamp(_tmp_6));
        final Long _tmp_7;
        if (_cursor.isNull(_cursorIndexOfLastFetched)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getLong(_cursorIndexOfLastFetched);
        }
        _item.setLastFetched(__dateConverter.fromTimestamp(_tmp_7));
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsMessagingUnlocked);
        _item.isMessagingUnlocked = _tmp_8 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CommunicationResponse> findProfilesLikedUser(String userID, int limit, long maxID) {
    final String _sql = "SELECT * FROM communication WHERE id < (?) and  ((starter != (?) and starterReaction='LIKE' and (counterReaction is NULL or counterReaction!='REPORT')) or (counter != (?) and counterReaction='LIKE' and (starterReaction is NULL or  starterReaction!='REPORT'))) order by id DESC LIMIT (?)";
    // Four placeholders, bound in the order they appear in the SQL: maxID, userID, userID again,
    // then limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, maxID);
    _argIndex = 2;
    // A null userID binds NULL, and starter != NULL is never true in SQL, so a null userID returns
    // an empty list.
    if (userID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userID);
    }
    _argIndex = 3;
    if (userID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userID);
    }
    _argIndex = 4;
    // The int limit is bound as a long; SQLite treats a negative LIMIT as no limit at all.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCacheExpiry = _cursor.getColumnIndexOrThrow("cacheExpiry");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStarter = _cursor.getColumnIndexOrThrow("starter");
      final int _cursorIndexOfCounter = _cursor.getColumnIndexOrThrow("counter");
      final int _cursorIndexOfIsMatch = _cursor.getColumnIndexOrThrow("isMatch");
      final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
      final int _cursorIndexOfLastMessager = _cursor.getColumnIndexOrThrow("lastMessager");
      final int _cursorIndexOfStarterReaction = _cursor.getColumnIndexOrThrow("starterReaction");
      final int _cursorIndexOfCounterReaction = _cursor.getColumnIndexOrThrow("counterReaction");
      final int _cursorIndexOfIsReadByUser = _cursor.getColumnIndexOrThrow("isReadByUser");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfLastFetched = _cursor.getColumnIndexOrThrow("lastFetched");
      final int _cursorIndexOfIsMessagingUnlocked = _cursor.getColumnIndexOrThrow("isMessagingUnlocked");
      final List<CommunicationResponse> _result = new ArrayList<CommunicationResponse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CommunicationResponse _item;
        _item = new CommunicationResponse();
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCacheExpiry)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCacheExpiry);
        }
        // Row mapping is identical to getAll; only the filter, order and limit differ.
        _item.cacheExpiry = __dateConverter.fromTimestamp(_tmp);
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setStarter(_cursor.getString(_cursorIndexOfStarter));
        _item.setCounter(_cursor.getString(_cursorIndexOfCounter));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMatch);
        _item.setMatch(_tmp_1 != 0);
        _item.setLastMessage(_cursor.getString(_cursorIndexOfLastMessage));
        _item.setLastMessager(_cursor.getString(_cursorIndexOfLastMessager));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfStarterReaction);
        _item.setStarterReaction(__userReactionConverter.fromValue(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCounterReaction);
        _item.setCounterReaction(__userReactionConverter.fromValue(_tmp_3));
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsReadByUser);
        _item.setReadByUser(_tmp_4 != 0);
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfUpdated)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfUpdated);
        }
        _item.setUpdated(__dateConverter.fromTimestamp(_tmp_5));
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfCreated);
        }
        _item.setCreated(__dateConverter.fromTimestamp(_tmp_6));
        final Long _tmp_7;
        if (_cursor.isNull(_cursorIndexOfLastFetched)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getLong(_cursorIndexOfLastFetched);
        }
        _item.setLastFetched(__dateConverter.fromTimestamp(_tmp_7));
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsMessagingUnlocked);
        _item.isMessagingUnlocked = _tmp_8 != 0;
        // Rows arrive in descending id order, and the list keeps that order.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CommunicationResponse findCommunicationByUserID(String userID) {
    final String _sql = "SELECT * FROM communication WHERE starter = (?) or counter = (?) ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The same userID fills both placeholders, one for starter and one for counter.
    if (userID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userID);
    }
    _argIndex = 2;
    if (userID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userID);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCacheExpiry = _cursor.getColumnIndexOrThrow("cacheExpiry");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStarter = _cursor.getColumnIndexOrThrow("starter");
      final int _cursorIndexOfCounter = _cursor.getColumnIndexOrThrow("counter");
      final int _cursorIndexOfIsMatch = _cursor.getColumnIndexOrThrow("isMatch");
      final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
      final int _cursorIndexOfLastMessager = _cursor.getColumnIndexOrThrow("lastMessager");
      final int _cursorIndexOfStarterReaction = _cursor.getColumnIndexOrThrow("starterReaction");
      final int _cursorIndexOfCounterReaction = _cursor.getColumnIndexOrThrow("counterReaction");
      final int _cursorIndexOfIsReadByUser = _cursor.getColumnIndexOrThrow("isReadByUser");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfLastFetched = _cursor.getColumnIndexOrThrow("lastFetched");
      final int _cursorIndexOfIsMessagingUnlocked = _cursor.getColumnIndexOrThrow("isMessagingUnlocked");
      final CommunicationResponse _result;
      // Only the first row is read even if the cursor holds more.
      if(_cursor.moveToFirst()) {
        _result = new CommunicationResponse();
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCacheExpiry)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCacheExpiry);
        }
        _result.cacheExpiry = __dateConverter.fromTimestamp(_tmp);
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setStarter(_cursor.getString(_cursorIndexOfStarter));
        _result.setCounter(_cursor.getString(_cursorIndexOfCounter));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMatch);
        _result.setMatch(_tmp_1 != 0);
        _result.setLastMessage(_cursor.getString(_cursorIndexOfLastMessage));
        _result.setLastMessager(_cursor.getString(_cursorIndexOfLastMessager));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfStarterReaction);
        _result.setStarterReaction(__userReactionConverter.fromValue(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCounterReaction);
        _result.setCounterReaction(__userReactionConverter.fromValue(_tmp_3));
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsReadByUser);
        _result.setReadByUser(_tmp_4 != 0);
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfUpdated)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfUpdated);
        }
        _result.setUpdated(__dateConverter.fromTimestamp(_tmp_5));
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfCreated);
        }
        _result.setCreated(__dateConverter.fromTimestamp(_tmp_6));
        final Long _tmp_7;
        if (_cursor.isNull(_cursorIndexOfLastFetched)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getLong(_cursorIndexOfLastFetched);
        }
        _result.setLastFetched(__dateConverter.fromTimestamp(_tmp_7));
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsMessagingUnlocked);
        // Set directly on the field, as in the other read methods.
        _result.isMessagingUnlocked = _tmp_8 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getUnreadCommunicationCount() {
    final String _sql = "SELECT COUNT(id) FROM communication WHERE isReadByUser = 0 and (starterReaction is NULL or starterReaction!='REPORT') and (counterReaction is NULL or counterReaction!='REPORT') and (lastMessager is not NULL or isMatch = 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // An aggregate query returns one row even on an empty table, giving 0; the else branch
      // covers the case where no row comes back at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CommunicationResponse> findProfilesLikedByUser(String userID, int limit, long maxID) {
    final String _sql = "SELECT * FROM communication WHERE  id < (?) and ((starter = (?) and starterReaction='LIKE' and (counterReaction is NULL or counterReaction!='REPORT')) or (counter = (?) and counterReaction='LIKE' and (starterReaction is NULL or starterReaction!='REPORT'))) order by id DESC LIMIT (?)";
    // Placeholder order matches findProfilesLikedUser: maxID, userID twice, then limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, maxID);
    _argIndex = 2;
    if (userID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userID);
    }
    _argIndex = 3;
    if (userID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userID);
    }
    _argIndex = 4;
    // Bound last because LIMIT is the final placeholder in the SQL text.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCacheExpiry = _cursor.getColumnIndexOrThrow("cacheExpiry");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStarter = _cursor.getColumnIndexOrThrow("starter");
      final int _cursorIndexOfCounter = _cursor.getColumnIndexOrThrow("counter");
      final int _cursorIndexOfIsMatch = _cursor.getColumnIndexOrThrow("isMatch");
      final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
      final int _cursorIndexOfLastMessager = _cursor.getColumnIndexOrThrow("lastMessager");
      final int _cursorIndexOfStarterReaction = _cursor.getColumnIndexOrThrow("starterReaction");
      final int _cursorIndexOfCounterReaction = _cursor.getColumnIndexOrThrow("counterReaction");
      final int _cursorIndexOfIsReadByUser = _cursor.getColumnIndexOrThrow("isReadByUser");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfLastFetched = _cursor.getColumnIndexOrThrow("lastFetched");
      final int _cursorIndexOfIsMessagingUnlocked = _cursor.getColumnIndexOrThrow("isMessagingUnlocked");
      final List<CommunicationResponse> _result = new ArrayList<CommunicationResponse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CommunicationResponse _item;
        _item = new CommunicationResponse();
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCacheExpiry)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCacheExpiry);
        }
        // The same nullable-date mapping as in the other read methods; cacheExpiry stays null when
        // its column is NULL.
        _item.cacheExpiry = __dateConverter.fromTimestamp(_tmp);
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setStarter(_cursor.getString(_cursorIndexOfStarter));
        _item.setCounter(_cursor.getString(_cursorIndexOfCounter));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMatch);
        _item.setMatch(_tmp_1 != 0);
        _item.setLastMessage(_cursor.getString(_cursorIndexOfLastMessage));
        _item.setLastMessager(_cursor.getString(_cursorIndexOfLastMessager));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfStarterReaction);
        _item.setStarterReaction(__userReactionConverter.fromValue(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCounterReaction);
        _item.setCounterReaction(__userReactionConverter.fromValue(_tmp_3));
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsReadByUser);
        _item.setReadByUser(_tmp_4 != 0);
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfUpdated)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfUpdated);
        }
        _item.setUpdated(__dateConverter.fromTimestamp(_tmp_5));
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfCreated);
        }
        _item.setCreated(__dateConverter.fromTimestamp(_tmp_6));
        final Long _tmp_7;
        if (_cursor.isNull(_cursorIndexOfLastFetched)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getLong(_cursorIndexOfLastFetched);
        }
        _item.setLastFetched(__dateConverter.fromTimestamp(_tmp_7));
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsMessagingUnlocked);
        _item.isMessagingUnlocked = _tmp_8 != 0;
        // Each mapped row is appended in the cursor's descending id order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on both the normal and the exception
      // path.
      _cursor.close();
      _statement.release();
    }
  }
}
