/*
 * Adds a money formatter to Int amounts.
 */
package com.dalvator.agencystudent.bean

//定义扩展函数
fun Int.formatMoney():String{
    // Treats the Int as hundredths, so 1234 becomes 12.34 after the U+FFE5 character, with the
    // default locale's decimal separator.
    return String.format("\uffe5%.2f",this/100.0f)
}
