/*
 * Function object that builds a new, empty LocalTimezone list on each call.
 */
package com.calrezo.SmartFire.activity

import com.calrezo.SmartFire.model.LocalTimezone

internal object TimezoneListInitializer : () -> ArrayList<LocalTimezone> {
    override fun invoke(): ArrayList<LocalTimezone> = arrayListOf()
}
