package com.qq.e.base;

/**
 * Marks the game's start activity.
 */
public interface IStart {
}
