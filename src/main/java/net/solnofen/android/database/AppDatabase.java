/*
 * Declares the app's Room database over four entity tables at schema version 1. It also hands out
 * one process-wide instance, built on the first getInstance call and reused afterwards, whose DAO
 * getters reach those tables.
 */
package net.solnofen.android.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import net.solnofen.android.dao.CommunicationDao;
import net.solnofen.android.dao.MessageDao;
import net.solnofen.android.dao.QuestionDao;
import net.solnofen.android.dao.UserDao;
import net.solnofen.android.rest.domain.response.CommunicationResponse;
import net.solnofen.android.rest.domain.response.MessageResponse;
import net.solnofen.android.rest.domain.response.QuestionResponse;
import net.solnofen.android.rest.domain.response.UserResponse;

/**
 * The app's local cache. Repositories read it on the calling thread, the main thread included.
 */
@Database(entities = {UserResponse.class, CommunicationResponse.class, MessageResponse.class, QuestionResponse.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // Volatile so that the unlocked null check in getInstance sees a fully built database
    // published by another thread.
    private static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        // Double-checked: the outer test skips locking once the database is built, and the inner
        // test stops two threads that both saw null from opening two databases on one file.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // Uses the application context, so the singleton never keeps the passed
                    // Activity or Service alive; later calls ignore their context.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_database")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }

        return instance;
    }

    public abstract UserDao userDao();

    public abstract CommunicationDao communicationDao();

    public abstract MessageDao messageDao();

    public abstract QuestionDao questionDao();
}
