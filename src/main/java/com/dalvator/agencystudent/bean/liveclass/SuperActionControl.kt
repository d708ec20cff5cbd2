/*
 * Memberless marker type for the ask-permission, answering-machine and random control classes.
 */
package com.dalvator.agencystudent.bean.liveclass

interface SuperActionControl {

}
