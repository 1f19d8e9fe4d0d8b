package com.norvovia.wxapi

import app.base.BaseWXEntryActivity

/** Where the WeChat app answers payment requests. */
class WXPayEntryActivity : BaseWXEntryActivity()
