/*
 * Implements AppDatabase on Room's runtime. It builds the SQLite open helper whose callback
 * creates, drops and checks the user, communication, messages and questions tables, registers
 * those four names with the invalidation tracker, and lazily builds one instance of each DAO. Room
 * calls createOpenHelper and createInvalidationTracker while the database is built; the helper's
 * callback then runs createAllTables for a file without a schema, validateMigration after an
 * upgrade, and onOpen on every open. Table names, column lists and the identity string recur
 * across these methods and must stay in step with one another.
 */
package net.solnofen.android.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

import net.solnofen.android.dao.CommunicationDao;
import net.solnofen.android.dao.CommunicationDao_Impl;
import net.solnofen.android.dao.MessageDao;
import net.solnofen.android.dao.MessageDao_Impl;
import net.solnofen.android.dao.QuestionDao;
import net.solnofen.android.dao.QuestionDao_Impl;
import net.solnofen.android.dao.UserDao;
import net.solnofen.android.dao.UserDao_Impl;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is set once by its getter; volatile so a DAO built under the
   * lock is fully visible to threads that read the field without taking the lock.
   */
  private volatile UserDao _userDao;

  private volatile CommunicationDao _communicationDao;

  private volatile MessageDao _messageDao;

  private volatile QuestionDao _questionDao;

  /**
   * Receives the configuration produced by Room.databaseBuilder (context, the name "app_database",
   * helper factory); the returned helper opens the file and sends its lifecycle events to the
   * callback built here.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries the schema version, which must equal version = 1 in AppDatabase's
    // @Database; the string passed after the delegate must equal the one written into
    // room_master_table, or Room's identity check fails when an existing file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only when the file has no schema yet. The user table is keyed by a TEXT id; columns
        // without NOT NULL accept NULL, and validateMigration expects exactly this nullability.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`cacheExpiry` INTEGER, `id` TEXT NOT NULL, `enabled` INTEGER, `email` TEXT, `description` TEXT, `password` TEXT, `name` TEXT, `lastName` TEXT, `age` INTEGER, `minAge` INTEGER, `maxAge` INTEGER, `searchDistance` INTEGER NOT NULL, `location` TEXT, `occupation` TEXT, `notifEnabled` INTEGER NOT NULL, `notifEnabledMessages` INTEGER NOT NULL, `height` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `goldMessageLimit` INTEGER NOT NULL, `swipeLimit` INTEGER NOT NULL, `gender` TEXT, `userType` TEXT, `answers` TEXT, `images` TEXT, `reactionDate` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `communication` (`cacheExpiry` INTEGER, `id` INTEGER NOT NULL, `starter` TEXT, `counter` TEXT, `isMatch` INTEGER NOT NULL, `lastMessage` TEXT, `lastMessager` TEXT, `starterReaction` TEXT, `counterReaction` TEXT, `isReadByUser` INTEGER NOT NULL, `updated` INTEGER, `created` INTEGER, `lastFetched` INTEGER, `isMessagingUnlocked` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The only table whose id autoincrements: a row inserted without an id gets a value above
        // any used before, so ids of deleted messages are not reused.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`cacheExpiry` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `msgFrom` TEXT, `msgTo` TEXT, `st` INTEGER NOT NULL, `content` TEXT, `communicationId` INTEGER, `created` INTEGER, `updated` INTEGER)");
        // id is an INTEGER PRIMARY KEY without NOT NULL, so SQLite assigns a new rowid when a row
        // is inserted with a NULL id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `questions` (`cacheExpiry` INTEGER, `id` INTEGER, `text` TEXT, `choicesJson` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps room_master_table at a single row, so recreating
        // the tables overwrites the stored identity instead of adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f8f42c57e1044020d7fb1b589eca7c1b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the four entity tables; room_master_table stays, and a following
        // createAllTables overwrites its row.
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `communication`");
        _db.execSQL("DROP TABLE IF EXISTS `messages`");
        _db.execSQL("DROP TABLE IF EXISTS `questions`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks added through the builder and is null when none were added;
        // getInstance adds none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before anything else so that the invalidation tracker set up next, and any
        // callback, can run statements on the open database.
        mDatabase = _db;
        // Prepares change tracking for the four table names given in createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what SQLite reports; any
        // difference in columns, types, nullability or primary-key position throws, so a bad
        // migration fails at open rather than at some later query. The capacity 25 is the user
        // table's column count.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(25);
        // Column arguments are name, declared type, NOT NULL flag and position in the primary key,
        // 0 meaning not in the key; e.g. id is TEXT, NOT NULL and the first key column.
        _columnsUser.put("cacheExpiry", new TableInfo.Column("cacheExpiry", "INTEGER", false, 0));
        _columnsUser.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsUser.put("enabled", new TableInfo.Column("enabled", "INTEGER", false, 0));
        _columnsUser.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsUser.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsUser.put("password", new TableInfo.Column("password", "TEXT", false, 0));
        _columnsUser.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsUser.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0));
        _columnsUser.put("age", new TableInfo.Column("age", "INTEGER", false, 0));
        _columnsUser.put("minAge", new TableInfo.Column("minAge", "INTEGER", false, 0));
        _columnsUser.put("maxAge", new TableInfo.Column("maxAge", "INTEGER", false, 0));
        _columnsUser.put("searchDistance", new TableInfo.Column("searchDistance", "INTEGER", true, 0));
        _columnsUser.put("location", new TableInfo.Column("location", "TEXT", false, 0));
        _columnsUser.put("occupation", new TableInfo.Column("occupation", "TEXT", false, 0));
        _columnsUser.put("notifEnabled", new TableInfo.Column("notifEnabled", "INTEGER", true, 0));
        _columnsUser.put("notifEnabledMessages", new TableInfo.Column("notifEnabledMessages", "INTEGER", true, 0));
        _columnsUser.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        _columnsUser.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0));
        _columnsUser.put("goldMessageLimit", new TableInfo.Column("goldMessageLimit", "INTEGER", true, 0));
        _columnsUser.put("swipeLimit", new TableInfo.Column("swipeLimit", "INTEGER", true, 0));
        _columnsUser.put("gender", new TableInfo.Column("gender", "TEXT", false, 0));
        _columnsUser.put("userType", new TableInfo.Column("userType", "TEXT", false, 0));
        _columnsUser.put("answers", new TableInfo.Column("answers", "TEXT", false, 0));
        _columnsUser.put("images", new TableInfo.Column("images", "TEXT", false, 0));
        _columnsUser.put("reactionDate", new TableInfo.Column("reactionDate", "INTEGER", false, 0));
        // Neither foreign keys nor indices are declared; one added to an entity must appear here
        // and in the CREATE statement, or the comparison fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        // Reads the table as it exists; a missing table comes back with no columns, so it also
        // fails the equality test below.
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle user(net.solnofen.android.rest.domain.response.UserResponse).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }

        final HashMap<String, TableInfo.Column> _columnsCommunication = new HashMap<String, TableInfo.Column>(14);
        _columnsCommunication.put("cacheExpiry", new TableInfo.Column("cacheExpiry", "INTEGER", false, 0));
        // Unlike user, communication is keyed by an INTEGER id declared NOT NULL.
        _columnsCommunication.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCommunication.put("starter", new TableInfo.Column("starter", "TEXT", false, 0));
        _columnsCommunication.put("counter", new TableInfo.Column("counter", "TEXT", false, 0));
        _columnsCommunication.put("isMatch", new TableInfo.Column("isMatch", "INTEGER", true, 0));
        _columnsCommunication.put("lastMessage", new TableInfo.Column("lastMessage", "TEXT", false, 0));
        _columnsCommunication.put("lastMessager", new TableInfo.Column("lastMessager", "TEXT", false, 0));
        _columnsCommunication.put("starterReaction", new TableInfo.Column("starterReaction", "TEXT", false, 0));
        _columnsCommunication.put("counterReaction", new TableInfo.Column("counterReaction", "TEXT", false, 0));
        _columnsCommunication.put("isReadByUser", new TableInfo.Column("isReadByUser", "INTEGER", true, 0));
        _columnsCommunication.put("updated", new TableInfo.Column("updated", "INTEGER", false, 0));
        _columnsCommunication.put("created", new TableInfo.Column("created", "INTEGER", false, 0));
        _columnsCommunication.put("lastFetched", new TableInfo.Column("lastFetched", "INTEGER", false, 0));
        _columnsCommunication.put("isMessagingUnlocked", new TableInfo.Column("isMessagingUnlocked", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCommunication = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCommunication = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCommunication = new TableInfo("communication", _columnsCommunication, _foreignKeysCommunication, _indicesCommunication);
        final TableInfo _existingCommunication = TableInfo.read(_db, "communication");
        if (! _infoCommunication.equals(_existingCommunication)) {
          throw new IllegalStateException("Migration didn't properly handle communication(net.solnofen.android.rest.domain.response.CommunicationResponse).\n"
                  + " Expected:\n" + _infoCommunication + "\n"
                  + " Found:\n" + _existingCommunication);
        }

        // Capacity 9 is the messages column count.
        final HashMap<String, TableInfo.Column> _columnsMessages = new HashMap<String, TableInfo.Column>(9);
        _columnsMessages.put("cacheExpiry", new TableInfo.Column("cacheExpiry", "INTEGER", false, 0));
        // The key column is recorded as nullable, matching the AUTOINCREMENT definition that has
        // no NOT NULL.
        _columnsMessages.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsMessages.put("msgFrom", new TableInfo.Column("msgFrom", "TEXT", false, 0));
        _columnsMessages.put("msgTo", new TableInfo.Column("msgTo", "TEXT", false, 0));
        _columnsMessages.put("st", new TableInfo.Column("st", "INTEGER", true, 0));
        _columnsMessages.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsMessages.put("communicationId", new TableInfo.Column("communicationId", "INTEGER", false, 0));
        _columnsMessages.put("created", new TableInfo.Column("created", "INTEGER", false, 0));
        _columnsMessages.put("updated", new TableInfo.Column("updated", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessages = new TableInfo("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
        final TableInfo _existingMessages = TableInfo.read(_db, "messages");
        if (! _infoMessages.equals(_existingMessages)) {
          throw new IllegalStateException("Migration didn't properly handle messages(net.solnofen.android.rest.domain.response.MessageResponse).\n"
                  + " Expected:\n" + _infoMessages + "\n"
                  + " Found:\n" + _existingMessages);
        }

        // Capacity 4 is the questions column count; its id is, like messages, a nullable INTEGER
        // key.
        final HashMap<String, TableInfo.Column> _columnsQuestions = new HashMap<String, TableInfo.Column>(4);
        _columnsQuestions.put("cacheExpiry", new TableInfo.Column("cacheExpiry", "INTEGER", false, 0));
        _columnsQuestions.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsQuestions.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsQuestions.put("choicesJson", new TableInfo.Column("choicesJson", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestions = new TableInfo("questions", _columnsQuestions, _foreignKeysQuestions, _indicesQuestions);
        final TableInfo _existingQuestions = TableInfo.read(_db, "questions");
        if (! _infoQuestions.equals(_existingQuestions)) {
          throw new IllegalStateException("Migration didn't properly handle questions(net.solnofen.android.rest.domain.response.QuestionResponse).\n"
                  + " Expected:\n" + _infoQuestions + "\n"
                  + " Found:\n" + _existingQuestions);
        }
      }
    }, "f8f42c57e1044020d7fb1b589eca7c1b");
    // Wraps the configured context, file name and the callback above; the helper factory from the
    // configuration then builds the helper that Room uses for every read and write.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The names must match the CREATE TABLE names exactly, since observers are matched to changed
    // tables by these strings.
    return new InvalidationTracker(this, "user","communication","messages","questions");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread unless the database was built to allow them, which
    // getInstance does through allowMainThreadQueries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes share one transaction, so a failure partway rolls back all of them and
      // leaves no half-cleared cache.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `communication`");
      _db.execSQL("DELETE FROM `messages`");
      _db.execSQL("DELETE FROM `questions`");
      super.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is closed even when a delete throws; without
      // setTransactionSuccessful it rolls back.
      super.endTransaction();
      // Moves write-ahead-log contents into the main file; the cursor is closed at once because
      // only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so the file is compacted only when the caller
      // is not inside an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDao userDao() {
    // Fast path: once the DAO exists it is returned without locking.
    if (_userDao != null) {
      return _userDao;
    } else {
      // Locks the database object and checks again, so two threads that both saw null build only
      // one UserDao_Impl; the return inside the lock gives whichever instance was stored.
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public CommunicationDao communicationDao() {
    // The same double-checked lazy pattern as userDao, sharing the lock on this database.
    if (_communicationDao != null) {
      return _communicationDao;
    } else {
      synchronized(this) {
        if(_communicationDao == null) {
          _communicationDao = new CommunicationDao_Impl(this);
        }
        return _communicationDao;
      }
    }
  }

  @Override
  public MessageDao messageDao() {
    // The same double-checked lazy pattern, building at most one MessageDao_Impl.
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  @Override
  public QuestionDao questionDao() {
    // The same double-checked lazy pattern, building at most one QuestionDao_Impl.
    if (_questionDao != null) {
      return _questionDao;
    } else {
      synchronized(this) {
        if(_questionDao == null) {
          _questionDao = new QuestionDao_Impl(this);
        }
        return _questionDao;
      }
    }
  }
}
