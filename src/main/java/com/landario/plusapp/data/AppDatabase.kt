/*
 * Provides one process-wide Room database holding the session and TOTP tables, built on the first
 * request and reused afterwards. getDatabase reads the volatile INSTANCE, and only when it is
 * empty enters a lock, checks again, builds the database with the 1-to-2 migration registered, and
 * stores it. Callers then reach the data through sessionDao and totpDao.
 */
package com.landario.plusapp.data

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

abstract class AppDatabase() : RoomDatabase() {
    abstract fun sessionDao(): SessionDao
    abstract fun totpDao(): TotpDao

    companion object {
        private val TAG: String = AppDatabase::class.java.name

        /**
         * Volatile, so a database stored by one thread inside the lock is seen by another thread's
         * unlocked read in getDatabase.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        private fun getInstance(): AppDatabase? {
            return INSTANCE
        }

        private fun setInstance(instance: AppDatabase?) {
            INSTANCE = instance
        }

        /**
         * Upgrades a version-1 file to version 2 by adding totp_table. CREATE TABLE IF NOT EXISTS
         * makes this a no-op where the table already exists.
         */
        private class TotpTableMigration : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `totp_table` (" +
                        "`id` INTEGER, " +
                        "`period` INTEGER NOT NULL, " +
                        "`digits` INTEGER NOT NULL, " +
                        "`algorithm` TEXT NOT NULL, " +
                        "`secret` BLOB NOT NULL, " +
                        "`iv` BLOB NOT NULL, " +
                        "`issuer` TEXT, " +
                        "`label` TEXT, " +
                        "`createdAt` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`id`)" +
                        ")",
                )
            }
        }

        private val MIGRATION_1_2 = TotpTableMigration()

        /**
         * Get reference to database, creating one if necessary.
         * @param context The context to use for creating the database if necessary
         * @return The database
         */
        fun getDatabase(context: Context): AppDatabase {
            val instance = getInstance()

            if (instance == null) {
                // Locks on the companion object, so concurrent first callers enter one at a time;
                // a later one returns the instance the first one built.
                synchronized(this) {
                    getInstance()?.let { return it }
                    val newInstance =
                        Room.databaseBuilder(
                            context.applicationContext,
                            AppDatabase::class.java,
                            "app_database",
                        ).addMigrations(
                            MIGRATION_1_2,
                        ).build()
                    setInstance(newInstance)
                    return newInstance
                }
            } else {
                return instance
            }
        }
    }
}
