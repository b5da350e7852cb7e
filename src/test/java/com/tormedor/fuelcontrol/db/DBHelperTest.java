/*
 * Checks DBHelper against the SQLite database that Robolectric gives the test application. Sync
 * records are inserted, listed by their sync state and marked by folio. Reminder rows are read by
 * id and by date, updated and deleted. JUnit builds a new test instance for each test, so each
 * test gets its own DBHelper, which the @After method closes.
 */
package com.tormedor.fuelcontrol.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 8 and 9: the sync-status records and the reminder records. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        db.close();
    }

    /** The column of the one row the cursor holds, or the row count where column is null. */
    private static String read(Cursor cursor, String column) {
        // try-with-resources on an existing variable closes the cursor whether the read returns or
        // an assertion fails.
        try (cursor) {
            if (column == null) {
                return String.valueOf(cursor.getCount());
            }
            // An empty cursor fails the test here instead of making getString throw.
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        }
    }

    @Test
    public void syncRecordsAreStoredListedAndMarkedByFolio() {
        assertTrue(db.insertData("P1", "F-100", 2, "G1", 40, "2026-12-12 08:00", 8, 0, 9, 30, "T1", "S1", 1, 1200.5, 200.5, 1000, "0", "1000", "A", "Tomato"));
        assertTrue(db.insertData("P1", "F-101", 2, "G1", 10, "2026-12-12 10:00", 10, 0, 10, 45, "T1", "S1", 1, 300, 50, 250, "0", "250", "B", "Pepper"));
        // Both rows are inserted in state "0", so getNotSyncData("0") counts 2.
        assertEquals("2", read(db.getNotSyncData("0"), null));

        // Marking F-100 as "1" moves it to the "1" list, which leaves F-101 alone in the "0" list
        // read below.
        assertTrue(db.updateTheSync("F-100", "1"));
        assertEquals("F-101", read(db.getNotSyncData("0"), "folio"));
        assertEquals("250", read(db.getNotSyncData("0"), "weight"));
        assertEquals("B", read(db.getNotSyncData("0"), "tipocos"));
        assertEquals("Pepper", read(db.getNotSyncData("0"), "product"));
        assertEquals("1200.5", read(db.getNotSyncData("1"), "gross"));

        // An unknown folio changes nothing and still answers true.
        assertTrue(db.updateTheSync("F-999", "1"));
        // Only F-100 is in the "1" list, so the unknown folio marked no row.
        assertEquals("1", read(db.getNotSyncData("1"), null));
    }

    @Test
    public void remindersAreReadUpdatedAndDeleted() {
        ContentValues reminder = new ContentValues();
        reminder.put("reminder_name", "Check tank");
        reminder.put("reminder_finaldate", "2026-12-20");
        reminder.put("times", 3);
        // The reminder is inserted straight into the reminder table with three columns; the
        // returned row id is the key that the DBHelper methods take.
        int id = (int) db.getWritableDatabase().insert("reminder", null, reminder);

        assertEquals("Check tank", read(db.getAllData_reminder_keywise(id), "reminder_name"));
        assertEquals(String.valueOf(id), read(db.getAllData_reminder_datewise("2026-12-20"), "reminder_id"));
        // getreminder_from_id gives the times column, 3 here, and 0 for an id with no row.
        assertEquals(3, db.getreminder_from_id(String.valueOf(id)));
        assertEquals(0, db.getreminder_from_id("99"));

        // After the update the row is found under its new date 2026-12-21, no longer under
        // 2026-12-20.
        assertTrue(db.updatedata_reminder("Refill", 1, "08:00", "2026-12-21", "Mon", 1, 0, 0, 0, 0, 1, "08:00 AM", 0, id));
        assertEquals("Refill", read(db.getAllData_reminder_datewise("2026-12-21"), "reminder_name"));
        assertTrue(db.update_noti_reminder(1, id));
        assertEquals("1", read(db.getAllData_reminder_keywise(id), "deleted_reminder"));
        assertTrue(db.update_noti_repeatereminder("2026-12-28", "09:00", id));
        // After the repeat update, times reads back as 0, and the row moves to the new date and
        // time.
        assertEquals(0, db.getreminder_from_id(String.valueOf(id)));
        assertEquals("09:00", read(db.getAllData_reminder_datewise("2026-12-28"), "reminder_time"));

        assertTrue(db.delete_reminder(id));
        // After the delete, a read by id holds zero rows.
        assertEquals("0", read(db.getAllData_reminder_keywise(id), null));
    }
}
