package com.norvovia.bean

/**
 * The broadcast reminder switch (GetAppBroadcastReminderSwitch). No field of it is read in the app yet.
 */
class BroadcastReminderSwitchBean
