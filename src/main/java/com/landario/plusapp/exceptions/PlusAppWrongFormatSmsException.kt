/*
 * PlusAppException whose dialog message is fixed to the OTP error string.
 */
package com.landario.plusapp.exceptions

import com.landario.plusapp.R

class PlusAppWrongFormatSmsException : PlusAppException {
    constructor() : super(R.string.General_Error_OtpError)

    companion object
}
