/*
 * Stand-in for the receipt printer module (a device, not served by any registry): it keeps the
 * lines of each print job, in order, as the paper would show them.
 */
package com.printer

object Printer {

    val jobs = mutableListOf<List<String>>()

    fun print(lines: List<String>) {
        jobs += lines
    }
}
