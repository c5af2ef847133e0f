package com.ch999.user.model

/** A member division and the page of its products to load. */
class MembershipDivisionEntity(var id: Int = 0, var page: Int = 1)
