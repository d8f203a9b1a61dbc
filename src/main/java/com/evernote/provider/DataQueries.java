/*
 * Starts a fluent query builder over either a SQLite table or a content URI. queryTable and
 * queryUri set the builder's source through from, and the aliases below only forward to them.
 * SqlQuery runs against an account's writable database, and UriQuery against a ContentResolver or
 * the account's ProviderQueryHelper. Both return either a synchronous QueryResult or an Observable
 * mapped by a Converter. From executeAsync, an invalid account or a database that fails to open
 * gives an empty Observable rather than an error.
 */
package com.evernote.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evernote.client.Account;

import logging.Logger2;
import query.Converter;
import query.QueryBuilder;
import query.QueryResult;
import io.reactivex.Observable;
import schedulers.DatabaseScheduler;

/**
 * The Class DataQueries.
 */
public class DataQueries {
	public static final int NO_FLAGS = 0;
	/** The Constant LOG. */
	protected final static Logger2 LOG = Logger2.forClass(DataQueries.class);

	/**
	 * Query table.
	 *
	 * @param tableName the tablename
	 * @return the DataQueries.SqlQuery
	 */
	public static SqlQuery queryTable(String tableName) {
		// The cast narrows the result of from back to SqlQuery, which then holds the table name as
		// its source.
		return (SqlQuery) new SqlQuery().from(tableName);
	}

	/**
	 * Query uri.
	 *
	 * @param uri the uri
	 * @return the DataQueries.UriQuery
	 */
	public static UriQuery queryUri(Uri uri) {
		return (UriQuery) new UriQuery().from(uri);
	}

	// The same two starts under the other names their callers use.

	public static SqlQuery fromTable(String tableName) {
		return queryTable(tableName);
	}

	public static SqlQuery table(String tableName) {
		return queryTable(tableName);
	}

	public static UriQuery fromUri(Uri uri) {
		return queryUri(uri);
	}

	public static UriQuery uri(Uri uri) {
		return queryUri(uri);
	}

	public static UriQuery query(Uri uri) {
		return queryUri(uri);
	}

	/**
	 * The Class SqlQuery.
	 */
	public static class SqlQuery extends QueryBuilder<SqlQuery> {
		
		/** The group by. */
		private String groupBy;
		
		/** The limit. */
		private String limit;
		
		/** The distinct. */
		private boolean distinct;

		/**
		 * Distinct.
		 *
		 * @return the DataQueries.SqlQuery
		 */
		public SqlQuery distinct() {
			distinct = true;
			return this;
		}
		
		@Override
		public Cursor runQuery(Object handle) {
			SQLiteDatabase db = (SQLiteDatabase) handle;
			
			if (db == null) {
				return null;
			} else {
				return db.query(distinct, (String) source, projection, selection, selectionArgs, groupBy, null, orderBy, limit);
			}
		}

        /**
         * Opens the account's writable database without checking that the account is valid. An
         * open failure is logged, and the query falls back to toResult(null) instead of throwing.
         */
        public QueryResult execute(final Account account) {
            SQLiteDatabase database = null;
            try {
                database = account.getDatabaseHelper().getWritableDatabase();
            } catch (Exception e) {
                LOG.error("Failed to open db", e);
            }
            return database != null ?
                    QueryResult.of(runQuery(database)) : toResult(null);

        }

        /**
         * Returns an empty Observable for a null or invalid account, or for a database that fails
         * to open. Otherwise the query runs on the scheduler that DatabaseScheduler gives for that
         * database.
         */
        public final <ResultT> Observable<ResultT> executeAsync(final Account account, final Converter<ResultT> converter) {
            if (account == null || !account.isValid()) {
                return Observable.empty();
            }

            SQLiteDatabase database = null;
            try {
                database = account.getDatabaseHelper().getWritableDatabase();
            } catch (Exception e) {
                LOG.error("Failed to open db", e);
            }
            return database != null
                    ? toObservable(database, converter).subscribeOn(DatabaseScheduler.forDatabase(database))
                    : Observable.empty();
        }

        /**
		 * Group by.
		 *
		 * @param groupBy the group by
		 * @return the DataQueries.SqlQuery
		 */
		public SqlQuery groupBy(String groupBy) {
			// Calls assertUnset on the current value before replacing it.
			assertUnset(this.groupBy, "groupBy");
			this.groupBy = groupBy;
			return this;
		}

		/**
		 * Limit.
		 *
		 * @param limit the limit
		 * @return the DataQueries.SqlQuery
		 */
		public SqlQuery limit(int limit) {
			assertUnset(this.limit, "limit");
			// Kept as text because SQLiteDatabase.query takes the limit as a string, so 20 becomes
			// "20".
			this.limit = Integer.toString(limit);
			return this;
		}

		public QueryResult execute(SQLiteDatabase database) {
			return toResult(database);
		}

		public QueryResult query(Account account) {
			return execute(account);
		}

		public QueryResult query(SQLiteDatabase database) {
			return execute(database);
		}

		public <ResultT> Observable<ResultT> observe(Account account, Converter<ResultT> converter) {
			return executeAsync(account, converter);
		}

		/**
		 * Unlike the Account overload, this adds no subscribeOn scheduler.
		 */
		public <ResultT> Observable<ResultT> observe(SQLiteDatabase database, Converter<ResultT> converter) {
			return toObservable(database, converter);
		}

		@Override
		protected SqlQuery self() {
			return this;
		}
	}

	/** A table query under the name some callers build it by. */
	public static class TableQuery extends SqlQuery {
	}

	/**
	 * The Class UriQuery.
	 */
	public static class UriQuery extends QueryBuilder<UriQuery> {

        @Override
        public Cursor runQuery(Object queryHelper) {
            // A ContentResolver is queried directly by URI. Any other handle is cast to
            // ProviderQueryHelper, so a handle of another type throws ClassCastException.
            if (queryHelper instanceof ContentResolver) {
                // another app's provider, such as the device's contacts
                return ((ContentResolver) queryHelper).query((Uri) source, projection, selection, selectionArgs, orderBy);
            }
            return queryProvider((ProviderQueryHelper) queryHelper);
        }

        /**
         * A null or invalid account returns a QueryResult wrapping null instead of querying.
         */
        public QueryResult execute(final Account account) {
            if (account == null || !account.isValid()) {
                return new QueryResult(null);
            }

            return toResult(account.getQueryHelper());
        }

        public <ResultT> Observable<ResultT> executeAsync(Account account, Converter<ResultT> converter) {
            if (account == null || !account.isValid()) {
                return Observable.empty();
            }

            return toObservable(account.getQueryHelper(), converter);
        }

		/**
		 * Query provider.
		 *
		 * @return the cursor
		 */
		public Cursor queryProvider(ProviderQueryHelper queryHelper) {
			return queryHelper.query((Uri) source, projection, selection, selectionArgs, orderBy);
		}

		public QueryResult query(Account account) {
			return execute(account);
		}

		public QueryResult forAccount(Account account) {
			return execute(account);
		}

		public <ResultT> Observable<ResultT> observe(Account account, Converter<ResultT> converter) {
			return executeAsync(account, converter);
		}

		@Override
		protected UriQuery self() {
			return this;
		}
	}
}
