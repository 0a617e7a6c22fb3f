package com.landaRen.sdk.platform.entity

import com.landaRen.sdk.platform.module.passport.Account

/** The refreshed sign-in data of the current account. */
class PhoneLoginEntity(val account: Account)
