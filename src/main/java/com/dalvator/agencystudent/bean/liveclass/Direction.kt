/*
 * Names the four directions up, down, left and right.
 */
package com.dalvator.agencystudent.bean.liveclass

enum class Direction{
    UP, DOWN, LEFT, RIGHT
}
