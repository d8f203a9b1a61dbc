package com.evernote.util;

import java.util.Calendar;
import java.util.Objects;

public class SessionTracker {

  protected static final logging.Logger2 log = logging.Logger2.getLogger(SessionTracker.class);

  /**
   * A session is a 15 minute slot of the day, so one day holds 96 slots, which fit in three 32-bit
   * ints.
   */
  private static final int minsInSession = 15;
  /**
   * Number of int bitmaps per day; an index names one int, a block names one day.
   */
  private static final int indexsInBlock = 3;
  private static final int blocksInMonth = 30;
  /**
   * Equals blocksInMonth * indexsInBlock (30 * 3); currentIndex wraps modulo this value.
   */
  private static final int indexesInMonth = 90;

  /**
   * Interface encapsulating how SessionTracker
   * stores its ints and longs.
   */

  public interface SessionStore {

  }

  /**
   * Interface encapsulating how SessionTracker
   * gets the current time.
   */

  public interface Clock {

  }

  private int currentIndex = 0;
  /**
   * Slot number of the last recorded session within the current day, or -1 when none has been
   * recorded yet today.
   */
  private long lastWrittenSession = -1;
  /**
   * Start-of-day millis of the day that currentIndex points at.
   */
  private long dateOfCurrentIndex = -1;
  private SessionStore store = null;
  private Clock clock = null;
  private long globalNumSessions = 0;

  public class SystemClock2 implements Clock {

    /**
     * Returns the start of today in millis, not the current instant.
     */
    public long currentTime() {
      Calendar cal = Calendar.getInstance();
      return TimeUtils.getStartOfDayMillis(cal);
    }
  }

  /**
   * Simple wrapper around int bitmaps pulled from a
   * SharedPreferences instance, that deals with
   * counting them up and such.
   */

  private class IndexBlock {

    /**
     * Holds the three bitmaps of one day, read from keys "index_<block*3>" through
     * "index_<block*3+2>".
     */
    int[] bitmaps = new int[indexsInBlock]; // zero-initialized

    /**
     * Reads the store as it is committed, so values still held by an uncommitted editor are not
     * seen.
     */
    IndexBlock(SessionStore store, int blockNumber) {
      int startingIndex = blockNumber * indexsInBlock;

      for (int i = 0; i < indexsInBlock; i++) {
        bitmaps[i] = ((PrefsSessionStore) store).getInt("index_" + (startingIndex + i), 0);
      }
    }

    /**
     * Returns the number of 15 minute slots in this day that had a session.
     */
    public int countSessions() {
      int sessions = 0;
      for (int b : bitmaps) {
        // counts every set bit of the bitmap, the sign bit included
        int c = 0;
        if (b != 0) {
          for (int i = 0; i < 32; i++) {
            if ((b >> i & 1) > 0) {
              c++;
            }
          }
        }
        sessions += c;
      }
      return sessions;
    }
  }

  /**
   * Using default session store and
   * system clock.
   */
  @Deprecated
  public SessionTracker() {
    this(new PrefsSessionStore());
  }

  /**
   * Using the given session store and the
   * system clock.
   */
  public SessionTracker(SessionStore store) {
    this.store = store;
    clock = new SystemClock2();
    loadFields();
  }

  private void shiftIndex(boolean increment) {
    // Moves the current index one day forward or back. Going back clears the
    // slots of the day being left, going forward clears the slots of the day
    // being entered.
    if (!increment) {
      for (int i = 0; i < indexsInBlock; i++) {
        String key = "index_" + (currentIndex + i);
        ((PrefsSessionStore) store).remove(key);
      }
    }
    currentIndex += increment ? indexsInBlock : -indexsInBlock;
    // Adding indexesInMonth first keeps the result non-negative, so going back from index 0 wraps to 87.
    currentIndex = (currentIndex + indexesInMonth) % indexesInMonth;
    ((PrefsSessionStore) store).putInt("current_index", currentIndex);

    if (increment) {
      for (int i = 0; i < indexsInBlock; i++) {
        String key = "index_" + (currentIndex + i);
        ((PrefsSessionStore) store).remove(key);
      }
    }

    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(dateOfCurrentIndex);
    cal.add(Calendar.DAY_OF_MONTH, increment ? 1 : -1);
    dateOfCurrentIndex = TimeUtils.getStartOfDayMillis(cal);
    ((PrefsSessionStore) store).putLong("date_of_current_index", dateOfCurrentIndex);
    // A new day starts with no slot written, so the next recordSession always records.
    lastWrittenSession = -1;
    ((PrefsSessionStore) store).putInt("last_written_session", -1);

    ((PrefsSessionStore) store).commit();
  }

  /**
   * Shifts one day at a time until dateOfCurrentIndex matches today, with at most 30 steps in
   * total. After a gap of 30 days or more the whole ring has been cleared. Returns the number of
   * steps taken.
   */
  private long advanceToNow() {
    long time = ((SystemClock2) clock).currentTime();
    int i = 0;
    // This works because both values are start-of-day millis and each shift moves by exactly one
    // day.
    while (time > dateOfCurrentIndex) {
      if (i++ >= blocksInMonth) {
        break;
      }
      shiftIndex(true);
    }
    while (time < dateOfCurrentIndex) {
      if (i++ >= blocksInMonth) {
        break;
      }
      shiftIndex(false);
    }
    return i;
  }

  private void loadFields() {
    currentIndex = ((PrefsSessionStore) store).getInt("current_index", 0);
    lastWrittenSession = ((PrefsSessionStore) store).getInt("last_written_session", -1);
    // When nothing is stored yet, the tracker starts on today.
    dateOfCurrentIndex = ((PrefsSessionStore) store).getLong("date_of_current_index", ((SystemClock2) clock).currentTime());
    ((PrefsSessionStore) store).getLong("last_backgrounded_time", ((SystemClock2) clock).currentTime());
    globalNumSessions = ((PrefsSessionStore) store).getLong("global_num_sessions", 0);
    log.info("refreshFields(): mNumGlobalSessions:" + globalNumSessions, null);
  }

  /**
   * Reset all data of the session tracker
   */

  public void resetState() {
    ((PrefsSessionStore) store).clear();
    ((PrefsSessionStore) store).commit();
    loadFields();
  }

  public int getBestDayOfWeek() {
    advanceToNow();
    int[] sessions = new int[7]; // zero-initialized
    // The block, that is the day, holding today.
    int startingBlock = currentIndex / indexsInBlock;

    // Each weekday is summed over five weeks for the two most recent days
    // and over four weeks for the others.
    int weightingIndex = 2;
    float weightingVertex = 4;

    for (int i = 0; i < 7; i++) {
      // i counts days back from today; sessions[i] collects that weekday over several weeks.
      int tmpBlock = startingBlock - i;
      int numBlocksInPeriod = 0;
      if (tmpBlock < 0) {
        tmpBlock += blocksInMonth;
      }
      if (i < weightingIndex) {
        numBlocksInPeriod = (int) (weightingVertex + 1);
      } else {
        numBlocksInPeriod = (int) (weightingVertex);
      }
      for (int j = 0; j < numBlocksInPeriod; j++) {
        IndexBlock block = new IndexBlock(store, tmpBlock);
        sessions[i] += block.countSessions();
        // Going back 7 blocks lands on the same weekday of the previous week.
        tmpBlock -= 7;
        if (tmpBlock < 0) {
          tmpBlock += blocksInMonth;
        }

      }
    }
    // Starts below zero so the first day is always taken; on a tie the more recent day wins.
    int maxSessions = -1;
    int maxIndex = -1;
    for (int tmpSessions = 0; tmpSessions < sessions.length; tmpSessions++) {
      if (sessions[tmpSessions] > maxSessions) {
        maxSessions = sessions[tmpSessions];
        maxIndex = tmpSessions;
      }
    }

    // With no sessions the result is 0, which is not a Calendar weekday (those run 1..7).
    if (maxSessions == 0) {
      // no sessions recorded at all
      return 0;
    } else {
      // maxIndex counts days back from today; convert it into a
      // Calendar day of the week manually.
      Objects.requireNonNull((SystemClock2) clock);
      Calendar cal = Calendar.getInstance();
      int converted = TimeUtils.NONE;

      // Example: today is Wednesday (4) and maxIndex is 5, so 4-1-5 = -2, plus 7 gives 5, and the
      // result is 6, Friday.
      converted = cal.get(Calendar.DAY_OF_WEEK) - 1 - maxIndex;
      if (converted < 0) {
        converted += 7;
      }
      return converted + 1;
    }
  }

  /**
   * Returns 0, 1 or 2 for the third of the day, or -1 when no session exists in the whole ring.
   */
  public int getBestBlockOfDay() {
    // Counts the sessions of the last month in each third of the day
    // and returns the third with the most of them.
    advanceToNow();

    int[] tempBlockOfDay = new int[indexsInBlock];
    for (int i = 0; i < indexsInBlock; i++) {
      tempBlockOfDay[i] = 0;
    }
    for (int i = 0; i < blocksInMonth; i++) {
      IndexBlock block = new IndexBlock(store, i);
      int blockIndex = 0;
      // j steps over the three ints; blockIndex follows j/32. Each int covers eight hours, that is
      // 32 slots of 15 minutes.
      for (int j = 0; j < 32 * indexsInBlock; j += 32) {
        // Run through the bitmap of this third of the day bit by bit.
        for (int k = 0; k < 32; k++) {
          boolean result;
          int loc = j + k;
          if (loc < 0 || loc >= 32 * indexsInBlock) {
            result = false;
          } else {
            int whichInt = loc / 32;
            int whichBit = loc % 32;
            result = (block.bitmaps[whichInt] >> whichBit & 1) > 0;
          }

          if (result) {
            tempBlockOfDay[blockIndex]++;
          }
        }
        blockIndex++;
      }
    }
    int maxSessions = 0;
    int maxIndex = -1;
    for (int i = 0; i < tempBlockOfDay.length; i++) {
      if (tempBlockOfDay[i] > maxSessions) {
        maxSessions = tempBlockOfDay[i];
        maxIndex = i;
      }
    }
    return maxIndex;
  }

  /**
   * Counts how many of the last numDaysBack days, today included, hold at least one session.
   * Values above 30 visit the same days again.
   */
  public int countActiveDays(int numDaysBack) {
    advanceToNow();
    int block = currentIndex / indexsInBlock;
    int activeDays = 0;
    for (int i = 0; i < numDaysBack; i++) {
      IndexBlock ib = new IndexBlock(store, block);
      boolean foundSessions = false;
      for (int j : ib.bitmaps) {
        if (j != 0) {
          foundSessions = true;
          break;
        }
      }
      if (foundSessions) {
        activeDays++;
      }
      block--;
      if (block < 0) {
        block += blocksInMonth;
      }
    }
    return activeDays;
  }

  public long getGlobalNumSessions() {
    return globalNumSessions;
  }

  /**
   * Sums the recorded slots over the last numDaysBack days, today included. Days repeat when more
   * than 30 are asked for.
   */
  public int countSessionsInDays(int numDaysBack) {
    advanceToNow();
    int block = currentIndex / indexsInBlock;
    int numSessions = 0;

    for (int i = 0; i < numDaysBack; i++) {
      IndexBlock ib = new IndexBlock(store, block);
      int nSession = ib.countSessions();
      numSessions += nSession;
      block--;
      if (block < 0) {
        block += blocksInMonth;
      }
    }
    return numSessions;
  }

  public boolean recordSession() {
    // The start of today; advanceToNow below uses the same clock.
    long date = ((SystemClock2) clock).currentTime();

    advanceToNow();
    Objects.requireNonNull((SystemClock2) clock);
    long now = System.currentTimeMillis();

    long millisDiff = now - date;
    long minutesDiff = millisDiff / 60000;
    // Slot of the day, 0..95; for example 10:40 gives 640 minutes, which is slot 42.
    long sessionDiff = minutesDiff / minsInSession;

    // At most one bit is set per 15 minute slot; a second call in the same slot returns false.
    if (sessionDiff != lastWrittenSession) {
      // Slot 42 falls in int 42/32 = 1, at bit 42%32 = 10.
      int myIndex = (int) (currentIndex + sessionDiff / 32);
      String accessString = "index_" + myIndex;
      int accessBitmap = ((PrefsSessionStore) store).getInt(accessString, 0);
      int bitHere = 1 << (sessionDiff % 32);
      int newBitmap = accessBitmap | bitHere;
      // The global count grows only when a new slot is written, never on a repeat within the same
      // slot.
      globalNumSessions++;

      log.info("Recorded session for " + sessionDiff + " for " + accessString + ". Global sessions(Int):" + globalNumSessions + " Before(Binary):" + Integer.toBinaryString(accessBitmap) + " After(Binary):" + Integer.toBinaryString(newBitmap), null);
      lastWrittenSession = sessionDiff;

      ((PrefsSessionStore) store).putInt(accessString, newBitmap);
      ((PrefsSessionStore) store).putInt("last_written_session", (int) lastWrittenSession);
      ((PrefsSessionStore) store).putLong("global_num_sessions", globalNumSessions);
      ((PrefsSessionStore) store).commit();
      return true;
    }
    return false;
  }

  /**
   * Removes a single key from the store and reloads the fields.
   *
   * @param key
   */

  public void removeKey(String key) {
    ((PrefsSessionStore) store).remove(key);
    ((PrefsSessionStore) store).commit();
    loadFields();
  }

  public void flush() {
    if (store instanceof PrefsSessionStore) {
      ((PrefsSessionStore) store).migrateLegacy();
    }
  }
}
