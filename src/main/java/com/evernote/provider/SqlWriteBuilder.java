package com.evernote.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.Account;

import app.errors.ProtocolException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.operators.single.SingleFromCallable;
import logging.Logger2;
import io.reactivex.Single;
import schedulers.DatabaseScheduler;

import java.util.concurrent.Callable;

/**
 * The Class SqlWriteBuilder.
 */
public class SqlWriteBuilder {
	
	/** The Constant LOG. */
	protected static final Logger2 LOG = Logger2.forClass(SqlWriteBuilder.class);
	
	/** The table name. */
	protected String tableName;
	
	/** The values. */
	protected ContentValues values;
	
	/** The where clause. */
	protected String whereClause;
	
	/** The where args. */
	protected String[] whereArgs;

	/** The client. */
	private final Account client;

	/**
	 * Instantiates a new SQL write builder.
	 *
	 * @param client the client
	 */
	private SqlWriteBuilder(@NonNull Account client) {
		this.client = client;		
	}
	
	/**
	 * Creates a builder for the given account.
	 *
	 * @param client the client
	 * @return the sql write builder
	 */
	public static SqlWriteBuilder create(@NonNull Account client) {
		return new SqlWriteBuilder(client);
	}

	/**
	 * Check table.
	 *
	 * @throws ProtocolException the protocol exception
	 */
	private void checkTable() throws ProtocolException {
		if (TextUtils.isEmpty(tableName)) {
			throw new ProtocolException();
		}
	}

	/**
	 * Check where.
	 *
	 * @throws ProtocolException the protocol exception
	 */
	private void checkWhere() throws ProtocolException {
		// A where clause with null args is rejected. A null where clause is allowed and affects
		// every row.
		if (!TextUtils.isEmpty(whereClause) && whereArgs == null) {
			throw new ProtocolException();
		}
	}

	/**
	 * Values.
	 *
	 * @return the content values
	 */
	private ContentValues values() {
		if (values == null) {
			values = new ContentValues();
		}
		
		return values;
	}

	/**
	 * Writable db.
	 *
	 * @param account the account
	 * @return the SQ lite database
	 * @throws Exception the exception
	 */
	private SQLiteDatabase writableDb(Account account) throws Exception {
		return account.getDatabaseHelper().getWritableDatabase();
	}

	/**
	 * Delete2.
	 *
	 * @return the int
	 */
	public int delete2() {
		// Any failure, including a missing table, is logged and reported as 0 rows.
		try {
			try {
				checkTable();
				checkWhere();
				return writableDb(client).delete(tableName, whereClause, whereArgs);
			} finally {
				values().clear();
			}
		} catch (Exception e) {
			LOG.error("Failed to delete", e);
			return 0;
		}
	}

	/**
	 * Update async.
	 *
	 * @return the single
	 */
	public Single updateAsync() {
		try {
			// The database is opened on the calling thread. The table check and the update run
			// later, on that database's scheduler.
			final SQLiteDatabase db = writableDb(client);
			Callable<Object> callable = new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					try {
						checkTable();
						checkWhere();
						// Reads the builder's fields when the update runs, not when it was
						// scheduled, so changes made in between are used.
						return db.update(tableName, values(), whereClause, whereArgs);
					} finally {
						values().clear();
					}
				}
			};
			return RxJavaPlugins.onAssembly(new SingleFromCallable<>(callable))
					.subscribeOn(DatabaseScheduler.forDatabase(db));			
		} catch (Exception e) {
			LOG.error("Failed to open database", e);
			return Single.error(e);
		}
	}

	/**
	 * Insert quietly.
	 *
	 * @return the long
	 */
	public long insertQuietly() {
		try {
			return insert2();
		} catch (Exception e) {
			LOG.error("Failed to insert", e);
			// Returns -1 on any failure, which matches what SQLiteDatabase.insert returns on
			// error.
			return -1;
		}
	}

	/**
	 * Insert2.
	 *
	 * @return the long
	 * @throws Exception the exception
	 */
	public long insert2() throws Exception {
		try {
			checkTable();
			return writableDb(client).insert(tableName, null, values());
		} finally {
			values().clear();
		}
	}

	/**
	 * Put int.
	 *
	 * @param column the column
	 * @param val the val
	 * @return the sql write builder
	 */
	public SqlWriteBuilder putInt(String column, int val) {
		values().put(column, val);
		return this;
	}

	/**
	 * Put string.
	 *
	 * @param column the column
	 * @param val the val
	 * @return the sql write builder
	 */
	public SqlWriteBuilder putString(String column, String val) {
		values().put(column, val);
		return this;
	}

	/**
	 * Put boolean.
	 *
	 * @param column the column
	 * @param val the val
	 * @return the sql write builder
	 */
	public SqlWriteBuilder putBoolean(String column, boolean val) {
		values().put(column, val);
		return this;
	}

	/**
	 * Update by column.
	 *
	 * @param identifyingColumn the identifying column
	 * @param identifyingValue the identifying value
	 * @param updateValue the update value
	 * @throws Exception the exception
	 */
	public void updateByColumn(final String identifyingColumn, String identifyingValue,
			final String updateValue) throws Exception {
		// Replaces any where clause set earlier.
		whereClause = identifyingColumn + "=?";
		whereArgs = new String[] { identifyingValue };
		// Writes into the same column it filters on, so matching rows get a new value for that
		// column.
		values().put(identifyingColumn, updateValue);
		update3();
	}

	/**
	 * Table.
	 *
	 * @param tableName the table name
	 * @return the sql write builder
	 */
	public SqlWriteBuilder table(String tableName) {
		this.tableName = tableName;
		return this;
	}

	/**
	 * Update quietly.
	 *
	 * @return the int
	 */
	public int updateQuietly() {
		try {
			return update3();
		} catch (Exception e) {
			LOG.error("Failed to update", e);
			return 0;
		}
	}

	/**
	 * Update3.
	 *
	 * @return the int
	 * @throws Exception the exception
	 */
	public int update3() throws Exception {
		try {
			checkTable();
			checkWhere();
			return writableDb(client).update(tableName, values(), whereClause, whereArgs);
		} finally {
			values().clear();
		}
	}

	/**
	 * Where.
	 *
	 * @param whereClause the where clause
	 * @param whereArgs the where args
	 * @return the sql write builder
	 */
	public SqlWriteBuilder where(String whereClause, String... whereArgs) {
		this.whereClause = whereClause;
		this.whereArgs = whereArgs;
		return this;
	}
}
