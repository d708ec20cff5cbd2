/*
 * Process-wide counter: getNext returns the current value and then adds one, starting from zero;
 * reset returns it to zero.
 */
package com.dalvator.agencystudent.features.liveclass.data

object SendSequenceNumber {

    private var sequenceNumber = 0
    fun getNext():Int
    {
        return sequenceNumber++
    }

    fun reset() {
        sequenceNumber = 0
    }

}
