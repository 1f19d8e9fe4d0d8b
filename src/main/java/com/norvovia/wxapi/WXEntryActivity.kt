package com.norvovia.wxapi

import app.base.BaseWXEntryActivity

/** Where the WeChat app answers login, share, mini-program and business-view requests. */
class WXEntryActivity : BaseWXEntryActivity()
