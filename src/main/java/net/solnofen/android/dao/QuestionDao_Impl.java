/*
 * Implements QuestionDao for Room over the questions table, whose columns are cacheExpiry, id,
 * text and choicesJson. Writes go through three statement adapters built in the constructor, each
 * bound from a QuestionResponse. Every write runs inside a transaction that is committed only if
 * no exception is thrown. cacheExpiry is turned into a Long by a DateConverter and turned back by
 * it when read. Reads copy each cursor row into a new QuestionResponse, and close the cursor and
 * release the query in finally.
 */
package net.solnofen.android.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import net.solnofen.android.rest.domain.response.DateConverter;
import net.solnofen.android.rest.domain.response.QuestionResponse;

@SuppressWarnings("unchecked")
public class QuestionDao_Impl implements QuestionDao {
  /**
   * The database every statement runs on; each write begins and ends its own transaction on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfQuestionResponse;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfQuestionResponse;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfQuestionResponse;

  private final SharedSQLiteStatement __preparedStmtOfTruncate;

  public QuestionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR ABORT means a constraint violation, such as a duplicate key, aborts the statement and
    // throws, so insertAll ends its transaction without committing.
    this.__insertionAdapterOfQuestionResponse = new EntityInsertionAdapter<QuestionResponse>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `questions`(`cacheExpiry`,`id`,`text`,`choicesJson`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionResponse value) {
        final Long _tmp;
        // Binding positions follow the INSERT's column order: 1 cacheExpiry, 2 id, 3 text, 4
        // choicesJson. A null field binds SQL NULL.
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
        if (value.text == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.text);
        }
        if (value.choicesJson == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.choicesJson);
        }
      }
    };
    this.__deletionAdapterOfQuestionResponse = new EntityDeletionOrUpdateAdapter<QuestionResponse>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone, and the other fields of the object passed in are ignored.
        // A null id binds NULL, and "id = NULL" matches no row, so nothing is deleted.
        return "DELETE FROM `questions` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionResponse value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    this.__updateAdapterOfQuestionResponse = new EntityDeletionOrUpdateAdapter<QuestionResponse>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten from the object. A question whose id is not in the table
        // changes no row.
        return "UPDATE OR ABORT `questions` SET `cacheExpiry` = ?,`id` = ?,`text` = ?,`choicesJson` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionResponse value) {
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
        if (value.text == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.text);
        }
        if (value.choicesJson == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.choicesJson);
        }
        // Position 5 is the WHERE id. It is bound from the same field as position 2, so the row
        // keeps its id.
        if (value.id == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.id);
        }
      }
    };
    this.__preparedStmtOfTruncate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row. The statement object is shared, so truncate acquires it and releases
        // it around each use.
        final String _query = "DELETE FROM questions";
        return _query;
      }
    };
  }

  /**
   * Read by the adapters' bind methods and by both readers. Instance initializers run before the
   * constructor body, so the field is set even though it is declared after the constructor.
   */
  private final DateConverter __dateConverter = new DateConverter();

  @Override
  public void insertAll(QuestionResponse... questions) {
    // All the questions in one call are stored, or if any insert throws, none are.
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuestionResponse.insert(questions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(QuestionResponse... t) {
    __db.beginTransaction();
    try {
      // Runs the DELETE once for each question, all inside the one transaction.
      __deletionAdapterOfQuestionResponse.handleMultiple(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteQuestion(QuestionResponse question) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfQuestionResponse.handle(question);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(QuestionResponse t) {
    __db.beginTransaction();
    try {
      __updateAdapterOfQuestionResponse.handle(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(QuestionResponse... t) {
    __db.beginTransaction();
    try {
      __updateAdapterOfQuestionResponse.handleMultiple(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void truncate() {
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is handed back even when the delete throws.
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
  public QuestionResponse[] findAll() {
    final String _sql = "SELECT * FROM questions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCacheExpiry = _cursor.getColumnIndexOrThrow("cacheExpiry");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfChoicesJson = _cursor.getColumnIndexOrThrow("choicesJson");
      // The array is sized from the cursor's row count, and each row fills the next slot. An empty
      // table gives an empty array, not null.
      final QuestionResponse[] _result = new QuestionResponse[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final QuestionResponse _item;
        _item = new QuestionResponse();
        final Long _tmp;
        // A NULL column is passed to fromTimestamp as null, rather than being read as 0 by
        // getLong.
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
        _item.text = _cursor.getString(_cursorIndexOfText);
        _item.choicesJson = _cursor.getString(_cursorIndexOfChoicesJson);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public QuestionResponse findById(long id) {
    // Only the first matching row is copied. When no row has this id, the result is null.
    final String _sql = "SELECT * FROM questions WHERE id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id fills the query's only placeholder, at position 1.
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCacheExpiry = _cursor.getColumnIndexOrThrow("cacheExpiry");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfChoicesJson = _cursor.getColumnIndexOrThrow("choicesJson");
      final QuestionResponse _result;
      if(_cursor.moveToFirst()) {
        _result = new QuestionResponse();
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
        _result.text = _cursor.getString(_cursorIndexOfText);
        _result.choicesJson = _cursor.getString(_cursorIndexOfChoicesJson);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
