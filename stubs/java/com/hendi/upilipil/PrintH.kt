// Stand-in for com.hendi.upilipil.printH, a debug-print helper from a library that no registry
// serves: writes the message to the debug log.
@file:JvmName("PrintH")

package com.hendi.upilipil

import android.util.Log

fun printH(message: String) {
    Log.d("printH", message)
}
