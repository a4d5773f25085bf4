package com.fenvetor.helpush;

import com.fenvetor.helpush.helpers.DBHelper;
import com.fenvetor.helpush.notifications.NotificationSender;

import org.junit.After;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new Application for every test, but DBHelper's singleton outlives it in the
 * shared sandbox: closing and clearing it lets the next test's Application open its own database.
 * The call listener, static too, is cleared with it.
 */
public abstract class AppTest {

    @After
    public void closeDatabase() throws Exception {
        Field instance = DBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        DBHelper db = (DBHelper) instance.get(null);
        if (db != null) {
            db.close();
        }
        instance.set(null, null);
        Field detector = NotificationSender.class.getDeclaredField("callsDetector");
        detector.setAccessible(true);
        detector.set(null, null);
    }
}
