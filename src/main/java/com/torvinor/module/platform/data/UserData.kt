package com.torvinor.module.platform.data

/** The signed-in user: openId is the account uid. */
class UserData(val openId: String?)
