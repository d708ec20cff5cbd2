/*
 * Holds a random roll command with the list of user IDs to roll over, split from a comma-separated
 * string.
 */
package com.dalvator.agencystudent.features.liveclass.draw.action

data class ActionRandomIDsAndRoll(var scType: Int,
                                  var actionType: Int,
                                  var nameList: List<String>) :
        SCControlAction(123) {
    companion object {
        fun createContent(scType: Int, actionType: Int, sequenceNum: Int, ss: String): ActionRandomIDsAndRoll {
            var nameList = ArrayList<String>()
            var elements = ss.split(",")
            for (userID in elements) {
                // Trimming makes " a, b" give ["a", "b"]. An empty input string still yields one
                // empty entry, because split returns [""].
                nameList.add(userID.trim())
            }
            return ActionRandomIDsAndRoll(scType, actionType, nameList)
        }
    }
}
