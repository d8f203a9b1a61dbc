/*
 * Keeps the in-memory list of billing transactions, each stored in its own "ev_transaction_*.xml"
 * SharedPreferences file, and retries the pending ones. The singleton constructor scans the
 * preferences folder, loads every matching file and deletes stale ones. addTransaction,
 * removeTransaction and the post-success methods keep the list and the files in step under the
 * instance lock. A single background thread, guarded by the static retryRunning flag, resends each
 * pending transaction through its account's billing provider every two minutes until nothing is
 * left to send. A provider-initialized broadcast or the startup check in checkPendingTransactions
 * can start that thread.
 */
package billing.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import billing.provider.BillingException;
import app.billing2.BillingProvider;
import app.billing2.BillingProviderException;
import app.billing.BillingRequests;

import com.evernote.Evernote;
import com.evernote.billing.BillingUtil;
import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.util.AppServices;

import logging.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BillingTransactionManager {

  // Singleton instance

  private static final class InstanceHolder {
    /**
     * The holder class is initialized on the first getInstance call, so the constructor's folder
     * scan runs once, lazily, under the JVM's class-initialization lock.
     */
    protected static BillingTransactionManager instance = new BillingTransactionManager();
  }

  public static BillingTransactionManager getInstance() {
    return InstanceHolder.instance;
  }

  public static final int NO_FLAGS = 0;
  protected static final Logger2 LOG = new Logger2(BillingTransactionManager.class.getSimpleName(), null);
  /**
   * Mirror of the transaction files on disk. addTransaction keeps at most one entry per provider
   * sku by replacing any earlier entry with the same sku.
   */
  private ArrayList<BillingTransaction> transactions = new ArrayList<BillingTransaction>();
  private boolean loaded = false;
  private static volatile Thread retryThread = null;
  /**
   * Only one retry loop at a time: startRetryBillingThread returns early while this is true, and
   * the loop clears it when it exits. It is volatile so a clear made on one thread is seen by the
   * others.
   */
  protected static volatile boolean retryRunning = false;

  /**
   * Ignores any intent whose action is not "BILLING_PROVIDER_INITIALIZED". On a match it starts
   * the retry thread with no initial delay. The finally block unregisters the receiver, so each
   * registration fires at most once, even if starting the thread throws.
   */
  protected  static BroadcastReceiver providerInitReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context,Intent intent) {
      if (intent == null) {
        return;
      }
      final String action = intent.getAction();
      if (!"BILLING_PROVIDER_INITIALIZED".equals(action)) {
        return;
      }
      try {
        /*
         * Start the retry thread
         */
        LOG.debug("ENAndroidBilling:BillingTransactions: received " + "provider initialized broadcast," + "starting retry billing thread", null);
        startRetryBillingThread(false);
      } catch (Exception e) {
        LOG.error("ENAndroidBilling:BillingTransactions:onReceive", e);
      } finally {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(providerInitReceiver);
        LOG.debug("ENAndroidBilling:BillingTransactions: unregistered receiver", null);
      }
    }
  };

  /**
   * Static synchronized, so it locks the class, not the instance lock the list methods use. It
   * starts the retry thread only when a user is logged in and at least one stored transaction is
   * pending; every exception is only logged.
   */
  public static synchronized void checkPendingTransactions() {
    try {
      if (AppServices.accountManager().isLoggedIn()) {
        /*
         * get info from the transaction manager
         */
        boolean launchBillingService = false;
        LOG.info("ENAndroidBilling:Application starting, user is LOGGED in,check if user has pending transactions", null);
        // getTransactions returns null rather than an empty array when there are none, hence the
        // null check.
        BillingTransaction[] trxList = BillingTransactionManager.getInstance().getTransactions();
        if (trxList != null) {
          for (BillingTransaction trx : trxList) {
            if (trx.isPendingTransaction()) {
              launchBillingService = true;
              break;
            }
          }
        }
        if (launchBillingService) {
          LOG.info("ENAndroidBilling:Application starting, user has pending transactions", null);
          BillingTransactionManager.startRetryBillingThread(false);
          LOG.info("ENAndroidBilling:Application " + "starting, launched billing thread to process pending transactions", null);
        }
      } else {
        LOG.info("ENAndroidBilling:Application starting, user is not logged in, cannot check for pending transactions", null);
      }
    } catch (Exception e) {
      LOG.error("ENAndroidBilling:checkForPendingTransactions", e);
    }
  }

  protected BillingTransactionManager() {
    synchronized (this) {
      try {
        if (loaded) {
          LOG.debug("ENAndroidBilling:loadTransactions:already loaded", null);
          return;
        }
        LOG.debug("ENAndroidBilling:loadTransactions:loading transactions", null);
        /*
         * define the location where billing transactions are stored
         */
        Context         context = Evernote.getAppContext();
        // SharedPreferences files live in the shared_prefs folder beside the files directory, so
        // reaching it relative to getFilesDir finds the transaction files.
        final String    path    = context.getFilesDir() + "/../shared_prefs";
        File folder = new File(path);
        // If the folder is missing, loaded stays false and the list stays empty.
        if (folder != null && folder.exists() && folder.isDirectory()) {
          for (final File file : folder.listFiles()) {
            if (file.isFile()) {
              BillingTransaction txn = null;
              try {
                final String fileName = file.getName();
                // The checks match anywhere in the name: "ev_transaction_42.xml" passes, while
                // "ev_transaction_42.bak" and "settings.xml" are skipped.
                if (fileName.indexOf("ev_transaction_") ==  -1 ||
                    fileName.indexOf(".xml") == -1) {
                  continue;
                }
                // loadTransaction returns null on any failure, so a corrupt file is skipped and
                // left in place, not deleted.
                txn = loadTransaction(file.getAbsolutePath());
                if (txn != null) {
                  // A stale transaction never reached the server, so its file is deleted and it is
                  // not kept in memory.
                  if (txn.isStale()) {
                    LOG.info("ENAndroidBilling:dropping stale billing info," + txn.toString(), null);
                    deleteTransactionFile(txn);
                    continue;
                  }
                  transactions.add(txn);
                }
              } catch (Exception e) {
                LOG.error("ENAndroidBilling:exception while processing file:" +  file.getAbsolutePath(), e);
              }
            }
          }
          LOG.debug("ENAndroidBilling:loadTransactions:total transactions found = "  + transactions.size(), null);
          loaded = true;
        }
      } catch (Exception e) {
        LOG.error("ENAndroidBilling:loadTransaction", e);
      }
    }
  }

  /**
   * True only for service unavailable, invalid auth and system error. Any other code, null
   * included, counts as not transient.
   */
  public static boolean isTransientError(BillingRequests.ResponseCode code) {
    return (code == BillingRequests.ResponseCode.SERVICE_UNAVAILABLE
        || code == BillingRequests.ResponseCode.INVALID_AUTH
        ||  code == BillingRequests.ResponseCode.SYSTEM_ERROR);
  }

  /**
   * Strips ".xml" from the file name to get the preferences name, for example
   * ".../ev_transaction_42.xml" becomes "ev_transaction_42", and reads each field with a default.
   * A missing file, a name without ".xml" or any exception yields null. An unknown stored state
   * makes fromInt throw, which is caught here, so the result is null.
   */
  private BillingTransaction loadTransaction(final String fileName) throws Exception {
    try {
      final Context context = Evernote.getAppContext();
      final File    file    = new File(fileName);
      // check if the file exist
      if (!file.exists()) {
        LOG.error("ENAndroidBilling:cannot find preference file:" + fileName, null);
        return null;
      }
      final String f = file.getName();
      int len = f.indexOf(".xml");
      if (len == -1) {
        LOG.error("ENAndroidBilling:preference file is not xml:" + f, null);
        return null;
      }
      final String preffile = f.substring(0, len);
      final SharedPreferences pref = context.getSharedPreferences(preffile, Context.MODE_PRIVATE);
      if (pref == null) {
        LOG.error("ENAndroidBilling:preferences is null:" + preffile, null);
        return null;
      }
      final BillingTransaction trx = new BillingTransaction();
      trx.setTransactionId(pref.getString("PREF_TRANSACTION_ID",null));
      trx.setProviderName(pref.getString("PREF_PROVIDER_NAME", null));
      trx.setProviderSku(pref.getString("PREF_PROVIDER_SKU", null));
      // A missing state reads as INVALID (-1), which makes the loaded transaction stale.
      trx.setBillingState(BillingTransaction.BillingState.fromInt(
          pref.getInt("PREF_BILLING_STATE", BillingTransaction.BillingState.INVALID.getValue())));
      // Missing dates read as 0, the epoch.
      trx.setCreationDate (new Date(pref.getLong("PREF_CREATION_DATE", 0)));
      trx.setModificationDate (new Date(pref.getLong("PREF_LAST_MODIFIED_DATE", 0)));
      trx.setEvernoteSku (pref.getString("PREF_EVERNOTE_SKU", null));
      // A missing user id falls back to the current account's id, so the current account must
      // exist when a file lacks that key.
      trx.setUserId(pref.getInt("PREF_USER_ID", AppServices.accountManager().getAccount().getUserId()));
      trx.setFileName(pref.getString("PREF_FILE_NAME", null));
      // Extras layout: a count, then index keys PREF_BILLING_EXTRAS_0 to count-1. Each index key
      // holds the name of an extra, and the extra's value is stored under that name. For example,
      // count 1, PREF_BILLING_EXTRAS_0 = "orderId" and "orderId" = "A1" give {orderId=A1}. A
      // missing name or value is skipped.
      long size = pref.getInt("PREF_BILLING_EXTRAS_COUNT", 0);
      final HashMap<String,String> extras = new HashMap<String,String>();
      for (int i = 0; i < size; i++) {
        final String key = pref.getString("PREF_BILLING_EXTRAS_" + i, null);
        if (key == null) {
          continue;
        }
        final String value = pref.getString(key, null);
        if (value == null) {
          continue;
        }
        extras.put(key, value);
      }
      trx.setExtras(extras);
      return trx;
    } catch (Exception e) {
      LOG.error("ENAndroidBilling:exception", e);
      return null;
    }
  }

  /**
   * Writes every field into one preferences file. With no file name yet it makes "ev_transaction_"
   * plus System.nanoTime(). A stored name loses its ".xml", so the same file is rewritten.
   * Exceptions are logged and rethrown, but a null preferences object just returns.
   */
  private void saveTransaction(final BillingTransaction trx) throws Exception {
    /*
     *  Write the transaction
     */
    try {
      final Context context    = Evernote.getAppContext();
      String  fileName = trx.getFileName();
      if (fileName == null) {
        fileName = "ev_transaction_" + System.nanoTime();
      } else {
        int len = fileName.indexOf(".xml");
        if(len != -1) {
          fileName = fileName.substring(0, len);
        }
      }
      final SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
      if (pref == null) {
        LOG.error("ENAndroidBilling:preferences is null:", null);
        return;
      }
      
      final SharedPreferences.Editor editor = pref.edit();
      // Clearing first removes keys left by an earlier save, such as extras that are no longer in
      // the map.
      editor.clear();
      // The name is stored with ".xml" because deleteTransactionFile builds the file path straight
      // from it.
      trx.setFileName(fileName  + ".xml");
      editor.putString("PREF_TRANSACTION_ID",trx.getTransactionId());
      editor.putLong("PREF_LAST_MODIFIED_DATE", trx.getModificationDate().getTime());
      editor.putLong("PREF_CREATION_DATE", trx.getCreationDate().getTime());
      editor.putInt("PREF_BILLING_STATE", trx.getBillingState().getValue());
      editor.putString("PREF_EVERNOTE_SKU", trx.getEvernoteSku());
      editor.putString("PREF_PROVIDER_SKU", trx.getProviderSku());
      editor.putString("PREF_PROVIDER_NAME", trx.getProviderName());
      editor.putString("PREF_FILE_NAME", trx.getFileName());
      editor.putInt("PREF_USER_ID", trx.getUserId());
      final HashMap<String,String> extras = trx.getExtras();
      int indx = 0;
      if (extras != null) {
        // A null key is skipped without advancing indx, so the count can be one more than the
        // index keys written. The loader skips that missing last index.
        editor.putInt("PREF_BILLING_EXTRAS_COUNT", extras.size());
        for(String key: extras.keySet()) {
          if (key == null) {
            continue;
          }
          final String value = extras.get(key);
          editor.putString("PREF_BILLING_EXTRAS_" + indx, key);
          editor.putString(key, value);
          indx++;
        }
      }
      // commit writes to disk synchronously before it returns.
      editor.commit();
    } catch (Exception e) {
      LOG.error("ENAndroidBilling:exception", e);
      throw e;
    }
  }

  private void deleteTransactionFile(BillingTransaction txn) {
    // The path is the shared_prefs folder plus the stored name, which saveTransaction always ends
    // with ".xml". Failing to delete the file is only logged.
    final String path = Evernote.getAppContext().getFilesDir() + "/../shared_prefs/" + txn.getFileName();
    final File file = new File(path);
    if (file != null && file.exists()) {
      if (!file.delete()) {
        LOG.debug("ENAndroidBilling:removeBillingTransaction:pref file not deleted:" + path, null);
      }
    }
  }

  /**
   * Replaces any transaction with the same provider sku and reuses its file, so the old file is
   * overwritten instead of a second one appearing. If saving throws, the exception reaches the
   * caller and trx is not added to the list.
   */
  public synchronized void addTransaction(final BillingTransaction trx) throws Exception {
    BillingTransaction existingTrx = findTransactionByProviderSku(trx.getProviderSku());
    if (existingTrx != null) {
      transactions.remove(existingTrx);
      trx.setFileName(existingTrx.getFileName());
    }
    saveTransaction(trx);
    transactions.add(trx);
  }

  /**
   * Returns the first transaction whose provider sku equals the argument exactly, or null when
   * none does.
   */
  public synchronized BillingTransaction findTransactionByProviderSku(String sku) {
    int count = transactions.size();
    for (BillingTransaction txn : transactions) {
      if (txn.getProviderSku().equals(sku)) {
        return txn;
      }
    }
    return null;
  }

  /**
   * Returns null when empty, otherwise a copy, so callers such as the retry loop can iterate it
   * without holding the lock while the list changes.
   */
  public synchronized BillingTransaction[] getTransactions() {
    if (transactions.size() == 0) {
      return null;
    }
    BillingTransaction[] ts = new BillingTransaction[transactions.size()];
    transactions.toArray(ts);
    return ts;
  }

  /**
   * Removes the transaction (file and list entry) and stamps the owning account with the
   * completion time if that account still exists. An unknown sku is only logged. getInstance() is
   * this same singleton, and the lock is reentrant.
   */
  public synchronized void postSuccessfulTransaction(String sku) {
    try {
      BillingTransaction txn = findTransactionByProviderSku(sku);
      if (txn != null) {
        getInstance().removeTransaction(txn);
        LOG.debug("ENAndroidBilling:postSuccessfulPostTransaction:removing billing transaction:" + txn.toString(), null);
        final Account account = AppServices.accountManager().getAccountById(txn.getUserId());
        if (account != null) {
          account.info().setLastPurchaseCompleted(System.currentTimeMillis());
        } else {
          LOG.warn("postSuccessfulTransaction - accountInfo is null; not calling setLastPurchaseCompleteTime", null);
        }
        new SyncService.SyncOptions(true, com.evernote.client.SyncService.SyncTrigger.BY_APP_IMP);
        LOG.debug("ENAndroidBilling:postSuccessfulPostTransaction: done", null);
      } else {
        LOG.error("ENAndroidBilling:postSuccessfulPostTransaction:cannot find transaction for provider sku =" + sku, null);
      }
    } catch (Exception e) {
      LOG.error("postSuccessfulPostTransaction", e);
    }
  }

  /**
   * Same removal as postSuccessfulTransaction, but the account's last-purchase-completed time is
   * left alone.
   */
  public synchronized void postSuccessfulPendingTransaction(String sku) {
    try {
      BillingTransaction txn = findTransactionByProviderSku(sku);
      if (txn != null) {
        getInstance().removeTransaction(txn);
        LOG.debug("ENAndroidBilling:postSuccessfulbutPendingTransaction:removing billing transaction:"
            + txn.toString(), null);
        new SyncService.SyncOptions(true, com.evernote.client.SyncService.SyncTrigger.BY_APP_IMP);
        LOG.debug("ENAndroidBilling:postSuccessfulbutPendingTransaction: done", null);
      } else {
        LOG.error("ENAndroidBilling:postSuccessfulbutPendingTransaction:cannot find transaction for provider sku =" + sku, null);
      }
    } catch (Exception e) {
      LOG.error("postSuccessfulbutPendingTransaction", e);
    }
  }

  /**
   * Clears the list and deletes every file in the folder that matches the "ev_transaction_" and
   * ".xml" filter, including files that were never loaded. A failure on one file is logged and the
   * loop moves on.
   */
  public synchronized void removeAllTransactions() {
    try {
      LOG.debug("ENAndroidBilling:removeAllTransactions", null);
      transactions.clear();
      final String path = Evernote.getAppContext().getFilesDir() + "/../shared_prefs";
      final File folder = new File(path);
      if (folder == null || !folder.exists() || !folder.isDirectory()) {
        return;
      }
      for (final File file : folder.listFiles()) {
        if (file.isFile()) {
          boolean deleted;
          try {
            final String fileName = file.getName();
            if (fileName.indexOf("ev_transaction_") ==  -1
                || fileName.indexOf(".xml") == -1) {
              continue;
            }
            deleted = file.delete();
            LOG.debug("ENAndroidBilling:loadTransactions:file deleted = "  + deleted + " ," +  file.getAbsolutePath(), null);
          } catch (Exception e) {
            LOG.error("ENAndroidBilling:removeAllTransactions", e);
          }
        }
      }
      loaded = false;
    } catch (Exception e) {
      LOG.error("ENAndroidBilling:removeAllTransactions", e);
    }

  }

  /**
   * Deletes the file before the list entry. Because equality is by provider sku, the first entry
   * with that sku is removed, and the result says whether one was found.
   */
  public synchronized boolean removeTransaction(BillingTransaction trx) {
    deleteTransactionFile(trx);
    return transactions.remove(trx);
  }

  /**
   * Builds a new list of the non-stale transactions instead of removing entries while iterating,
   * which would throw ConcurrentModificationException. Each stale transaction's file is deleted on
   * the way.
   */
  public synchronized void removeStaleTransactions() {
    int count = transactions.size();
    if (count == 0) {
      LOG.debug("ENAndroidBilling:no billing transactions", null);
      return;
    }
    /*
     * Iterate over all transactions
     */
    ArrayList<BillingTransaction> staleTxn = new ArrayList<BillingTransaction>();
    for (BillingTransaction txn : transactions) {
      if (txn.isStale()) {
        LOG.debug("ENAndroidBilling: removing stale billing transaction:" + txn.toString(), null);
        deleteTransactionFile(txn);
      } else
      {
        staleTxn.add(txn);
      }
    }
    transactions = staleTxn;
    LOG.debug("ENAndroidBilling:" + "current billing transactions = " + transactions.size(), null);
  }

  /**
   * Start a thread to process the transactions
   */
  public static synchronized void startRetryBillingThread(final boolean delay) {

    try {
      if (retryRunning) {
        LOG.debug("ENAndroidBilling:startRetryBillingThread:thread already running", null);
        return;
      }
      final Context context = Evernote.getAppContext();

      retryThread = new Thread (new Runnable() {
        @Override
        public void run() {
          try {
            /*
             * Sleep a little bit before verifying again
             */
            if (delay) {
              LOG.debug("ENAndroidBilling:sRetryThread sleeping", null);
              Thread.sleep(120 * 1000);
            }
          } catch (Exception e) {
            LOG.error("ENAndroidBilling:sRetryThread-init", e);
          }
          // Each pass works on a fresh snapshot. The loop ends when no transactions are left, when
          // the provider throws BillingProviderException, or when a pass sends nothing.
          while (retryRunning) {
            try {
              boolean piRetry = false;
              try {
                LOG.debug("ENAndroidBilling:sRetryThread:top", null);
                final BillingTransactionManager instance = BillingTransactionManager.getInstance();
                BillingTransaction[] tuList = instance.getTransactions();
                if (tuList == null || tuList.length == 0) {
                  LOG.info("ENAndroidBilling:sRetryThread:no billing transactions found", null);
                  retryRunning = false;
                  break;
                }
                LOG.debug("ENAndroidBilling:sRetryThread:top", null);
                for (BillingTransaction txn : tuList) {
                  Account accountInfo = AppServices.accountManager().getAccountById(txn.getUserId());
                  // A transaction whose account is not present is left alone for this pass.
                  if (accountInfo == null)  {
                    continue;
                  }
                  BillingProvider provider;
                  BillingUtil b = accountInfo.getBillingUtil();
                  if (b.isBillingProviderInitialized()) {
                    provider = b.getBillingProvider();
                  } else {
                    // The receiver is registered only while getBillingProvider runs, so an
                    // initialization broadcast sent during that call starts a retry.
                    final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    localBroadcastManager.registerReceiver(providerInitReceiver, new IntentFilter("BILLING_PROVIDER_INITIALIZED"));
                    provider = b.getBillingProvider();
                    localBroadcastManager.unregisterReceiver(providerInitReceiver);
                  }
                  LOG.debug("ENAndroidBilling:sRetryThread:found pending transaction:" + txn, null);
                  // Only transactions launched with this provider's handler name are retried.
                  // TextUtils.equals treats two nulls as equal.
                  if (!TextUtils.equals(provider.getHandlerName(), txn.getProviderName())) {
                    LOG.debug("ENAndroidBilling:sRetryThread skip txn, invalid provider:" + txn.getProviderName(), null);
                    continue;
                  }
                  if (!txn.isPendingTransaction()) {
                    LOG.debug("ENAndroidBilling:sRetryThread skip txn, not pending or user already upgraded", null);
                    continue;
                  }
                  // Set before sending, so even a failed send keeps the loop alive for another
                  // pass.
                  piRetry = true;
                  try {
                    LOG.debug("ENAndroidBilling:sRetryThread:send pending transaction", null);
                    provider.sendPurchase(txn);
                  } catch (BillingException e) {
                    LOG.error("ENAndroidBilling:sRetryThread-top transaction being aborted", e);
                    instance.removeTransaction(txn);
                    LOG.error("ENAndroidBilling:sRetryThread-top removed pending transaction", null);
                  }
                }
              } catch (BillingProviderException e) {
                // the provider couldn't initialize: keep the transactions and leave the thread
                LOG.debug("ENAndroidBilling:sRetryThread provider has not initialized,"
                    + " would try again, now bailout of the thread", null);
                retryRunning = false;
                break;
              } catch (Exception e) {
                LOG.error("ENAndroidBilling:sRetryThread-top", e);
              }
              // A pass that sent at least one transaction sleeps two minutes and runs again.
              // Otherwise the flag is cleared and the thread exits, and the same happens if an
              // exception struck before any send.
              if (piRetry) {
                LOG.debug("ENAndroidBilling:sRetryThread sleeping", null);
                Thread.sleep(120 * 1000); // every 2 mins
              } else {
                LOG.debug("ENAndroidBilling:sRetryThread did not find any transaction for the provider", null);
                retryRunning = false;
                break;
              }
            } catch (Exception e) {
              // Catches exceptions such as an interrupt during the sleep. The loop goes on while
              // retryRunning is still true.
              LOG.error("ENAndroidBilling:sRetryThread", e);
            }
          }
          LOG.debug("ENAndroidBilling:sRetryThread:exiting thread", null);
        }
      });

      // Set before start() so the new thread's while condition is true as soon as run begins.
      retryRunning = true;
      // A daemon thread does not keep the process alive.
      retryThread.setDaemon(true);
      retryThread.start();
    } catch (Exception e) {
      // Reset so a later call is not blocked by the retryRunning check after a failed start.
      retryRunning = false;
      retryThread = null;
      LOG.error("startRetryBillingThread", e);
    }
  }

}
