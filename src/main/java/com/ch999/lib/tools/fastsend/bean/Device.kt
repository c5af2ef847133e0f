package com.ch999.lib.tools.fastsend.bean

/** A peer device of the fast-send service. */
class Device(val name: String, val address: String)

class FileInfo

class FileInfoList
