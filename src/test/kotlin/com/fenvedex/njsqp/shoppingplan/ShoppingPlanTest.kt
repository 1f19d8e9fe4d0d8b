/*
 * Drives a shopping plan through the app under Robolectric. The list fragment's add button starts
 * the edit screen. The date and time dialogs set a time two hours ahead, and saving closes the
 * screen. After a resume, the list's first row shows the plan. A notification naming the plan
 * appears only once the simulated clock passes that time.
 */
package com.fenvedex.njsqp.shoppingplan

import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.SystemClock
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** A plan added on the edit screen: the list shows it, and its reminder comes at its time. */
@RunWith(RobolectricTestRunner::class)
class ShoppingPlanTest {

    @Test
    fun aSavedPlanIsListedAndRemindsAtItsTime() {
        // The simulated clock that fires alarms starts at the wall-clock time the plan is set in
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        // Alarms fire on their own as the looper's clock moves forward, and exact alarms are
        // allowed, so the reminder can be scheduled and delivered.
        ShadowAlarmManager.setAutoSchedule(true)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val list = ShoppingPlanFragment()
        // commitNow attaches the fragment straight away, so its binding is ready on the next line.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()

        list.binding.btnAdd.performClick()
        // The edit screen is built from the intent the add button started, so it gets any extras
        // the list put on it.
        val editIntent = shadowOf(host.get()).nextStartedActivity
        val edit = Robolectric.buildActivity(ShoppingPlanEditActivity::class.java, editIntent).setup().get()
        edit.binding.etName.setText("牛奶")
        // Two hours ahead, for example 14:05 becomes 16:05; near midnight the date moves to the
        // next day as well.
        val at = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 2) }
        edit.binding.tvExpectTime.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Lets the date dialog's confirm run its follow-up, so the latest dialog fetched next is
        // the time picker.
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        ShadowLooper.idleMainLooper()
        edit.binding.btnSave.performClick()
        assertTrue(edit.isFinishing)

        // Pausing and resuming the host runs the list's resume handling again, and the row for the
        // saved plan is expected after that.
        host.pause().resume()
        ShadowLooper.idleMainLooper()
        val firstRow = list.binding.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("牛奶", firstRow.findViewById<TextView>(com.norvovia.R.id.tvName)!!.text.toString())

        val notifications = shadowOf(host.get().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The picker keeps only hours and minutes, so the reminder is at most 120 minutes away;
        // after 110 minutes it must not have fired yet.
        ShadowLooper.idleMainLooper(110, TimeUnit.MINUTES)
        assertEquals(0, notifications.size())
        // Eleven more minutes bring the total to 121, past the reminder time, so exactly one
        // notification must exist.
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES)
        val reminder = notifications.allNotifications.single()
        assertTrue(shadowOf(reminder).contentText.contains("牛奶"))
    }
}
