package com.torvinor.module.platform

/** The presenter of a plain UI event; it only keeps the interface id. */
class CommonPresenter(val interfaceId: String)
