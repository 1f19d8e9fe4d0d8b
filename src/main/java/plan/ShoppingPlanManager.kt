/*
 * Keeps the shopping plans as one JSON list in app storage, and keeps an exact alarm for each
 * pending plan in step with that list. Every add, update and remove follows the same path: read
 * the whole list through loadPlans, change it in memory, write it all back with savePlans, then
 * schedule or cancel that plan's alarm. loadPlans first runs the one-time demo seeding, so any
 * call can replace the stored file on a first run. Each load sets the shared lastLoadFailed flag,
 * and addPlan reads it right after its own load.
 */
package plan

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import appcontext.AppContextHolder
import com.fenvedex.njsqp.shoppingplan.ShoppingPlanReceiver
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.melrarix.SpUtils
import java.io.File
import java.io.IOException
import java.util.UUID

@SuppressLint("ScheduleExactAlarm")
object ShoppingPlanManager {
    /**
     * Resolved on first use, so the app context only has to be ready when plans are first read or
     * written.
     */
    private val dataFile by lazy { File(AppContextHolder.getContext().filesDir, "shopping_plan.json") }
    private val gson by lazy { Gson() }
    private var lastLoadFailed = false

    /**
     * The subclass keeps the generic list type at runtime, so Gson builds ShoppingPlanBean items
     * instead of untyped maps.
     */
    private class PlanListTypeToken : TypeToken<MutableList<ShoppingPlanBean>>()
    /**
     * Once the preference under this key is true, seedDefaultData does nothing.
     */
    const val initDataKey="shopping_plan_init_default_data_v5"
    fun loadPlans(): MutableList<ShoppingPlanBean> {
        seedDefaultData()
        lastLoadFailed = false
        return if (dataFile.exists()) {
            try {
                val json = dataFile.readText()
                val type = PlanListTypeToken().type
                // An empty file makes Gson return null, which becomes an empty list. A parse error
                // falls to the second catch and leaves lastLoadFailed false.
                gson.fromJson<MutableList<ShoppingPlanBean>>(json, type) ?: mutableListOf()
            } catch (e: IOException) { lastLoadFailed = true; mutableListOf() } catch (e: Exception) { mutableListOf() }
        } else { mutableListOf() }
    }

    fun savePlans(plans: List<ShoppingPlanBean>) {
        try { dataFile.writeText(gson.toJson(plans)) } catch (e: Exception) { e.printStackTrace() }
    }

    fun addPlan(plan: ShoppingPlanBean) {
        val list = loadPlans()
        // A stored file that could not be read is kept rather than overwritten; one that does not
        // parse holds no plan to keep.
        if (lastLoadFailed) return
        // A plan with an empty id gets a random UUID, which also keys its alarm.
        if (plan.id.isEmpty()) plan.id = UUID.randomUUID().toString()
        // Index 0 puts the newest plan first in the stored order.
        list.add(0, plan)
        savePlans(list)
        scheduleAlarm(plan)
    }

    fun updatePlan(plan: ShoppingPlanBean) {
        val list = loadPlans()
        // If no stored plan has this id, nothing is saved and no alarm changes.
        val index = list.indexOfFirst { it.id == plan.id }
        if (index != -1) {
            list[index] = plan
            savePlans(list)
            // The old alarm is cancelled first, so a changed time or a status other than 0 leaves
            // no stale alarm. scheduleAlarm then adds a new one only for a future time.
            cancelAlarm(plan)
            if (plan.status == 0) scheduleAlarm(plan)
        }
    }

    fun removePlan(id: String) {
        val list = loadPlans()
        val target = list.find { it.id == id }
        if (target != null) {
            // The alarm is cancelled while the stored plan is still in hand, using its id.
            cancelAlarm(target)
            list.remove(target)
            savePlans(list)
        }
    }

    private fun scheduleAlarm(plan: ShoppingPlanBean) {
        // Only plans with status 0 and a time still ahead are scheduled, so a plan with expectTime
        // 0L never gets an alarm.
        if (plan.status != 0 || plan.expectTime <= System.currentTimeMillis()) return
        val context = AppContextHolder.getContext()
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, ShoppingPlanReceiver::class.java).apply {
            putExtra("plan_name", plan.name)
            putExtra("plan_id", plan.id)
        }
        // The request code comes from the id's hash, and FLAG_UPDATE_CURRENT replaces the extras.
        // Rescheduling the same plan therefore overwrites its earlier alarm rather than adding a
        // second one.
        val pendingIntent = PendingIntent.getBroadcast(
            context, plan.id.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // RTC_WAKEUP with setExactAndAllowWhileIdle fires at the wall-clock time even while the
        // device idles, and wakes it.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, plan.expectTime, pendingIntent)
    }

    private fun cancelAlarm(plan: ShoppingPlanBean) {
        val context = AppContextHolder.getContext()
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, ShoppingPlanReceiver::class.java)
        // Intent matching ignores extras, so this intent, with the same receiver and request code,
        // finds the alarm set in scheduleAlarm.
        val pendingIntent = PendingIntent.getBroadcast(
            context, plan.id.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(pendingIntent)
    }

    // Replaces any stored plans with the demo list once, then remembers that it ran
    private fun seedDefaultData(){if (!SpUtils.getBoolean(initDataKey,false)){
        if (dataFile.exists()) {
            dataFile.delete()
        }

            // 86400_000 is one day in milliseconds, so the offsets put the due times one, two and
            // three days ahead. Of the seven demo plans, three have status 0 and a future time and
            // get alarms.
            val demoPlans = listOf(
            ShoppingPlanBean(
                id = UUID.randomUUID().toString(),
                name = "苹果 iPad Pro",
                priority = 1,
                remark = "工作和画画使用",
                platform = 2,
                category = "家电",
                status = 0,
                expectTime = System.currentTimeMillis() + 86400_000 * 3,
                imagePath = "https://images.unsplash.com/photo-1544244015-0df4b3ffc6b0?w=200&h=200&fit=crop"
            ),
            ShoppingPlanBean(
                id = UUID.randomUUID().toString(),
                name = "雅诗兰黛 小棕瓶",
                priority = 1,
                remark = "送给妈妈的生日礼物",
                platform = 2,
                category = "美妆",
                status = 0,
                expectTime = System.currentTimeMillis() + 86400_000 * 2,
                imagePath = "https://images.unsplash.com/photo-1620916566398-39f1143ab7be?w=200&h=200&fit=crop"

            ),
            ShoppingPlanBean(
                id = UUID.randomUUID().toString(),
                name = "乐事 薯片大礼包",
                priority = 3,
                remark = "周末追剧必备",
                platform = 0,
                category = "零食",
                status = 1,
                expectTime = 0L,
                imagePath = "https://images.unsplash.com/photo-1566478989037-eec170784d0b?w=200&h=200&fit=crop"

            ),
            ShoppingPlanBean(
                id = UUID.randomUUID().toString(),
                name = "戴森 吹风机",
                priority = 1,
                remark = "双十一打折再买",
                platform = 1,
                category = "家电",
                status = 0,
                expectTime = 0L,
                imagePath = "https://images.unsplash.com/photo-1522337660859-02fbefca4702?w=200&h=200&fit=crop"
            ),
            ShoppingPlanBean(
                id = UUID.randomUUID().toString(),
                name = "三只松鼠 经典原味",
                priority = 5,
                remark = "办公室下午茶",
                platform = 1,
                category = "零食",
                status = 0,
                expectTime = System.currentTimeMillis() + 86400_000,
                imagePath = "https://images.unsplash.com/photo-1621939514649-280e2ee25f60?w=200&h=200&fit=crop"
            ),
            ShoppingPlanBean(
                id = UUID.randomUUID().toString(),
                name = "SK-II 神仙水",
                priority = 1,
                remark = "囤货",
                platform = 1,
                category = "美妆",
                status = 0,
                expectTime = 0L,
                imagePath = "https://images.unsplash.com/photo-1596462502278-27bfdc403348?w=200&h=200&fit=crop"
            ),
            ShoppingPlanBean(
                id = UUID.randomUUID().toString(),
                name = "德芙 坚果大礼包",
                priority = 1,
                remark = "过年备货",
                platform = 1,
                category = "零食",
                status = 0,
                expectTime = 0L,
                imagePath = "https://images.unsplash.com/photo-1614088685112-0a760b71a3c8?w=200&h=200&fit=crop"
            )

        )
        savePlans(demoPlans)
        demoPlans.forEach { scheduleAlarm(it) }
        // The flag is written last, so if seeding stops before this line, it runs again on the
        // next load.
        SpUtils.putBoolean(initDataKey,true)
    }}
}
